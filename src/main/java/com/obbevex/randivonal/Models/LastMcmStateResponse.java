/*
 * Adds nothing; the reply is read into DefaultResponse's common fields.
 */
package com.obbevex.randivonal.Models;

import org.simpleframework.xml.Root;

@Root(name = "randijoy")
public class LastMcmStateResponse extends DefaultResponse {
}
