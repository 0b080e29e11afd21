/*
 * Request with code preset to "ada_kedvenchezad". The session values and the nested parameterek
 * element are written only when non-null.
 */
package com.obbevex.randivonal.Models;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "randijoy")
public class KedvenchezadRequest {
    @Element(required = false)
    public String code = "ada_kedvenchezad";
    @Element(required = false)
    public String session;
    @Element(required = false)
    public String randijoysession;
    @Element(required = false)
    public KedvenchezadRequestParameterek parameterek;
}
