/*
 * Every field is optional. felado and keplevel are boxed, so check them for null before unboxing.
 * ido is text and must be parsed into a number before it is used as a time.
 */
package com.obbevex.randivonal.Models;

import org.simpleframework.xml.Element;

/**
 * One message of a thread.
 */
public class PostafiokLevelfolyamResponseLevelfolyamLevelek {
    /**
     * Sender id: the partner or the user.
     */
    @Element(required = false)
    public Integer felado;
    @Element(required = false)
    public String uzenet;
    /**
     * Send time in epoch seconds.
     */
    @Element(required = false)
    public String ido;
    /**
     * 2 for a picture message, with keppath the photo key.
     */
    @Element(required = false)
    public Integer keplevel;
    @Element(required = false)
    public String keppath;
}
