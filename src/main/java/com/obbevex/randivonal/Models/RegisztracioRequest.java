/*
 * Serialised with a randijoy root. Only session, randijoysession and parameterek are written, and
 * null ones are left out.
 */
package com.obbevex.randivonal.Models;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Registration or profile-save request. It has no code element: the server recognises it by URL
 * and parameterek.
 */
@Root(name = "randijoy")
public class RegisztracioRequest {

    @Element(required = false)
    public String session;

    /**
     * Null for a registration, the login token for a profile save.
     */
    @Element(required = false)
    public String randijoysession;

    @Element(required = false)
    public RegisztracioRequestParameterek parameterek;

}
