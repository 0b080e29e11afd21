/*
 * Maps the reply under the randijoy root. hiba is not preset, so reading its fields needs a null
 * check first.
 */
package com.obbevex.randivonal.Models;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Reply to a registration or profile save. Any non-null siker means success.
 */
@Root(name = "randijoy")
public class RegisztracioResponse extends BaseDTO {

    @Element(required = false)
    public String siker;

    /**
     * Per-field error messages; null when the reply has no hiba element.
     */
    @Element(required = false)
    public RegisztracioResponseHiba hiba;

}
