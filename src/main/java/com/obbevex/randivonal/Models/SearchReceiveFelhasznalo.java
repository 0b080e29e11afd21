/*
 * Maps one user element of an XML search reply onto public fields with the Simple XML library.
 * Every element is optional, so a missing one leaves its field null, or 0 for the primitive field.
 * The nested kapcsolat element is parsed into its own model, and getLastLoginDays turns lastlogin
 * into whole elapsed days.
 */
package com.obbevex.randivonal.Models;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="felhasznalo")
public class SearchReceiveFelhasznalo implements Serializable{
	@Element(required=false) public Integer kod;
	@Element(required=false) public String bemutatkozas;
	@Element(required=false) public String bemutatkozasf;
	@Element(required=false) public String foto;
	@Element(required=false) public String fotoalbum;
	@Element(required=false) public String nem;
	@Element(required=false) public String kor;
	@Element(required=false) public String kit;
	@Element(required=false) public String orszag;
	@Element(required=false) public String regio;
	@Element(required=false) public String varos;
	@Element(required=false) public String regtime;
	@Element(required=false) public String lastlogin;
	@Element(required=false) public String utolsofoto;
	@Element(required=false) public Integer online;
	@Element(required=false) public String pkortol;
	@Element(required=false) public String pkorig;
	@Element(required=false) public String pelkepzeles;
	@Element(required=false) public Integer randijoypoz;
	@Element(required=false) public Integer csomag2007tipus;
	@Element(required=false) public String poz_szelesseg;
	@Element(required=false) public String poz_hosszusag;
	@Element(required=false) public String hosszusag;
	@Element(required=false) public String szelesseg;
	@Element(required=false) public SearchReceiveFelhasznaloKapcsolat kapcsolat;
	@Element(required=false) public String kiemelt;
	/**
	 * Primitive int, so an absent element leaves 0 rather than null.
	 */
	@Element(required=false) public int kepoldal;
	@Element(required=false) public String randitiplogin;
	@Element(required=false) public String kereszt;
	
	
	
	/**
	 * Returns whole days between now and lastlogin; lastlogin must hold numeric text, since
	 * Long.valueOf throws NumberFormatException on null or non-numeric input.
	 */
	public Integer getLastLoginDays(){
		// lastlogin is a Unix timestamp in seconds
		long nowMillis = System.currentTimeMillis();
		long lastLoginMillis = Long.valueOf(lastlogin)*1000;
		long diff = nowMillis-lastLoginMillis;
		// Integer division truncates toward zero: a gap of 47 hours (169,200,000 ms) gives 1 day,
		// and a future timestamp gives a count of zero or less.
		long diffDays = diff / (24 * 60 * 60 * 1000);
		
		return (int)diffDays;
	}
}
