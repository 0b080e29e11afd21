/*
 * Holds one foto element that is required, so writing an instance whose foto is still null fails.
 * The no-arg constructor leaves it null.
 */
package com.obbevex.randivonal.Models;

import org.simpleframework.xml.Element;

public class DefaultString {

    @Element
    private String foto;

    public DefaultString() {

    }

    public DefaultString(String foto) {
        this.foto = foto;
    }

    public String getFoto() {
        return foto;
    }

    public void setFoto(String str) {
        this.foto = str;
    }
}
