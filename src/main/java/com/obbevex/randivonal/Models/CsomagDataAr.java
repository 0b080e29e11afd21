/*
 * Wraps a single optional ar value, which is null when the element is missing.
 */
package com.obbevex.randivonal.Models;

import java.io.Serializable;

import org.simpleframework.xml.Element;

public class CsomagDataAr implements Serializable {

    @Element(required=false)
    private Integer ar;

    public Integer getAr() {
        return ar;
    }
}
