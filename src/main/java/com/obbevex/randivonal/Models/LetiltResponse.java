/*
 * Reply read through BaseDTO.loadFromXML. Eredmeny is kept as the raw string and is null if
 * absent.
 */
package com.obbevex.randivonal.Models;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "randijoy")
public class LetiltResponse extends BaseDTO {
    @Element(required = false)
    public String session;
    @Element(required = false)
    public String randijoysession;
    @Element(required = false)
    public String eredmeny;
}
