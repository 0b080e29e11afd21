/*
 * Holds one member's profile as plain public fields with no annotations, so nothing here maps XML
 * names. comm/XMLParser writes each field, and a new field needs a matching change there. Every
 * field starts null except fotok, so readers must check before unboxing. Enums.userProfileData
 * keeps the logged-in member's instance, and Utils.getPlaceHolder reads its nem.
 */
package com.obbevex.randivonal.Models;

import java.util.LinkedList;

/**
 * A member's profile (ada_adatlap reply), filled field by field by comm/XMLParser; not a
 * simple-xml class.
 */
public class ProfileData {

    // Numeric elements; non-numeric text leaves them null.
    public Integer kepoldal;
    /**
     * Like kepoldal, each Integer here stays null when absent. A comparison such as kor == 1
     * unboxes it and throws NullPointerException on null.
     */
    public Integer sport_bin;
    public Integer sportgyak_bin;
    public Integer etkezes_bin;
    public Integer vallas_gyak_bin;
    public Integer sjovedelem_2011_bin;
    public Integer nyelv2_2011_bin;
    public Integer ptdohanyzas_bin;
    public Integer ptvegzettseg_bin;
    public Integer ptavolsag;
    public Integer alkat_2011_bin;
    public Integer agyermek_2011_bin;
    public Integer gyermek_2011_bin;
    public Integer allapot_2011_bin;
    public Integer nyelv_2011_bin;
    public Integer kedvenc;
    public Integer kuldtem;
    public Integer remkuldtem;
    public Integer online;
    public Integer tipus;
    public Integer remkedvenc;
    public Integer remlattam;
    public Integer randijoylatott;
    public Integer randijoypoz;
    public Integer letezik;
    public Integer kod;
    public Integer kor;
    public Integer magassag;
    public Integer suly;
    public Integer dohanyzas_bin;
    public Integer pkortol;
    public Integer pkorig;
    public Integer pmagastol;
    public Integer pmagasig;
    public Integer pdohanyzas;
    public Integer pelkepzeles;
    public Integer ebelepo;
    public Integer emegfelelsz;
    public Integer eegyezes;
    public Integer sjovedelem;
    public Integer svegzettseg_bin;
    public Integer sfoglalkozas_bin;
    public Integer statusz;
    public Integer jegy_bin;
    public Integer hajsz_bin;
    public Integer szemsz_bin;
    public Integer vallas_bin;
    public Integer ital_bin;
    public Integer levirt;
    public Integer szurakitker;

    // Text elements. A non-null code means an error reply.
    public String code;
    public String tiltdatum;
    public String fotohomalyos;
    public String sportgyak;
    public String sport;
    public String etkezes;
    public String gyermek_2011;
    public String agyermek_2011;
    public String allapot_2011;
    public String nyelv2_2011;
    public String nyelv_2011;
    public String vallas_gyak;
    public String sjovedelem_2011;
    public String svegzettsegterulet;
    public String sfoglalkozasterulet;
    public String alkat_2011;
    public String pvegzettseg;
    public String gps_szelesseg;
    public String gps_hosszusag;
    public String varos;
    public String foto;
    public String emil;
    public String pass;
    /**
     * Utils.getPlaceHolder compares this with "férfi". Any other value counts as not male for the
     * placeholder, while null falls back to the male one.
     */
    public String nem;
    public String kereszt;
    public String regio;
    public String datum;
    public String dohanyzas;
    public String bemutatkozas;
    public String pregio;
    public String svegzettseg;
    public String sfoglalkozas;
    public String ip;
    public String jegy;
    public String mobil;
    public String nick;
    public String orszag;
    public String hajsz;
    public String szemsz;
    public String vallas;
    public String ital;
    public String bemutatkozasf;
    public String regtime;
    public String lastlogin;
    public String poz_hosszusag;
    public String poz_szelesseg;

    /**
     * Photo entries of the fotok element; never null.
     */
    public LinkedList<ProfileDataFoto> fotok = new LinkedList<ProfileDataFoto>();

    /**
     * Subscription state from the szo_2007fizkapcs reply, not parsed from the profile; lejarat is
     * in epoch seconds.
     */
    public Integer lejarat;
    public String fizmod;
    public EfiData efi;

}
