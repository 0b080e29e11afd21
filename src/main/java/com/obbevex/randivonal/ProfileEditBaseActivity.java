/*
 * Provides the shared base for profile-editing screens, used both as one step of a multi-screen
 * registration chain and for editing an existing profile. onCreate builds the view through
 * subclass hooks, fills a RegisztracioRequestParameterek either from the intent extras
 * (registration) or by converting Enums.userProfileData, and then hands it to loadData. Subclasses
 * implement collectData to read the form back into that object, and every caller treats a null
 * return as a stop. Next passes the data forward with request code 1, back returns it to the
 * previous screen or offers to save, and saving posts it on a background task and reports success
 * to the caller through setResult.
 */
package com.obbevex.randivonal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obbevex.randijoy.R;
import com.obbevex.randivonal.Models.ProfileData;
import com.obbevex.randivonal.Models.RegisztracioRequest;
import com.obbevex.randivonal.Models.RegisztracioRequestParameterek;
import com.obbevex.randivonal.Models.RegisztracioResponse;
import com.obbevex.randivonal.comm.NetErrorException;
import com.obbevex.randivonal.comm.XMLComm;
import com.obbevex.randivonal.views.CheckBoxList;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

public abstract class ProfileEditBaseActivity extends GAActivity {
    protected Context context;
    protected TextView tvTitle;
    protected Button btnNext, btnSave;
    /**
     * Read from the launching intent's isRegistration extra; it selects the data source in
     * onCreate, the back-key behaviour and the session sent when saving.
     */
    protected boolean isRegistration =false;
    /**
     * Form state for the current flow: loaded in onCreate, filled by collectData, and replaced
     * when a child screen returns unsaved data.
     */
    private RegisztracioRequestParameterek outData=null;

    /**
     * Set by btnSaveClick when either introduction text changed or lacks a value; it selects the
     * longer success message after a profile save.
     */
    protected boolean textsChanged = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView();

        HeaderHandler header = new HeaderHandler(this);
        header.setActivationHeader();

        context = this;
        // The launching intent must carry extras, because getExtras returns null without them and
        // the next line would then throw.
        Bundle extras = getIntent().getExtras();
        isRegistration = extras.getBoolean("isRegistration");
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        btnNext= (Button) findViewById(R.id.btnNext);
        btnSave= (Button) findViewById(R.id.btnSave);

        // init and loadDefaultValues run before any data is loaded, and loadData runs last, so
        // stored values overwrite the defaults.
        init();
        loadDefaultValues();
        // During registration the data travels between screens as a serializable extra; otherwise
        // it is rebuilt from the logged-in user's profile.
        if (isRegistration)
            outData = (RegisztracioRequestParameterek) extras.getSerializable("data");
        else
            outData = loadOutData(Enums.userProfileData);

        loadData(outData);
    }

    abstract protected void setContentView();
    abstract protected void init();
    abstract protected void loadDefaultValues();
    abstract protected Class<? extends Activity> nextView();
    abstract protected Class<? extends Activity> prevView();
    abstract protected void loadData(RegisztracioRequestParameterek inData);
    /**
     * Implementations read the form into the given object and return it, or return null to abort
     * the pending next, back or save action.
     */
    abstract protected RegisztracioRequestParameterek collectData(RegisztracioRequestParameterek outData);

	/**
	 * Age as a plain difference of calendar years, ignoring month and day, so birth year Y and
	 * current year Y+30 give 30. Returns -1 when datum is null or does not parse as yyyy-MM-dd.
	 */
	protected int getKor(){
		int kor = -1;
        Calendar c = Calendar.getInstance();
        int currentYear = c.get(Calendar.YEAR);

		try{
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
	        // currentYear has already been read, so c can be reused to hold the birth date.
	        c = Calendar.getInstance();
	        c.setTime(format.parse(outData.datum));	
	        int birthYear = c.get(Calendar.YEAR);
	        kor = currentYear - birthYear;
		} catch (Exception e) {
            e.printStackTrace();
		}
		return kor;
	}
	/**
	 * Builds a spinner adapter from a string-array resource, optionally dropping the first entry
	 * and prepending the valassz string, then capitalising the first letter of each entry. With
	 * both flags set, [a, b, c] becomes [valassz, B, C].
	 */
	protected void setAdapter(Spinner spinner, int res_id, boolean skipFirst, boolean addChoose) {
        String strings[] =  getResources().getStringArray(res_id);
        if (skipFirst)
            strings = Arrays.copyOfRange(strings,1,strings.length);

        if (addChoose) {
            String[] stringsWithChoose = new String[strings.length+1];
            stringsWithChoose[0]=context.getResources().getString(R.string.valassz);
            for (int i=0; i<strings.length; i++)
                stringsWithChoose[i+1]=strings[i];
            strings = stringsWithChoose;
        }

        // substring(0,1) throws on an empty entry, so every array item must be non-empty.
        for(int i = 0; i < strings.length; i++) {
            String item = strings[i];
            String letter = item.substring(0,1);
            letter = letter.toUpperCase();
            item = item.substring(1);
            item = letter + item;
            strings[i] = item;
        }

        ArrayAdapter<String> ad =   new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, strings);
        ad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(ad);
	}

    protected int getSelection(String s, Spinner spinner){
        return getSelection(s,spinner,-1);
    }

    /**
     * "0" maps to null and any other string is returned unchanged; a null argument throws.
     */
    protected String getValue(String s) {
        if(s.equals("0"))
            return null;
        else
            return s;
    }

    /**
     * Turns a stored numeric code into a spinner position by adding offset and clamping the result
     * to the adapter's range. Null, empty or non-numeric input gives 0. For example, "3" with the
     * default offset of -1 selects position 2, and "99" on a five-item adapter selects 4.
     */
    protected int getSelection(String s, Spinner spinner,int offset){
        int pos = 0;

        try{
            if (!(s==null || s.equals(""))) {
                pos =  Integer.valueOf(s)+offset;
                if (pos < 0) pos = 0;
                if (pos >= spinner.getAdapter().getCount())
                    pos = spinner.getAdapter().getCount()-1;
            }
        } catch (Exception e) { }

        return pos;
    }


    /**
     * Fills the checkbox list from a string-array resource, optionally without its first entry.
     */
    protected void setItems(CheckBoxList cl, int items_id, boolean skipFirst){
        String strings[] =  getResources().getStringArray(items_id);
        if (skipFirst)
            strings = Arrays.copyOfRange(strings,1,strings.length);

        cl.setItems(strings,"");
    }

    /**
     * Linear search with equals that returns the first matching index, or null when the array is
     * null or empty or lacks the item. Array elements must be non-null.
     */
    protected <T> Integer findArrayPos(T[] array, T item) {
        int i;
        Integer res = null;
        if (array != null && array.length>0){
            for(i=0; i<array.length && !array[i].equals(item); i++);
            if (i<array.length)
                res = i;
        }
        return res;
    }

    /**
     * Converts the stored profile into request parameters: country and county names become array
     * indices, and each *_bin field is turned into CSV through Utils.bin2CSV.
     */
    private RegisztracioRequestParameterek loadOutData(ProfileData data) {
        String orszagok[] = getResources().getStringArray(R.array.countries);
        String megyek[] = getResources().getStringArray(R.array.counties);

        RegisztracioRequestParameterek res = new RegisztracioRequestParameterek();

        res.emil = data.emil;
        res.pass = data.pass;
        // nem becomes "2" for that exact string and "1" for any other non-null value.
        res.nem = (data.nem == null) ? null : data.nem.equals("férfi") ? "2" : "1";
        res.kereszt = data.kereszt;
        res.datum = data.datum;
        res.gps_hosszusag = data.gps_hosszusag;
        res.gps_szelesseg = data.gps_szelesseg;
        // orszag is a zero-based index into the countries array, while regio is shifted to
        // one-based. A name that is not found leaves either field null.
        res.orszag = findArrayPos(orszagok, data.orszag);
        res.regio = findArrayPos(megyek, data.regio);
        if (res.regio!=null)
            ++res.regio;
        res.varos = data.varos;
        res.bemutatkozasf = data.bemutatkozasf;
        res.bemutatkozas = data.bemutatkozas;

        res.nyelv_2011 = Utils.bin2CSV(data.nyelv_2011_bin, true);
        res.svegzettseg = Utils.bin2CSV(data.svegzettseg_bin, true);
        res.allapot_2011 = Utils.bin2CSV(data.allapot_2011_bin, true);
        res.gyermek_2011 = Utils.bin2CSV(data.gyermek_2011_bin, true);
        res.agyermek_2011= Utils.bin2CSV(data.agyermek_2011_bin, true);
        res.dohanyzas = Utils.bin2CSV(data.dohanyzas_bin, true);
        res.magassag = data.magassag;
        res.alkat_2011 = Utils.bin2CSV(data.alkat_2011_bin, true);
        res.pkortol = data.pkortol;
        res.pkorig = data.pkorig;
        res.ptavolsag = data.ptavolsag;
        String ptvegzettseg = Utils.bin2CSV(data.ptvegzettseg_bin, true);
        // diplomas is "1" when the ptvegzettseg CSV contains the character 4, 5 or 9, and "0"
        // otherwise.
        res.diplomas = ((ptvegzettseg.indexOf("4")<0) && (ptvegzettseg.indexOf("5")<0) && (ptvegzettseg.indexOf("9")<0)) ? "0" : "1";
        // ptdohanyzas, nyelv2_2011 and sport pass false as bin2CSV's second argument, while the
        // other fields pass true.
        res.ptdohanyzas = Utils.bin2CSV(data.ptdohanyzas_bin, false);
        res.nyelv2_2011 = Utils.bin2CSV(data.nyelv2_2011_bin, false);
        res.sfoglalkozas = Utils.bin2CSV(data.sfoglalkozas_bin, true);
        res.sfoglalkozasterulet = data.sfoglalkozasterulet;
        res.sjovedelem_2011 = Utils.bin2CSV(data.sjovedelem_2011_bin, true);

        res.vallas = Utils.bin2CSV(data.vallas_bin, true);
        res.vallas_gyak = Utils.bin2CSV(data.vallas_gyak_bin, true);
        res.hajsz = Utils.bin2CSV(data.hajsz_bin, true);
        res.szemsz = Utils.bin2CSV(data.szemsz_bin, true);
        res.ital = Utils.bin2CSV(data.ital_bin, true);
        res.etkezes = Utils.bin2CSV(data.etkezes_bin, true);
        res.sport = Utils.bin2CSV(data.sport_bin, false);
        res.sportgyak = Utils.bin2CSV(data.sportgyak_bin, true);

        return res;
    }

    /**
     * Always opens the next screen in registration mode with request code 1, which
     * onActivityResult listens for.
     */
    public void btnNextClick(View v){
        RegisztracioRequestParameterek outData =  collectData(this.outData);
        if (outData!=null) {
            Intent i = new Intent(context, nextView());
            i.putExtra("isRegistration", true);
            i.putExtra("data", outData);
            startActivityForResult(i, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // See which child activity is calling us back.
        if (requestCode == 1) {
            if (data!=null) {
                boolean saved = data.getBooleanExtra("result", true);
                if (saved) {
                    Intent i = new Intent();
                    i.putExtra("result", true);

                    // Credentials are forwarded only when both are present.
                    if (data.getStringExtra("emil")!=null && data.getStringExtra("pass")!=null) {
                        i.putExtra("emil", data.getStringExtra("emil"));
                        i.putExtra("pass", data.getStringExtra("pass"));
                    }

                    ((Activity) context).setResult(Activity.RESULT_OK, i);
                    finish();
                } else {
                    outData = (RegisztracioRequestParameterek) data.getSerializableExtra("data");
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        if(keyCode==KeyEvent.KEYCODE_BACK)
        {
            if (isRegistration){
                RegisztracioRequestParameterek outData =  collectData(this.outData);
                if(outData!=null) {
                    Intent i = new Intent();
                    i.putExtra("result", false);
                    i.putExtra("data", outData);
                    ((Activity)context).setResult(Activity.RESULT_OK, i);
                    ((Activity)context).finish();
                }
            } else {
                AlertDialog.Builder alert = new AlertDialog.Builder(context);
                alert.setMessage(context.getResources().getString(R.string.modositottal_elmented));
                // Discarding finishes with result false and no data extra.
                alert.setNegativeButton(R.string.nincs_mentes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int whichButton) {
                        Intent i = new Intent();
                        i.putExtra("result", false);
                        ((Activity)context).setResult(Activity.RESULT_OK, i);
                        ((Activity)context).finish();
                    }
                });
                alert.setPositiveButton(R.string.mentes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Saving runs through btnSaveClick, which finishes the screen only after
                        // the server reports success.
                        btnSaveClick(null);
                    }
                });

                alert.show();
            }
            return true;
        }

        return super.onKeyDown(keyCode,event);
    }


    /**
     * Captures the old introduction texts before collectData runs, since collectData may write the
     * new texts into the same object.
     */
    public void btnSaveClick(View v){
        if (outData!=null) {
            String oldText = outData.bemutatkozas;
            String oldTextF = outData.bemutatkozasf;

            RegisztracioRequestParameterek outData = collectData(this.outData);
            if (outData == null) return;

            // A null in any of the four texts counts as a change.
            textsChanged = oldText == null || oldTextF ==null || outData.bemutatkozas == null || outData.bemutatkozasf ==null || !oldText.equals(outData.bemutatkozas) || !oldTextF.equals(outData.bemutatkozasf);

            new SaveData(outData).execute();
        }
    }

    /**
     * Sends the request off the UI thread and returns error text, or an empty string on success.
     */
    private class SaveData extends AsyncTask<Bundle, Void, String> {
        private ProgressDialog progressDialog = new ProgressDialog(context);
        private RegisztracioRequestParameterek outData;

         public SaveData(RegisztracioRequestParameterek outData) {
             super();
             this.outData = outData;
         }

        @Override
        protected void onPreExecute(){
            progressDialog.show();
        }

            /**
             * Appends one line for a non-null field message; null leaves the text unchanged.
             */
            private String add2Hiba(String hiba, String curHiba) {
                if (curHiba != null)
                    hiba = hiba + curHiba + "\n";

                return hiba;
            }

            @Override
            protected String doInBackground(Bundle... params) {
                RegisztracioRequest rq = new RegisztracioRequest();
                rq.parameterek = outData;
                rq.session = Enums.session;

                // Registration requests carry no randijoysession; edits use the stored
                // Enums.randisession.
                if (isRegistration)
                    rq.randijoysession = null;
                else
                    rq.randijoysession = Enums.randisession;

                String hiba="";
                try{
                    XMLComm<RegisztracioResponse> comm = new XMLComm<RegisztracioResponse>();
                    RegisztracioResponse rs = comm.SendData(rq, "https://api.datingapp.example/register_2011_index.php", RegisztracioResponse.class);

                    // Success is judged only by siker being non-null, and its value is not
                    // inspected.
                    Boolean res = (rs.siker != null) ? true : false;

                    if (!res) {
                        if (rs.hiba!=null){
                            hiba = add2Hiba(hiba, rs.hiba.kereszt);
                            hiba = add2Hiba(hiba, rs.hiba.bemutatkozas);
                            hiba = add2Hiba(hiba, rs.hiba.bemutatkozasf);
                            hiba = add2Hiba(hiba, rs.hiba.dohanyzas);
                            hiba = add2Hiba(hiba, rs.hiba.orszag);
                            hiba = add2Hiba(hiba, rs.hiba.svegzettseg);
                            hiba = add2Hiba(hiba, rs.hiba.agyermek_2011);
                            hiba = add2Hiba(hiba, rs.hiba.gyermek_2011);
                            hiba = add2Hiba(hiba, rs.hiba.allapot_2011);
                            hiba = add2Hiba(hiba, rs.hiba.nyelv_2011);
                            hiba = add2Hiba(hiba, rs.hiba.magassag);
                            hiba = add2Hiba(hiba, rs.hiba.alkat_2011);
                            hiba = add2Hiba(hiba, rs.hiba.elfogad);
                            hiba = add2Hiba(hiba, rs.hiba.datummind);

                            // emil and pass hold lists of messages, and each non-null entry is
                            // added as its own line.
                            if(rs.hiba.emil!=null)
                            for(String s : rs.hiba.emil)
                                if (s!=null)
                                hiba = hiba + s + "\n";

                            if(rs.hiba.pass!=null)
                            for(String s : rs.hiba.pass)
                                if (s!=null)
                                hiba = hiba + s + "\n";
                       }
                    }
                } catch (NetErrorException e) {
                    // A network error replaces any collected messages with the single
                    // interneterror text.
                    hiba = context.getString(R.string.interneterror);
                }

                return hiba;
            }

            @Override
            protected void onPostExecute(String result){
                // Errors from dismissing the dialog are ignored so the result is still handled.
                try {progressDialog.dismiss();} catch (Exception e) { }
                if (result.equals("")){
                    if (isRegistration) {
                        Toast.makeText(context, getString(R.string.sikerreg), Toast.LENGTH_LONG).show();
                        mGaTracker.sendEvent("Joy Randi", "Event", "Registration", null);
                    } else{
                        mGaTracker.sendEvent("Joy Randi", "Event", "Profile modify", null);
                        if (textsChanged)
                            Toast.makeText(context, getString(R.string.a_modositott_adataid_csak_validaciot) + "\n\n" + getString(R.string.sikermod), Toast.LENGTH_LONG).show();
                        else
                        Toast.makeText(context, getString(R.string.sikermod), Toast.LENGTH_LONG).show();
                    }
                    // The result carries the saved credentials and data back to the launching
                    // screen.
                    Intent i = new Intent();
                    i.putExtra("result", true);
                    i.putExtra("emil", outData.emil);
                    i.putExtra("pass", outData.pass);
                    i.putExtra("outData", outData);

                    ((Activity)context).setResult(Activity.RESULT_OK, i);
                    finish();
                } else {
                    Toast.makeText(context, result, Toast.LENGTH_LONG ).show();
                }
            }
       }
}
