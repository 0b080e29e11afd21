/*
 * Login reply loaded through BaseDTO.loadFromXML. Its @Root carries no name, unlike the other
 * replies.
 */
package com.obbevex.randivonal.Models;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class LoginResp extends BaseDTO {

    /**
     * Session and randijoysession are required, so a reply missing either makes the read fail, and
     * loadFromXML only prints that exception.
     */
    @Element
    private String session;
    @Element
    private String randijoysession;

    @Element(required=false)
    private String randijoyautologin;

    @Element(required=false)
    private Integer sikereslogin;

    @ElementList(required=false)
    private List<String> hiba;

    public LoginResp() {

    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public String getRandijoysession() {
        return randijoysession;
    }

    public void setRandijoysession(String randijoysession) {
        this.randijoysession = randijoysession;
    }

    public String getRandijoyautologin() {
        return randijoyautologin;
    }

    public void setRandijoyautologin(String randijoyautologin) {
        this.randijoyautologin = randijoyautologin;
    }

    public Integer getSikereslogin() {
        return sikereslogin;
    }

    /**
     * Takes an int that is boxed into the Integer field, so this setter cannot set the field back
     * to null.
     */
    public void setSikereslogin(int sikereslogin) {
        this.sikereslogin = sikereslogin;
    }

    public LoginResp(String session, String randijoysession, String randijoyautologin, Integer sikereslogin, List<String> hiba) {
        this.session = session;
        this.randijoysession = randijoysession;
        this.randijoyautologin = randijoyautologin;
        this.sikereslogin = sikereslogin;
        this.hiba = hiba;
    }

    public List<String> getHibak() {
        return hiba;
    }

    /**
     * Joins the values without separators: session "a", randijoysession "b", sikereslogin 1 and
     * hiba ["x"] give "ab1[x]". Null strings appear as "null", and a null hiba throws
     * NullPointerException.
     */
    public String getMinden(){
        return session + randijoysession + sikereslogin + hiba.toString();
    }

}
