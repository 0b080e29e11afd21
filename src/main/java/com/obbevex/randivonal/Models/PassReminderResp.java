/*
 * Reply read through BaseDTO.loadFromXML, exposing hiba and siker.
 */
package com.obbevex.randivonal.Models;

import org.simpleframework.xml.Element;

public class PassReminderResp extends BaseDTO {

    /**
     * Session and randijoysession are required; a reply without them makes the read fail, which
     * loadFromXML only prints.
     */
    @Element
    private String session;

    @Element
    private String randijoysession;

    @Element(required=false)
    private String hiba;

    /**
     * Missing ints stay 0. Siker is a string here, unlike the Integer in DefaultResponse.
     */
    @Element(required=false)
    private int sikereslogin;
    @Element(required=false)
    private int randijoyautologin;

    @Element(required=false)
    private String siker;

    public PassReminderResp() {

    }

    public PassReminderResp(String session, String randijoysession, String hiba) {
        this.session = session;
        this.randijoysession = randijoysession;
        this.hiba = hiba;
    }

    public String getHiba() {
        return hiba;
    }

    public String getSiker() {
        return siker;
    }
}
