/*
 * Written inside the parameterek element. A null photoid is left out of the XML, so a text-only
 * message carries no photo element.
 */
package com.obbevex.randivonal.Models;

import org.simpleframework.xml.Element;

/**
 * Recipient, text and optional attached photo id of a message to send.
 */
public class PostafiokLevelfolyamLevelkuldoRequestParameterek {
    @Element(required = false)
    public Integer userid2;
    @Element(required = false)
    public String level;
    /**
     * Always "sendmail".
     */
    @Element(required = false)
    public String akcio;
    @Element(required = false)
    public String photoid;
}
