/*
 * Nested parameterek body holding userid2 and hozzaad, each omitted when null.
 */
package com.obbevex.randivonal.Models;

import org.simpleframework.xml.Element;

public class KedvenchezadRequestParameterek {
    @Element(required = false)
    public Integer userid2;
    @Element(required = false)
    public Integer hozzaad;
}
