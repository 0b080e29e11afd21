/*
 * Common reply fields shared by most responses; subclasses add a parameterek element.
 * BaseDTO.loadFromXML fills them, and any element absent from the reply keeps its default.
 */
package com.obbevex.randivonal.Models;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "randijoy")
public class DefaultResponse extends BaseDTO {

    /**
     * Read from a list wrapped in a foto element and exposed as getFotoHiba, so the accessor name
     * differs from the element name.
     */
    @ElementList(required=false)
    private List<String> foto;

    public void setFotoHiba(List<String> hibak) {
        this.foto = hibak;
    }

    public List<String> getFotoHiba() {
        return foto;
    }
    @Element(required=false)
    private String session;

    @Element(required=false)
    private String randijoysession;

    /**
     * These are primitive ints, so a reply without sikereslogin or randijoyautologin leaves 0,
     * which looks the same as an explicit 0.
     */
    @Element(required=false)
    private int sikereslogin;
    @Element(required=false)
    private int randijoyautologin;
    @Element(required=false)
    private String hiba;

    /**
     * Boxed, unlike the two ints above, so a missing siker stays null and callers can tell absence
     * from 0.
     */
    @Element(required=false)
    private Integer siker;

    /**
     * The XML list is named code but is returned by getHibaCode.
     */
    @ElementList(required=false)
    private List<String> code;

    public List<String> getHibaCode() {
        return code;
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

    public int getRandijoyautologin() {
        return randijoyautologin;
    }

    public void setRandijoyautologin(int randijoyautologin) {
        this.randijoyautologin = randijoyautologin;
    }

    public int getSikereslogin() {
        return sikereslogin;
    }

    public void setSikereslogin(int sikereslogin) {
        this.sikereslogin = sikereslogin;
    }

    public String getHiba() {
        return hiba;
    }

    public void setHiba(String hiba) {
        this.hiba = hiba;
    }

    public Integer getSiker() {
        return siker;
    }

    public void setSiker(Integer siker) {
        this.siker = siker;
    }
}
