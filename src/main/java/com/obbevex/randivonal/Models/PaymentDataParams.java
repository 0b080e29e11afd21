package com.obbevex.randivonal.Models;

import org.simpleframework.xml.Element;

/**
 * Payment parameterek block: an otpstartlink string and four price blocks shaped like those in
 * CsomagData. Only otpstartlink has a getter.
 */
public class PaymentDataParams {
    @Element(required=false)
    private String otpstartlink;

    @Element(required=false)
    private CsomagDataAr mv;
    @Element(required=false)
    private CsomagDataAr bank;
    @Element(required=false)
    private CsomagDataAr sms;
    @Element(required=false)
    private CsomagDataAr paypal;

    public String getOtpstartlink() {
        return otpstartlink;
    }
}
