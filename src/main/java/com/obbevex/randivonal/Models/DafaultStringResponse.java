/*
 * A BaseDTO subclass holding one private string, resp, with no accessor.
 */
package com.obbevex.randivonal.Models;

public class DafaultStringResponse  extends BaseDTO {
    private String resp;
}
