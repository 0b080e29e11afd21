/*
 * Nested body holding userid2. Strict=false lets reads skip unknown child elements.
 */
package com.obbevex.randivonal.Models;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "parameterek", strict = false)
public class PostafiokDeleteRequestParameterek {
    @Element(required = false)
    public Integer userid2;
}
