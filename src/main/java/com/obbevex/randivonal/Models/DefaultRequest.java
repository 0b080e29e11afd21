/*
 * Shared fields of outgoing randijoy requests; several request classes extend it. It is not a
 * BaseDTO, so it has no loadFromXML.
 */
package com.obbevex.randivonal.Models;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "randijoy")
public class DefaultRequest {

    @Element(required = false)
    public String code;
    @Element(required = false)
    public String session;
    @Element(required = false)
    public String randijoysession;
    @Element(required = false)
    public String emil;
    @Element(required = false)
    public Integer userid2;
    @Element(required = false)
    public Integer sajat;

    public DefaultRequest(){

    }

    /**
     * Leaves emil null, so emil is omitted from the XML unless set afterwards. A null userid2 or
     * sajat is omitted the same way.
     */
    public DefaultRequest(String code, String session, String randijoysession, Integer userid2, Integer sajat){
        this.code = code;
        this.session = session;
        this.randijoysession = randijoysession;
        this.userid2 = userid2;
        this.sajat = sajat;
    }
}
