/*
 * The parameterek block of an EfiResponse. getEfiString turns its tipus into display text from
 * string resources.
 */
package com.obbevex.randivonal.Models;

import android.content.Context;

import com.obbevex.randijoy.R;

import org.simpleframework.xml.Element;

public class EfiData {

    @Element(required=false)
    public Integer tipus;
    @Element(required=false)
    public Integer lejarat;
    @Element(required=false)
    public Integer megujul;
    @Element(required=false)
    public String fizmod;

    public EfiData(){

    }



    /**
     * A null or unknown tipus gives the nincselfi string, while 1 or 2 appends a package word. For
     * example, tipus 2 yields the elofizetesed string, a space, then "Platina".
     */
    public String getEfiString(Context context) {


        if(this.tipus==null)
            return context.getString(R.string.nincselfi);
        else{
            String csomag = "";
            switch (this.tipus){
                case 1:
                    csomag = "Arany";
                    break;
                case 2:
                    csomag = "Platina";
                    break;
                default:
                    return context.getString(R.string.nincselfi);
            }
            return context.getString(R.string.elofizetesed) + " " + csomag;
        }
    }
}
