/*
 * Parses the tulajdonsagok element nested in a search result's kapcsolat block into public integer
 * fields using Simple XML. Every element is optional, and a missing one leaves its Integer field
 * null, so callers must check for null before unboxing.
 */
package com.obbevex.randivonal.Models;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="tulajdonsagok")
public class SearchReceiveFelhasznaloKapcsolatTulajdonsagok implements Serializable{
	@Element(required=false) public Integer kuldtem;
	@Element(required=false) public Integer kuldtemdatum;
	@Element(required=false) public Integer lattam;
	@Element(required=false) public Integer lattamdatum;
	@Element(required=false) public Integer kedvenc;
	@Element(required=false) public Integer kedvencdatum;
	/**
	 * Declared as primitive int, unlike its neighbours, so an absent element gives 0 and a missing
	 * value cannot be told apart from a real 0.
	 */
	@Element(required=false) public int remkod;
	@Element(required=false) public Integer remkuldtem;
	@Element(required=false) public Integer remkuldtemdatum;
	@Element(required=false) public Integer remlattam;
	@Element(required=false) public Integer remlattamdatum;
	@Element(required=false) public Integer remkedvenc;
	@Element(required=false) public Integer remkedvencdatum;
	@Element(required=false) public Integer tiltdatum;
	@Element(required=false) public Integer pont;
	@Element(required=false) public Integer pontdatum;
	@Element(required=false) public Integer rempont;
	@Element(required=false) public Integer remtiltdatum;
}
