/*
 * Unlike the requests with a preset code, code starts null here and is omitted unless the caller
 * sets it. Kapcstipus and nullaz are optional too.
 */
package com.obbevex.randivonal.Models;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "randijoy")
public class MinuteQueryRequest {
    @Element(required = false)
    public String code;
    @Element(required = false)
    public String session;
    @Element(required = false)
    public String randijoysession;
    @Element(required = false)
    public String kapcstipus;
    @Element(required = false)
    public Integer nullaz;
}
