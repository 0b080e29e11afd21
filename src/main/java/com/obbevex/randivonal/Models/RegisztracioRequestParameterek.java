/*
 * The fields are only Integers and Strings, so the object stays Serializable and can travel as an
 * Intent extra. A field of a non-serializable type would make putting it into the extra fail.
 * Example of omission: a save that fills only kereszt and bemutatkozas sends a parameterek element
 * with just those two children.
 */
package com.obbevex.randivonal.Models;

import java.io.Serializable;

import org.simpleframework.xml.Element;

/**
 * Registration or profile-save fields, written as the parameterek element; null fields are
 * omitted. Passed between the edit screens as the "data" extra.
 */
public class RegisztracioRequestParameterek implements Serializable {
    /**
     * orszag and regio are Integers here but Strings in ProfileData, so copying between the two
     * classes needs a conversion.
     */
    @Element(required = false)
    public Integer orszag;
    @Element(required = false)
    public Integer regio;
    @Element(required = false)
    public Integer magassag;
    @Element(required = false)
    public Integer pkortol;
    @Element(required = false)
    public Integer pkorig;
    @Element(required = false)
    public Integer ptavolsag;

    /**
     * elfogad, emil, pass and kereszt share their names with fields of RegisztracioResponseHiba,
     * where the server's message for that input arrives.
     */
    @Element(required = false)
    public String elfogad;
    @Element(required = false)
    public String emil;
    @Element(required = false)
    public String pass;
    @Element(required = false)
    public String pass2;
    @Element(required = false)
    public String nem;
    @Element(required = false)
    public String kereszt;
    @Element(required = false)
    public String datum;
    @Element(required = false)
    public String gps_hosszusag;
    @Element(required = false)
    public String gps_szelesseg;
    @Element(required = false)
    public String varos;
    @Element(required = false)
    public String bemutatkozasf;
    @Element(required = false)
    public String bemutatkozas;
    @Element(required = false)
    public String alkat_2011;
    @Element(required = false)
    public String svegzettseg;
    @Element(required = false)
    public String dohanyzas;
    @Element(required = false)
    public String nyelv_2011;
    @Element(required = false)
    public String allapot_2011;
    @Element(required = false)
    public String gyermek_2011;
    @Element(required = false)
    public String agyermek_2011;
    @Element(required = false)
    public String diplomas;
    @Element(required = false)
    public String ptdohanyzas;
    @Element(required = false)
    public String nyelv2_2011;
    @Element(required = false)
    public String sport;
    @Element(required = false)
    public String sfoglalkozas;
    @Element(required = false)
    public String sfoglalkozasterulet;
    @Element(required = false)
    public String sjovedelem_2011;
    @Element(required = false)
    public String vallas;
    @Element(required = false)
    public String vallas_gyak;
    @Element(required = false)
    public String hajsz;
    @Element(required = false)
    public String szemsz;
    @Element(required = false)
    public String ital;
    @Element(required = false)
    public String etkezes;
    @Element(required = false)
    public String sportgyak;

}
