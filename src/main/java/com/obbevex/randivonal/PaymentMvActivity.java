/*
 * Takes an area code from a spinner and a seven-digit local number, submits them as a payment and
 * then polls the server until the payment is settled. showStep draws two steps: the number entry,
 * then a waiting view shown while PaymentTask sends two PaymentRequest calls. After a reply with
 * getSiker() equal to 1, requestNewUpdate schedules CheckLastMvCall on the main-thread handler
 * every CHECKING_INTERVAL. Polling continues until a reply carries a success value or error text,
 * and that reply opens MvPaymentResult with the original extras plus the outcome. onPause stops
 * polling, and onResume restarts it.
 */
package com.obbevex.randivonal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obbevex.randijoy.R;
import com.obbevex.randivonal.Models.CsomagData;
import com.obbevex.randivonal.Models.DefaultRequest;
import com.obbevex.randivonal.Models.LastMvStateRequest;
import com.obbevex.randivonal.Models.LastMvStateResponse;
import com.obbevex.randivonal.Models.PaymentData;
import com.obbevex.randivonal.Models.PaymentRequest;
import com.obbevex.randivonal.comm.NetErrorException;
import com.obbevex.randivonal.comm.XMLComm;

public class PaymentMvActivity extends GAActivity implements AdapterView.OnItemSelectedListener {
    protected static final String TAG = PaymentMvActivity.class.getName();

    /**
     * Delay before each state poll, in milliseconds, so 10 seconds.
     */
    private final int CHECKING_INTERVAL = 10000;

    private enum Step {FIRST, SECOND};
    private EditText etPhoneNumber;
    private CsomagData selectedPackage;
    private String selectedType;
    private int selectedTypeId;
    private int expiry;
    private String[] areaCodes;
    private TextView step1Number;
    private TextView step2Number;
    private TextView step2Information1;
    private TextView step2Information2;
    private TextView step2Information3;
    private View step1TitleBox;
    private View step2Progress;
    private View phoneNumberInputBox;
    private View btnProceed;
    /**
     * Kept so CheckLastMvCall can add the outcome keys to this same bundle and forward the package
     * extras with them to MvPaymentResult.
     */
    private Bundle extras;

    private Spinner spAreaCode;
    /**
     * Stays null until the spinner reports a selection, and startTransaction refuses to submit
     * while it is empty.
     */
    private String selectedAreaCode;

    private boolean isTextModifiable = true;
    /**
     * Set once the payment request succeeds and never cleared here, so every later onResume
     * restarts polling.
     */
    private boolean isPurchaseQueryRequired = false;
    /**
     * Created with the activity on the main thread, so each posted poll runs there and may start
     * an AsyncTask.
     */
    private final Handler handler = new Handler();
    /**
     * Latest poll task, kept so onPause can cancel it.
     */
    private CheckLastMvCall checkLastMvCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_payment_mv);

        extras = getIntent().getExtras();
        if ((extras != null) && extras.containsKey("selectedType")) {
            selectedType = extras.getString("selectedType");
            ((TextView) findViewById(R.id.tvPackageName)).setText(selectedType);
        }
        if ((extras != null) && extras.containsKey("selectedTypeId")) {
            selectedTypeId = extras.getInt("selectedTypeId");
        }
        if ((extras != null) && extras.containsKey("expiry")) {
            expiry = extras.getInt("expiry");
        }
        if ((extras != null) && extras.containsKey("selectedPackage")) {
            selectedPackage = (CsomagData) extras.getSerializable("selectedPackage");
        }

        areaCodes = getResources().getStringArray(R.array.mv_area_codes);
        spAreaCode = (Spinner) findViewById(R.id.spAreaCode);
        spAreaCode.setOnItemSelectedListener(this);

        step1TitleBox = findViewById(R.id.step_1_title_box);
        phoneNumberInputBox = findViewById(R.id.phone_number_input_box);
        btnProceed = findViewById(R.id.proceed);
        step1Number = (TextView) findViewById(R.id.step_1_number);
        step2Number = (TextView) findViewById(R.id.step_2_number);
        step2Information1 = (TextView) findViewById(R.id.mv_information_1);
        step2Information2 = (TextView) findViewById(R.id.mv_information_2);
        step2Information3 = (TextView) findViewById(R.id.mv_information_3);
        step2Progress = findViewById(R.id.mv_information_progressbar);

        TextView tvSelectedPeriod = (TextView) findViewById(R.id.tvSelectedPeriod);
        // Shows the period twice, the second value being the first times 30: a getLejarat() of 6
        // shows 6 with the honap string and 180 with the nap string. selectedPackage must be
        // present in the extras.
        tvSelectedPeriod.setText(selectedPackage.getLejarat() + " " + getString(R.string.honap) + " ("
                + selectedPackage.getLejarat() * 30 + " " + getString(R.string.nap) + ")");

        etPhoneNumber = (EditText) findViewById(R.id.etMvPhone);
        etPhoneNumber.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Only strips plus signs, brackets, dashes and spaces and writes the bare digits back,
            // e.g. (12) 345-67 becomes 1234567. The flag makes the nested callback caused by
            // replace re-arm itself instead of rewriting the text again.
            public void afterTextChanged(Editable text) {
                if (isTextModifiable) {
                    isTextModifiable = false;

                    String mms_szam = text.toString();
                    mms_szam = mms_szam.replaceAll("\\+", "");
                    mms_szam = mms_szam.replaceAll("\\(", "");
                    mms_szam = mms_szam.replaceAll("\\)", "");
                    mms_szam = mms_szam.replaceAll("\\-", "");
                    mms_szam = mms_szam.replaceAll(" ", "");

                    text.replace(0, text.length(), mms_szam);
                } else {
                    isTextModifiable = true;
                }
            }
        });

        showStep(Step.FIRST);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes polling only after a payment was submitted, and the first poll still waits the
        // full interval.
        if (isPurchaseQueryRequired) {
            requestNewUpdate();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Polling stops while the screen is away; onResume schedules it again.
        handler.removeCallbacksAndMessages(null);
        if (checkLastMvCall != null) {
            // cancel(false) lets a running request finish, but a cancelled AsyncTask does not
            // deliver onPostExecute. So no result screen and no new poll come from it.
            checkLastMvCall.cancel(false);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // The spinner position indexes R.array.mv_area_codes directly, so the spinner entries must
        // be in the same order as that array.
        selectedAreaCode = areaCodes[pos];
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {

    }

    /**
     * Cuts src into pieces of len characters with a shorter last piece, e.g. abcdefg with 3 gives
     * abc, def, g.
     */
    public static String[] split(String src, int len) {
        String[] result = new String[(int) Math.ceil((double) src.length() / (double) len)];
        for (int i = 0; i < result.length; i++)
            result[i] = src.substring(i * len, Math.min(src.length(), (i + 1) * len));
        return result;
    }

    //region startTransaction
    public void startTransaction(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etPhoneNumber.getWindowToken(), 0);

        // The area code is checked before the number. A missing area code gives a toast, while a
        // bad number sets an error on the field.
        if (TextUtils.isEmpty(selectedAreaCode)) {
            Toast.makeText(PaymentMvActivity.this, getString(R.string.mv_error_missing_area_code), Toast.LENGTH_SHORT).show();
        } else {
            String phoneNumber = etPhoneNumber.getText().toString();
            if (TextUtils.isEmpty(phoneNumber)) {
                etPhoneNumber.setError(getString(R.string.mv_error_not_valid_number_format));
            } else {
                phoneNumber = phoneNumber.replaceAll("\\+", "");
                phoneNumber = phoneNumber.replaceAll("\\(", "");
                phoneNumber = phoneNumber.replaceAll("\\)", "");
                phoneNumber = phoneNumber.replaceAll("\\-", "");
                phoneNumber = phoneNumber.replaceAll(" ", "");
                // Only exactly seven digits after stripping are accepted. The area code and the
                // number go to PaymentTask as two separate parameters.
                if (phoneNumber.length() == 7) {
                    etPhoneNumber.setError(null);
                    try {
                        new PaymentTask().execute(selectedAreaCode, phoneNumber);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        etPhoneNumber.setError(getString(R.string.mv_error_not_valid_number_format));
                    }
                } else {
                    etPhoneNumber.setError(getString(R.string.mv_error_not_valid_number_format));
                }
            }
        }
    }
    //endregion

    //region showStep
    private void showStep(Step s) {
        // Every control is set for both steps, so the screen can also move back from SECOND to
        // FIRST. The step 1 box is enabled, and the input and button are shown, only in FIRST. The
        // progress bar shows only in SECOND, and the two info texts turn from gray to black in
        // SECOND.
        step1Number.setBackgroundResource(s == Step.FIRST ? R.drawable.bg_step_number_selected : R.drawable.bg_step_number);
        step2Number.setBackgroundResource(s == Step.FIRST ? R.drawable.bg_step_number : R.drawable.bg_step_number_selected);
        Utils.setEnabledWithAlpha(step1TitleBox, s == Step.FIRST);
        phoneNumberInputBox.setVisibility(s == Step.FIRST ? View.VISIBLE : View.GONE);
        btnProceed.setVisibility(s == Step.FIRST ? View.VISIBLE : View.GONE);
        step2Information1.setVisibility(s == Step.FIRST ? View.VISIBLE : View.GONE);
        step2Information2.setTextColor(s == Step.FIRST ? Color.parseColor("#808080") : Color.BLACK);
        step2Information3.setTextColor(s == Step.FIRST ? Color.parseColor("#808080") : Color.BLACK);
        step2Progress.setVisibility(s == Step.FIRST ? View.GONE : View.VISIBLE);
    }
    //endregion

    //region startMVStateQuery
    private void startMVStateQuery() {
        requestNewUpdate();
    }
    //endregion

    //region requestNewUpdate
    private void requestNewUpdate() {
        // poll the payment state again after the checking interval
        handler.removeCallbacksAndMessages(null);
        // Each run builds a new CheckLastMvCall because an AsyncTask instance can execute only
        // once. Removing pending callbacks first keeps at most one poll queued.
        handler.postDelayed(new Runnable() {
            public void run() {
                checkLastMvCall = new CheckLastMvCall();
                checkLastMvCall.execute();
            }
        }, CHECKING_INTERVAL);
    }
    //endregion

    //region PaymentTask
    private class PaymentTask extends AsyncTask<String, Void, PaymentData> {

        private DefaultRequest myData;

        protected void onPreExecute() {
            // The waiting view is shown before the requests start, and onPostExecute returns to
            // the first step on failure.
            showStep(Step.SECOND);
        }

        protected PaymentData doInBackground(String... params) {
            PaymentData paymentData;
            try {
                // params[0] is the area code and params[1] the local number, placed in the last
                // two request slots. The first reply is replaced by the second, so only the second
                // decides the outcome.
                myData = new PaymentRequest("szo_2007eloa", Enums.android_id, Enums.randisession, null, null, null, selectedTypeId, expiry, null, params[0], params[1]);
                XMLComm<PaymentData> myComm1 = new XMLComm<PaymentData>();
                paymentData = myComm1.SendData(myData, "https://payments.example/index.php", PaymentData.class);

                // The second request names the mv method, with the same area code and number and
                // no package fields.
                myData = new PaymentRequest("szo_2007elob", Enums.android_id, Enums.randisession, null, null, "mv", null, null, null, params[0], params[1]);
                XMLComm<PaymentData> myComm = new XMLComm<PaymentData>();
                paymentData = myComm.SendData(myData, "https://payments.example/index.php", PaymentData.class);
            } catch (NetErrorException ex) {
                ex.printStackTrace();
                paymentData = new PaymentData();
            }
            return paymentData;
        }

        protected void onPostExecute(PaymentData result) {
            if ((result != null) && (result.getSiker() != null) && (result.getSiker() == 1)) {
                // From here the state is polled until it is settled, including after the screen is
                // paused and resumed.
                isPurchaseQueryRequired = true;
                startMVStateQuery();
            } else {
                // Failure shows the server's getHiba() text if it is non-empty, otherwise the
                // generic internet error, and then returns to number entry.
                if (!TextUtils.isEmpty(result.getHiba())) {
                    Toast.makeText(PaymentMvActivity.this, result.getHiba(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(PaymentMvActivity.this, getString(R.string.interneterror), Toast.LENGTH_SHORT).show();
                }
                showStep(Step.FIRST);
            }
        }
    }
    //endregion

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result of the launched screen is passed up to this activity's caller regardless of
        // request code, and the screen closes.
        super.onActivityResult(requestCode, resultCode, data);
        setResult(resultCode);
        finish();
    }

    //region CheckLastMvCall
    private class CheckLastMvCall extends AsyncTask<Bundle, Void, LastMvStateResponse> {
        /**
         * The Bundle parameters are not read, and execute is called with none. A network error
         * becomes null, which onPostExecute treats as not settled yet.
         */
        protected LastMvStateResponse doInBackground(Bundle... extras) {
            LastMvStateResponse response;
            LastMvStateRequest request = new LastMvStateRequest("szo_mvhiba", Enums.android_id, Enums.randisession);
            XMLComm<LastMvStateResponse> myComm = new XMLComm<LastMvStateResponse>();
            try {
                response = myComm.SendData(request, "https://payments.example/index.php", LastMvStateResponse.class);
            } catch (NetErrorException ex) {
                response = null;
            }
            return response;
        }

        /**
         * A non-null getSiker() settles the payment: 1 stores mvPaymentResult true, and any other
         * value stores false plus mv_error when getHiba() is non-empty. With no success value, a
         * non-null getHiba() settles it without mvPaymentResult. Otherwise, or on a null reply,
         * another poll is scheduled. E.g. getSiker() 0 with getHiba() X puts false and X.
         */
        protected void onPostExecute(LastMvStateResponse result) {
            Intent mvPaymentResultIntent = new Intent(PaymentMvActivity.this, MvPaymentResult.class);
            if (result != null) {
                if (result.getSiker() != null) {
                    if (result.getSiker() == 1) {
                        extras.putBoolean("mvPaymentResult", true);
                    } else {
                        extras.putBoolean("mvPaymentResult", false);
                        if (!TextUtils.isEmpty(result.getHiba())) {
                            extras.putString("mv_error", result.getHiba());
                        }
                    }
                    mvPaymentResultIntent.putExtras(extras);
                    // Request code 9. onActivityResult passes the returned result code on and
                    // closes this screen.
                    startActivityForResult(mvPaymentResultIntent, 9);
                } else if (result.getHiba() != null) {
                    // An empty getHiba() string still opens the result screen, only without an
                    // mv_error key.
                    if (!TextUtils.isEmpty(result.getHiba())) {
                        extras.putString("mv_error", result.getHiba());
                    }
                    mvPaymentResultIntent.putExtras(extras);
                    startActivityForResult(mvPaymentResultIntent, 9);
                } else {
                    requestNewUpdate();
                }
            } else {
                requestNewUpdate();
            }
        }
    }
    //endregion
}
