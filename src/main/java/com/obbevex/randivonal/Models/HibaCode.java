/*
 * Holds one optional code element, which is null when not present.
 */
package com.obbevex.randivonal.Models;

import org.simpleframework.xml.Element;

public class HibaCode {

    @Element(required = false)
    public String code;

}
