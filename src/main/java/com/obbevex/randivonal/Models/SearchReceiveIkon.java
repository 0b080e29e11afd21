/*
 * Holds one optional ikon element, used by the a1, a3 and a5 slots.
 */
package com.obbevex.randivonal.Models;

import org.simpleframework.xml.Element;

public class SearchReceiveIkon {
	@Element(required=false) public String ikon;
}
