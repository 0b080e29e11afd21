/*
 * Holds one optional szoveg element, used by the a0, a2 and a4 slots.
 */
package com.obbevex.randivonal.Models;

import org.simpleframework.xml.Element;

public class SearchReceiveSzoveg {
	@Element(required=false) public String szoveg;
}
