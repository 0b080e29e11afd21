/*
 * Maps the search reply under the randijoy root. felhasznalok is not preset, unlike the thread
 * reply's levelek, so it must be checked for null before iterating. hiba is a HibaCode that stays
 * null when absent.
 */
package com.obbevex.randivonal.Models;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Reply to the ker_randijoy and ker_profil member searches.
 */
@Root(name = "randijoy")
public class SearchReceive extends BaseDTO {

    /**
     * Total number of matches; 0 when the element is missing.
     */
    @Element(required = false)
    public int ossz;

    /**
     * Null, not an empty list, when the reply has no felhasznalok element.
     */
    @ElementList(required = false)
    public List<SearchReceiveFelhasznalo> felhasznalok;

    @Element(required = false)
    public HibaCode hiba;

}
