/*
 * Adds a PaymentDataParams parameterek element to the DefaultResponse fields; getParameterek
 * returns it, or null when it is absent.
 */
package com.obbevex.randivonal.Models;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "randijoy")
public class PaymentData extends DefaultResponse {
    @Element(required = false)
    private PaymentDataParams parameterek;

    public PaymentDataParams getParameterek() {
        return parameterek;
    }
}
