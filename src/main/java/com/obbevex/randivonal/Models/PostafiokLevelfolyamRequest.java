/*
 * Serialised with a randijoy root and the code lev_levelfolyam. Unlike the send request, the
 * partner's userid2 sits directly under the root, with no parameterek wrapper.
 */
package com.obbevex.randivonal.Models;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Request for the message thread with one partner; userid2 is at the top level.
 */
@Root(name = "randijoy")
public class PostafiokLevelfolyamRequest {

    @Element(required = false)
    public String code="lev_levelfolyam";

    @Element(required = false)
    public String session;

    @Element(required = false)
    public String randijoysession;

    @Element(required = false)
    public Integer userid2;

}
