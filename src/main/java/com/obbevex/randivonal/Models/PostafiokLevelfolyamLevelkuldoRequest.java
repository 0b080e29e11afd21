/*
 * Serialised with a randijoy root whose code element is preset to lev_levelkuldes. The sender
 * fills session, randijoysession and parameterek before sending.
 */
package com.obbevex.randivonal.Models;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Request that sends a message to one partner.
 */
@Root(name = "randijoy")
public class PostafiokLevelfolyamLevelkuldoRequest {

    @Element(required = false)
    public String code="lev_levelkuldes";

    @Element(required = false)
    public String session;

    @Element(required = false)
    public String randijoysession;

    @Element(required = false)
    public PostafiokLevelfolyamLevelkuldoRequestParameterek parameterek;

}
