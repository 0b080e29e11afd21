/*
 * Holds the parameterek block of a settings message as seven optional Integer elements, each with
 * a getter and setter. Simple XML fills the private fields directly when reading and writes only
 * the non-null ones. SettingsData nests one instance as its parameterek element. Build an instance
 * either empty and set fields one at a time, or with all seven values at once.
 */
package com.obbevex.randivonal.Models;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="parameterek")
public class SettingsParams 
{
	@Element(required = false)
	private Integer elevel;
	
	@Element(required = false)
	private Integer randijoypontospoz;
	
	@Element(required = false)
	private Integer randijoylatott;
	
	@Element(required = false)
	private Integer randijoykedvenc;
	
	@Element(required = false)
	private Integer randijoyuztip;
	
	@Element(required = false)
	private Integer szurakitker;
	
	@Element(required = false)
	private Integer nezet;

	public Integer getElevel() {
		return elevel;
	}

	public void setElevel(Integer elevel) {
		this.elevel = elevel;
	}

	public Integer getRandijoypontospoz() {
		return randijoypontospoz;
	}

	public void setRandijoypontospoz(Integer randijoypontospoz) {
		this.randijoypontospoz = randijoypontospoz;
	}

	public Integer getRandijoylatott() {
		return randijoylatott;
	}

	public void setRandijoylatott(Integer randijoylatott) {
		this.randijoylatott = randijoylatott;
	}

	public Integer getRandijoykedvenc() {
		return randijoykedvenc;
	}

	public void setRandijoykedvenc(Integer randijoykedvenc) {
		this.randijoykedvenc = randijoykedvenc;
	}

	public Integer getRandijoyuztip() {
		return randijoyuztip;
	}

	public void setRandijoyuztip(Integer randijoyuztip) {
		this.randijoyuztip = randijoyuztip;
	}

	public Integer getSzurakitker() {
		return szurakitker;
	}

	public void setSzurakitker(Integer szurakitker) {
		this.szurakitker = szurakitker;
	}

	public Integer getNezet() {
		return nezet;
	}

	public void setNezet(Integer nezet) {
		this.nezet = nezet;
	}
	
	/**
	 * Gives Simple XML an empty instance to fill when reading; all fields start null.
	 */
	public SettingsParams(){
		
	}
	
	/**
	 * Arguments follow the field declaration order. Since all seven are Integer, swapped arguments
	 * still compile, so the order must be checked at each call. Passing null for any of them
	 * leaves that element out of the XML.
	 */
	public SettingsParams(Integer elevel, Integer randijoypontospoz, Integer randijoylatott, 
			Integer randijoykedvenc, Integer randijoyuztip, Integer szurakitker, Integer nezet){
		this.elevel = elevel;
		this.randijoypontospoz = randijoypontospoz;
		this.randijoylatott = randijoylatott;
		this.randijoykedvenc = randijoykedvenc;
		this.randijoyuztip = randijoyuztip;
		this.szurakitker = szurakitker;
		this.nezet = nezet;
	}

}
