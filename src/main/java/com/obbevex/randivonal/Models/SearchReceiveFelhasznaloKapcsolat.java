/*
 * Holds the kapcsolat element of a search result: three optional text/icon pairs, with a0–a5
 * alternating between SearchReceiveSzoveg and SearchReceiveIkon, plus a tulajdonsagok block.
 * Absent elements leave their fields null.
 */
package com.obbevex.randivonal.Models;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="kapcsolat")
public class SearchReceiveFelhasznaloKapcsolat implements Serializable{
	// field names are the XML element names
	@Element(required=false) public SearchReceiveSzoveg a0;
	@Element(required=false) public SearchReceiveIkon a1;
	
	@Element(required=false) public SearchReceiveSzoveg a2;
	@Element(required=false) public SearchReceiveIkon a3;
	
	@Element(required=false) public SearchReceiveSzoveg a4;
	@Element(required=false) public SearchReceiveIkon a5;
	
		
	@Element(required=false) public SearchReceiveFelhasznaloKapcsolatTulajdonsagok tulajdonsagok;
	
	
}
