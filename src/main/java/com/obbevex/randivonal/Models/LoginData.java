/*
 * Login request body written under a randijoy root; the constructor fills every field.
 */
package com.obbevex.randivonal.Models;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "randijoy")
public class LoginData {

    /**
     * Required, so writing with a null session fails. Login is a primitive int and so is always
     * written.
     */
    @Element
    private String session;

    @Element(required=false)
    private String emil;

    @Element(required=false)
    private String pass;

    @Element
    private int login;

    @Element(required=false)
    private Integer randijoyautologintigenyel;

    @Element(required = false)
    private String randijoyautologin;

    @Element(required=false)
    private String gps_hosszusag;

    @Element(required=false)
    private String gps_szelesseg;

    @Element(required=false)
    private String telazon;

    /**
     * The argument order differs from the field order: gps_hosszusag comes before gps_szelesseg,
     * and randijoyautologin follows randijoyautologintigenyel. All are Strings, so swapped
     * arguments still compile.
     */
    public LoginData(int login, String session, String emil, String pass, Integer randijoyautologintigenyel, String randijoyautologin,
                     String gps_hosszusag, String gps_szelesseg, String telazon) {
        this.login = login;
        this.session = session;
        this.emil = emil;
        this.pass = pass;
        this.randijoyautologintigenyel = randijoyautologintigenyel;
        this.gps_hosszusag = gps_hosszusag;
        this.gps_szelesseg = gps_szelesseg;
        this.randijoyautologin=randijoyautologin;
        this.telazon= telazon;
    }



}
