/*
 * Maps the reply under the randijoy root; a reply without hiba leaves the field null.
 */
package com.obbevex.randivonal.Models;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Reply to a sent message; a non-empty hiba means it was refused.
 */
@Root(name = "randijoy")
public class PostafiokLevelfolyamLevelkuldoResponse extends BaseDTO {
    @Element(required = false)
    public String hiba;
}
