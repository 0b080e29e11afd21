/*
 * Written inside parameterek. Any field left null is omitted from the XML, so the server sees only
 * the paging and filter values that were set.
 */
package com.obbevex.randivonal.Models;

import org.simpleframework.xml.Element;

/**
 * Paging, order and folder of a mailbox list request.
 */
public class PostafiokRequestParameterek {
    @Element(required = false)
    public Integer mettol;
    @Element(required = false)
    public Integer mennyit;
    @Element(required = false)
    public String orderby;
    @Element(required = false)
    public String order;
    /**
     * "bejovo" (inbox) or "kimeno" (outbox).
     */
    @Element(required = false)
    public String tipus;
}
