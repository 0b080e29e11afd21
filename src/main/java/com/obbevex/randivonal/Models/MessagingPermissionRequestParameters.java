/*
 * Nested body with a single userid2, omitted when null.
 */
package com.obbevex.randivonal.Models;

import org.simpleframework.xml.Element;

public class MessagingPermissionRequestParameters {
    @Element(required = false)
    public Integer userid2;
}
