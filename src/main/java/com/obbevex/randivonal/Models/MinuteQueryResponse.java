/*
 * The counts are boxed Integers, so a reply without kapcsolatokszama or ujlevelekszama leaves them
 * null rather than 0.
 */
package com.obbevex.randivonal.Models;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "randijoy")
public class MinuteQueryResponse extends BaseDTO {
    @Element(required = false)
    public Integer kapcsolatokszama;
    @Element(required = false)
    public Integer ujlevelekszama;
    @Element(required = false)
    public String session;
    @Element(required = false)
    public String randijoysession;
}
