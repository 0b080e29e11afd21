/*
 * Request with code preset to "ada_megfelele" and a nested parameterek holding userid2. Null
 * fields are omitted.
 */
package com.obbevex.randivonal.Models;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "randijoy")
public class MessagingPermissionRequest {
    @Element(required = false)
    public String code = "ada_megfelele";
    @Element(required = false)
    public String session;
    @Element(required = false)
    public String randijoysession;
    @Element(required = false)
    public MessagingPermissionRequestParameters parameterek;
}
