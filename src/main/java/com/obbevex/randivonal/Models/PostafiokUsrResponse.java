/*
 * Shares the userid key with PostafiokLevelekResponse rows. All fields are boxed or text and stay
 * null when absent.
 */
package com.obbevex.randivonal.Models;

import org.simpleframework.xml.Element;

/**
 * A conversation partner listed in the mailbox reply.
 */
public class PostafiokUsrResponse {
    @Element(required = false)
    public Integer userid;
    @Element(required = false)
    public String kereszt;
    @Element(required = false)
    public String foto;
    @Element(required = false)
    public Integer randijoypoz;
    @Element(required = false)
    public Integer levelekszama;
}
