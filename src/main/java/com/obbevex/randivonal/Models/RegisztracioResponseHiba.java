/*
 * Each field holds the message for one rejected input and stays null when that input passed. Most
 * names match RegisztracioRequestParameterek fields.
 */
package com.obbevex.randivonal.Models;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

/**
 * The hiba element of a RegisztracioResponse: one error text per rejected field.
 */
public class RegisztracioResponseHiba {

    @Element(required = false)
    public String kereszt;
    @Element(required = false)
    public String bemutatkozas;
    @Element(required = false)
    public String bemutatkozasf;
    @Element(required = false)
    public String dohanyzas;
    @Element(required = false)
    public String orszag;
    @Element(required = false)
    public String svegzettseg;
    @Element(required = false)
    public String agyermek_2011;
    @Element(required = false)
    public String gyermek_2011;
    @Element(required = false)
    public String allapot_2011;
    @Element(required = false)
    public String nyelv_2011;
    @Element(required = false)
    public String magassag;
    @Element(required = false)
    public String alkat_2011;
    @Element(required = false)
    public String elfogad;
    /**
     * No request field has this name; RegisztracioRequestParameterek sends datum.
     */
    @Element(required = false)
    public String datummind;

    /**
     * E-mail and password may each carry several messages.
     */
    @ElementList(required = false)
    public List<String> emil;
    @ElementList(required = false)
    public List<String> pass;

}
