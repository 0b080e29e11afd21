/*
 * Holds one levelek entry of a PostafiokResponse. Every element is optional, so missing values
 * stay null, and userid and felado must be checked before unboxing.
 */
package com.obbevex.randivonal.Models;

import org.simpleframework.xml.Element;

/**
 * One conversation row of the mailbox list.
 */
public class PostafiokLevelekResponse {
    /**
     * The partner's id.
     */
    @Element(required = false)
    public Integer userid;
    /**
     * Sender of the message shown.
     */
    @Element(required = false)
    public Integer felado;
    @Element(required = false)
    public String level;
    /**
     * "uj_level" when unread.
     */
    @Element(required = false)
    public String statusz;
    /**
     * "2" for a picture message.
     */
    @Element(required = false)
    public String keplevel;
}
