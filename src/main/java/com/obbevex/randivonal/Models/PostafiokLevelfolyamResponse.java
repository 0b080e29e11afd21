/*
 * Maps the thread reply under the randijoy root. foto stays null when missing, while the preset
 * thread object keeps the nested list reachable.
 */
package com.obbevex.randivonal.Models;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Message thread reply: the partner's photo key and the thread.
 */
@Root(name = "randijoy")
public class PostafiokLevelfolyamResponse extends BaseDTO {

    @Element(required = false)
    public String foto;

    /**
     * Preset, so it stays non-null after an unreadable reply.
     */
    @Element(required = false)
    public PostafiokLevelfolyamResponseLevelfolyam felhasznaloklevelfolyam=new PostafiokLevelfolyamResponseLevelfolyam();

}
