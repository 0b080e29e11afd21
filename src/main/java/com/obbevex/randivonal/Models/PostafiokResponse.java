/*
 * Maps the mailbox list reply under the randijoy root. levelek and usr are not preset, so either
 * is null when its element is missing and must be checked before iterating. hiba stays null when
 * the reply has no hiba element.
 */
package com.obbevex.randivonal.Models;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Mailbox list reply: one row per conversation and the partners on the page.
 */
@Root(name = "randijoy")
public class PostafiokResponse extends BaseDTO {

    @ElementList(required = false)
    public List<PostafiokLevelekResponse> levelek;

    @ElementList(required = false)
    public List<PostafiokUsrResponse> usr;

    /**
     * Total number of conversations.
     */
    @Element(required = false)
    public Integer levelekszama;

    @Element(required = false)
    public HibaCode hiba;

}
