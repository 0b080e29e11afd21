/*
 * Adds payment choices to the DefaultRequest fields. Every element is optional, so null values are
 * left out of the XML.
 */
package com.obbevex.randivonal.Models;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "randijoy")
public class PaymentRequest extends DefaultRequest {

    @Element(required = false)
    private String ftipus;
    @Element(required = false)
    private Integer tipus;
    @Element(required = false)
    private Integer lejarat;
    @Element(required = false)
    private String mcm_szam;
    @Element(required = false)
    private String t_elotag;
    @Element(required = false)
    private String t_szam;

    public PaymentRequest(){}

    /**
     * Renames the last three arguments on the way in: mcmNumber becomes mcm_szam, mvAreaCode
     * becomes t_elotag and mvNumber becomes t_szam. These field names are the XML element names,
     * and emil stays null.
     */
    public PaymentRequest(String code, String session, String randijoysession, Integer userid2,Integer sajat,
                          String ftipus, Integer tipus, Integer lejarat, String mcmNumber,
                          String mvAreaCode, String mvNumber){
        super(code,session,randijoysession,userid2,sajat);
        this.ftipus=ftipus;
        this.tipus=tipus;
        this.lejarat=lejarat;
        this.mcm_szam=mcmNumber;
        this.t_elotag=mvAreaCode;
        this.t_szam=mvNumber;
    }
}
