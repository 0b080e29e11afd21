/*
 * Carries DefaultResponse's core fields, but siker is a string here, and there are no lists and no
 * @Root annotation.
 */
package com.obbevex.randivonal.Models;

import org.simpleframework.xml.Element;

public class DefaultStringResponse extends BaseDTO {
    @Element(required = false)
    public String session;
    @Element(required = false)
    public String randijoysession;
    @Element(required = false)
    public String hiba;
    @Element(required = false)
    public String siker;
}
