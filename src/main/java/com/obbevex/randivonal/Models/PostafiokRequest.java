/*
 * Serialised with a randijoy root and the preset code lev_postafiok. The sender fills session,
 * randijoysession and the paging parameters before sending.
 */
package com.obbevex.randivonal.Models;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Mailbox list request (one page of conversations).
 */
@Root(name = "randijoy")
public class PostafiokRequest {

    @Element(required = false)
    public String code="lev_postafiok";

    @Element(required = false)
    public String session;

    @Element(required = false)
    public String randijoysession;

    @Element(required = false)
    public PostafiokRequestParameterek parameterek;

}
