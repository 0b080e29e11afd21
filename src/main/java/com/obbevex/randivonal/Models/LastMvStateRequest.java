/*
 * Passes null userid2 and sajat, so those elements and emil are omitted; the caller supplies code.
 */
package com.obbevex.randivonal.Models;

public class LastMvStateRequest extends DefaultRequest {


    public LastMvStateRequest(String code, String session, String randijoysession) {
        super(code, session, randijoysession, null,null);
    }
}
