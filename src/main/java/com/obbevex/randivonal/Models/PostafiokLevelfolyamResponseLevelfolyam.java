/*
 * Together with the preset in PostafiokLevelfolyamResponse, this lets
 * response.felhasznaloklevelfolyam.levelek be iterated without null checks when elements are
 * missing. online is boxed and stays null if absent.
 */
package com.obbevex.randivonal.Models;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

/**
 * The felhasznaloklevelfolyam element: the messages, newest first, and the partner's online flag.
 */
public class PostafiokLevelfolyamResponseLevelfolyam {

    /**
     * Preset to an empty list, so a missing levelek element leaves it empty, not null.
     */
    @ElementList(required = false)
    public List<PostafiokLevelfolyamResponseLevelfolyamLevelek> levelek=new ArrayList<PostafiokLevelfolyamResponseLevelfolyamLevelek>();

    @Element(required = false)
    public Integer online;

}
