/*
 * Shows a language check list, nine choice spinners and a sport check list, and moves their state
 * to and from fields of a RegisztracioRequestParameterek. init binds the views and sets up the
 * buttons and title. loadDefaultValues fills every widget with its option array, and loadData then
 * selects among those options, so the options must be in place first. collectData writes the
 * widget state back into the same object it was given. Check lists work in 0-based positions while
 * the stored lists are comma-separated 1-based codes, and income codes pass through a fixed
 * four-entry remap in both directions.
 */
package com.obbevex.randivonal;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Spinner;

import com.obbevex.randijoy.R;
import com.obbevex.randivonal.Models.RegisztracioRequestParameterek;
import com.obbevex.randivonal.views.CheckBoxList;

public class ProfileEdit3Activity extends ProfileEditBaseActivity {

    private CheckBoxList cblLanguage;
    private Spinner spFoglalkozasod;
    private Spinner spKereseted;
    private Spinner spVallasod;
    private Spinner spGyakorisag;
    private Spinner spHajszined;
    private Spinner spSzemszined;
    private Spinner spAlkohol;
    private Spinner spEtkezes;
    private Spinner spSport;
    private CheckBoxList cblSport;


    /**
     * Null is returned for both directions, so no screen is named before or after this one.
     */
    @Override
    protected Class<? extends Activity> nextView() {
        return null;
    }

    @Override
    protected Class<? extends Activity> prevView() {
        return null;
    }


    @Override
    protected void init() {
        cblLanguage = (CheckBoxList) findViewById(R.id.cblLanguage);
        spFoglalkozasod = (Spinner) findViewById(R.id.spFoglalkozasod);
        spKereseted = (Spinner) findViewById(R.id.spKereseted);
        spVallasod = (Spinner) findViewById(R.id.spVallasod);
        spGyakorisag = (Spinner) findViewById(R.id.spGyakorisag);
        spHajszined = (Spinner) findViewById(R.id.spHajszined);
        spSzemszined = (Spinner) findViewById(R.id.spSzemszined);
        spAlkohol = (Spinner) findViewById(R.id.spAlkohol);
        spEtkezes = (Spinner) findViewById(R.id.spEtkezes);
        spSport = (Spinner) findViewById(R.id.spSport);
        cblSport = (CheckBoxList) findViewById(R.id.cblSport);


        // Only Save is offered here; Next is hidden, consistent with nextView returning null.
        btnSave.setVisibility(View.VISIBLE);
        btnNext.setVisibility(View.GONE);
        tvTitle.setText(getResources().getString(R.string.Modositas));

    }

    @Override
    protected void loadDefaultValues() {
        setItems(cblLanguage, R.array.languages, true);
        setAdapter(spFoglalkozasod, R.array.profession, true, true);
        setAdapter(spKereseted, R.array.income, true, true);
        setAdapter(spVallasod, R.array.religion, true, true);
        setAdapter(spGyakorisag, R.array.prayer, true, true);
        setAdapter(spHajszined, R.array.haircolor, true, true);
        setAdapter(spSzemszined, R.array.eyecolor, true, true);
        setAdapter(spAlkohol, R.array.alcohol, true, true);
        setAdapter(spEtkezes, R.array.eating, true, true);
        setAdapter(spSport, R.array.sportfrequecy, true, true);
        setItems(cblSport, R.array.sport, true);
    }

    @Override
    protected void loadData(RegisztracioRequestParameterek outData) {
        String s;
        // Stored languages are 1-based codes, e.g. "1,3" becomes "0,2" for initFromCSV, and the
        // trailing comma the loop leaves is cut before use. A null or empty value skips this step,
        // and a non-numeric entry makes Integer.parseInt throw.
        if (!TextUtils.isEmpty(outData.nyelv2_2011)) {
            s = "";
            for (String t : outData.nyelv2_2011.split(",")) {
                s += (Integer.parseInt(t) - 1) + ",";
            }
            s = s.substring(0, s.length() - 1);
            cblLanguage.initFromCSV(s);
        }
        spFoglalkozasod.setSelection(getSelection(outData.sfoglalkozas, spFoglalkozasod, 0));
        // Stored income codes "3", "5", "7" and "10" are turned into "2", "3", "4" and "5" before
        // the lookup; any other value, e.g. "1", passes through unchanged, and null skips the
        // remap and goes straight to getSelection.
        String jovedelem = outData.sjovedelem_2011;
        if (jovedelem!=null) {
            if (jovedelem.equals("3"))
                jovedelem = "2";
            else if (jovedelem.equals("5"))
                jovedelem = "3";
            else if (jovedelem.equals("7"))
                jovedelem = "4";
            else if (jovedelem.equals("10"))
                jovedelem = "5";
        }
        spKereseted.setSelection(getSelection(jovedelem, spKereseted, 0));
        spVallasod.setSelection(getSelection(outData.vallas, spVallasod, 0));
        spGyakorisag.setSelection(getSelection(outData.vallas_gyak, spGyakorisag, 0));
        spHajszined.setSelection(getSelection(outData.hajsz, spHajszined, 0));
        spSzemszined.setSelection(getSelection(outData.szemsz, spSzemszined, 0));
        spAlkohol.setSelection(getSelection(outData.ital, spAlkohol, 0));
        spEtkezes.setSelection(getSelection(outData.etkezes, spEtkezes, 0));
        spSport.setSelection(getSelection(outData.sportgyak, spSport, 0));
        // Same 1-based to 0-based conversion as for languages, e.g. "2,4" becomes "1,3".
        if (!TextUtils.isEmpty(outData.sport)) {
            s = "";
            for (String t : outData.sport.split(",")) {
                s += (Integer.parseInt(t) - 1) + ",";
            }
            s = s.substring(0, s.length() - 1);
            cblSport.initFromCSV(s);
        }
    }

    @Override
    protected RegisztracioRequestParameterek collectData(RegisztracioRequestParameterek outData) {
        // res is the same object as outData, so every assignment below changes the caller's object
        // in place.
        RegisztracioRequestParameterek res = outData;

        // The password fields are set to null whenever this is not a registration.
        if (!isRegistration) {
            res.pass = null;
            res.pass2 = null;
        }

        // The check list's 0-based positions are stored as 1-based codes, the reverse of loadData.
        res.nyelv2_2011 = pos2Codes(cblLanguage.getSelecetedPosCSV());
        Log.d("profileedit res.nyelv2_2011",res.nyelv2_2011==null?"null":res.nyelv2_2011);
        // Each spinner's 0-based position is passed to getValue as a string, e.g. the third entry
        // is passed as "2".
        res.sfoglalkozas = getValue(String.valueOf(spFoglalkozasod.getSelectedItemPosition()));
        res.sjovedelem_2011 = getValue(String.valueOf(spKereseted.getSelectedItemPosition()));
        // Reverses the loadData remap: "2", "3", "4" and "5" become "3", "5", "7" and "10"; any
        // other value is kept.
        if (res.sjovedelem_2011!=null) {
            if (res.sjovedelem_2011.equals("2"))
                res.sjovedelem_2011="3";
            else if (res.sjovedelem_2011.equals("3"))
                res.sjovedelem_2011="5";
            else if (res.sjovedelem_2011.equals("4"))
                res.sjovedelem_2011="7";
            else if (res.sjovedelem_2011.equals("5"))
                res.sjovedelem_2011="10";
        }
        Log.d("profileedit res.sjovedelem_2011",res.sjovedelem_2011==null?"null":res.sjovedelem_2011);
        res.vallas = getValue(String.valueOf(spVallasod.getSelectedItemPosition()));
        res.vallas_gyak = getValue(String.valueOf(spGyakorisag.getSelectedItemPosition()));
        res.hajsz = getValue(String.valueOf(spHajszined.getSelectedItemPosition()));
        res.szemsz = getValue(String.valueOf(spSzemszined.getSelectedItemPosition()));
        res.ital = getValue(String.valueOf(spAlkohol.getSelectedItemPosition()));
        res.etkezes = getValue(String.valueOf(spEtkezes.getSelectedItemPosition()));
        res.sportgyak = getValue(String.valueOf(spSport.getSelectedItemPosition()));
        res.sport = pos2Codes(cblSport.getSelecetedPosCSV());
        Log.d("profileedit res.sport",res.sport==null?"null":res.sport);

        return res;
    }

    /**
     * Turns 0-based positions into 1-based codes, e.g. "0,2" gives "1,3". Empty pieces are
     * skipped, so "" gives "" instead of reaching parseInt, and the comma is only added once s is
     * non-empty, so none leads. csv must not be null.
     */
    private String pos2Codes(String csv) {
        String s = "";
        for (String t : csv.split(","))
            if (!t.equals(""))
                s += (s.equals("") ? "" : ",") + (Integer.parseInt(t) + 1);
        return s;
    }

    /**
     * The layout must hold every id that init looks up, since findViewById returns null for a
     * missing one.
     */
    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_profile_edit_3);
    }
}
