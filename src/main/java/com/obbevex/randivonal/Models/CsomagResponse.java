/*
 * Adds a parameterek list of CsomagData entries to the common DefaultResponse fields. The list is
 * null when absent.
 */
package com.obbevex.randivonal.Models;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "randijoy")
public class CsomagResponse extends DefaultResponse {

    @ElementList(required=false)
    private List<CsomagData> parameterek;

    public List<CsomagData> getParameterek() {
        return parameterek;
    }
}
