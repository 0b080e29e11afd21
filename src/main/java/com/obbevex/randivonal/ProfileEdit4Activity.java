/*
 * Edits a from/to pair of number spinners covering 16 to 97, two on/off switches and a text field,
 * reading and writing them on a RegisztracioRequestParameterek. init binds the views, keeps the
 * soft keyboard hidden and, only during registration, shows two text views, the second opening
 * PdfActivity on click. loadDefaultValues gives both spinners one shared adapter. loadData either
 * copies pkortol and pkorig or, when pkortol is null, derives a range around getKor() depending on
 * nem. collectData writes the selected numbers and switch states back into the object it was
 * given.
 */
package com.obbevex.randivonal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.obbevex.randijoy.R;
import com.obbevex.randivonal.Models.RegisztracioRequestParameterek;
import com.obbevex.randivonal.views.OnOffView;

public class ProfileEdit4Activity extends ProfileEditBaseActivity {

    Spinner spKoraTol;
    Spinner spKoraIg;
    OnOffView ooDiplomas;
    OnOffView ooDohanyzik;
    TextView tvElfogad;
    TextView tvElfogad2;
    EditText etNeme;



    /**
     * Back leads to ProfileEdit2Activity; there is no next screen because Save replaces Next.
     */
    @Override
    protected Class<? extends Activity> nextView() {
        return null;
    }

    @Override
    protected Class<? extends Activity> prevView() {
        return ProfileEdit2Activity.class;
    }


    @Override
    protected void init() {
        etNeme = (EditText)findViewById(R.id.etNeme);
        // The window starts with the keyboard hidden and any keyboard open for etNeme's window is
        // asked to close, so entering the screen does not raise it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        InputMethodManager imm = (InputMethodManager)getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etNeme.getWindowToken(), WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        spKoraTol = (Spinner)findViewById(R.id.spKoraTol);
        spKoraIg = (Spinner)findViewById(R.id.spKoraIg);
        ooDiplomas = (OnOffView)findViewById(R.id.ooDiplomas);
        ooDohanyzik = (OnOffView)findViewById(R.id.ooDohanyzik);
        tvElfogad = (TextView) findViewById(R.id.tvElfogad);
        tvElfogad2 = (TextView) findViewById(R.id.tvElfogad2);

        btnSave.setVisibility(View.VISIBLE);
        btnNext.setVisibility(View.GONE);
        if (isRegistration) {
            tvTitle.setText(getResources().getString(R.string.Regisztracio3));
            tvElfogad.setVisibility(View.VISIBLE);
            tvElfogad2.setVisibility(View.VISIBLE);
            if (Enums.isRandiVonal)
                tvElfogad2.setTextColor(getResources().getColor(R.color.red));
            else
                tvElfogad2.setTextColor(getResources().getColor(R.color.gaypink));
            // Tapping the second text view starts PdfActivity from the application context.
            tvElfogad2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), PdfActivity.class);
                    startActivity(intent);
                }
            });
        } else {
            tvTitle.setText(getResources().getString(R.string.Modositas));
            tvElfogad.setVisibility(View.GONE);
            tvElfogad2.setVisibility(View.GONE);
        }

    }

    @Override
    protected void loadDefaultValues() {
        // Builds 82 values, 16 through 97 inclusive, so position p holds p+16; loadData relies on
        // this when it selects tol-16 and ig-16.
        int min = 16;
        int max = 97;
        Integer[] items = new Integer[max-min+1];
        for (int i=min;i<=max; i++) {
            items[i-min] = i;
        }
        // One adapter instance backs both spinners; they share the item list but each keeps its
        // own selection.
        ArrayAdapter<Integer> adapter= new ArrayAdapter<Integer>(context, android.R.layout.simple_spinner_item, items);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spKoraTol.setAdapter(adapter);
        spKoraIg.setAdapter(adapter);
    }

    @Override
    protected void loadData(RegisztracioRequestParameterek outData) {
        // Only nem equal to "1" shows "férfi"; null or any other value shows "nő".
        if (outData.nem!=null && outData.nem.equals("1"))
            etNeme.setText("férfi");
        else etNeme.setText("nő");
        int tol,ig;
        // Example: kor 30 with nem "1" gives 28 to 38, otherwise 22 to 32; kor 17 otherwise gives
        // 9 and 19, and the lower bound is clamped to 16. Clamping keeps both selection positions
        // within 0 to 81.
        if (outData.pkortol==null) { // regisztracio
            int kor = getKor();
            if (outData.nem!=null && outData.nem.equals("1")) { // fiu ln+2,ln+8
                tol = kor - 2;
                ig = kor + 8;
            } else { // lany lny+-8,-2
                tol = kor - 8;
                ig = kor + 2;
            }
            if (tol<16)
                tol=16;
            if (tol>97)
                tol=97;
            if (ig<16)
                ig=16;
            if (ig>97)
                ig=97;
        } else {
            // pkorig is unboxed here, so it must be non-null whenever pkortol is; both must lie
            // within 16 to 97 for their positions to fall inside the 82 items.
            tol = outData.pkortol;
            ig = outData.pkorig;
        }
        spKoraTol.setSelection(tol-16);
        spKoraIg.setSelection(ig-16);
        // A switch is on only for the string "1"; null or any other value turns it off.
        ooDiplomas.setOn(outData.diplomas!=null && outData.diplomas.equals("1"));
        ooDohanyzik.setOn(outData.ptdohanyzas!=null && outData.ptdohanyzas.equals("1"));
    }

    @Override
    protected RegisztracioRequestParameterek collectData(RegisztracioRequestParameterek outData) {
        RegisztracioRequestParameterek res = outData;

        // Outside registration the password fields are set to null on the shared object.
        if (!isRegistration) {
            res.pass = null;
            res.pass2 = null;
        }

        // getSelectedItem returns the Integer held by the adapter, so the number itself is stored,
        // e.g. position 14 stores 30.
        res.pkortol = (Integer)spKoraTol.getSelectedItem();
        res.pkorig = (Integer)spKoraIg.getSelectedItem();

        // An off switch stores null rather than "0", which loadData reads back as off.
        res.diplomas = ooDiplomas.isOn()?"1":null;
        res.ptdohanyzas = ooDohanyzik.isOn()?"1":null;

        return res;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_profile_edit_4);
    }
}
