/*
 * A plain holder with no XML annotations. Fields stay null until the parser sets them, so publikus
 * must be checked for null before it is compared with 1.
 */
package com.obbevex.randivonal.Models;

/**
 * One photo entry of a profile's fotok list, filled by comm/XMLParser.
 */
public class ProfileDataFoto {

    public String keppath;

    /**
     * Key of the blurred variant shown to non-paying viewers.
     */
    public String kephomalyospath;

    /**
     * 1 public, 0 private.
     */
    public Integer publikus;

    public Integer randijoypoz;

}
