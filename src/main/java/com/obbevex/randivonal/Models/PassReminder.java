/*
 * All three elements are required, so code, session and emil must each be non-null when the object
 * is written.
 */
package com.obbevex.randivonal.Models;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "randijoy")
public class PassReminder {

    @Element
    private String emil;

    @Element
    private String code;


    @Element
    private String session;

    public PassReminder(String code, String session, String emil) {
        this.code = code;
        this.session = session;
        this.emil = emil;
    }
}
