/*
 * Adds one EfiData parameterek element to the DefaultResponse fields; it is null when the reply
 * lacks it.
 */
package com.obbevex.randivonal.Models;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "randijoy")
public class EfiResponse extends DefaultResponse {

    @Element(required=false)
    public EfiData parameterek;


}
