/*
 * One entry in a CsomagResponse list: a package's tipusnev, tipus and lejarat, plus four optional
 * price blocks, each shaped as a CsomagDataAr.
 */
package com.obbevex.randivonal.Models;

import java.io.Serializable;

import org.simpleframework.xml.Element;

public class CsomagData implements Serializable {

    @Element(required=false)
    private String tipusnev;
    /**
     * Starts at 0, so a reply without tipus reads as 0 rather than null, unlike lejarat.
     */
    @Element(required=false)
    private Integer tipus=0;
    @Element(required=false)
    private Integer lejarat;

    /**
     * Each price block is null when its element is absent, so check it before calling getAr.
     */
    @Element(required=false)
    private CsomagDataAr mv;
    @Element(required=false)
    private CsomagDataAr bank;
    @Element(required=false)
    private CsomagDataAr sms;
    @Element(required=false)
    private CsomagDataAr paypal;

    public Integer getTipus() {
        return tipus;
    }

    public Integer getLejarat() {
        return lejarat;
    }

    public String getTipusnev() {
        return tipusnev;
    }

    public CsomagDataAr getSms() {
        return sms;
    }

    public CsomagDataAr getMv() {
        return mv;
    }

    public CsomagDataAr getBank() {
        return bank;
    }

    public CsomagDataAr getPaypal() {
        return paypal;
    }
}
