/*
 * Maps the delete reply under the randijoy root; siker stays null when the reply lacks that
 * element.
 */
package com.obbevex.randivonal.Models;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Reply to lev_torles; siker "1" means the conversation was deleted.
 */
@Root(name = "randijoy")
public class PostafiokDeleteResponse extends BaseDTO {
    @Element(required = false)
    public String siker;
}
