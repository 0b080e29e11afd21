/*
 * Adds a metodus element to the DefaultRequest fields. The constructor passes its first five
 * arguments to DefaultRequest, so emil stays null.
 */
package com.obbevex.randivonal.Models;

import org.simpleframework.xml.Element;

public class EfiStatusRequest extends DefaultRequest {

    @Element(required= false)
    public String metodus;


    public EfiStatusRequest(String code, String session, String randijoysession, Integer userid2,Integer sajat, String metodus) {
        super(code, session, randijoysession, userid2,sajat);
        this.metodus = metodus;
    }
}
