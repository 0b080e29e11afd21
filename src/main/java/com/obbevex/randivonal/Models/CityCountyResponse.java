/*
 * BaseDTO.loadFromXML fills these reply fields. Any element missing from the reply, regio
 * included, stays null.
 */
package com.obbevex.randivonal.Models;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "randijoy")
public class CityCountyResponse extends BaseDTO {
    @Element(required = false)
    public String session;
    @Element(required = false)
    public String randijoysession;
    @Element(required = false)
    public String varos;
    @Element(required = false)
    public Integer regio;
}
