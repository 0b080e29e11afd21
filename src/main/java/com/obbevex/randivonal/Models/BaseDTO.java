package com.obbevex.randivonal.Models;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * Base for response objects that fill themselves from a server XML reply.
 */
public abstract class BaseDTO {
    /**
     * Betölti az XML válasz mezőit ebbe az objektumba (nem szigorú olvasással).
     * @param resp a szerver XML válasza
     */
    public void loadFromXML(String resp) {
        Serializer serial = new Persister();

        try {
            // false turns off strict mode, so elements with no matching field are skipped instead
            // of failing the read.
            serial.read(this, resp, false);
        } catch (Exception e) {
            // A parse error is printed, not rethrown; fields the XML did not set keep their prior
            // values.
            e.printStackTrace();
        }
    }
}
