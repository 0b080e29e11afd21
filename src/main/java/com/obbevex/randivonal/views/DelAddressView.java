/*
 * Lets the user pick a county and a city from two spinners, or fill both from the device location
 * with a button. The county spinner shows a string-array resource. Each county change reloads the
 * city spinner from a bundled SQLite database, queried by the county position plus one. countyId
 * and cityId hold the last recorded zero-based spinner positions. itemChanged compares them with
 * the spinners to detect user changes, which clear the curPos flag. The button runs a background
 * lookup whose results, read from Enums, are pushed back into the spinners and set curPos.
 */
package com.obbevex.randivonal.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obbevex.randijoy.R;
import com.obbevex.randivonal.Enums;
import com.obbevex.randivonal.util.AssetDatabaseOpenHelper;
import com.obbevex.randivonal.util.LocationManagerCustom;

import java.util.ArrayList;

public class DelAddressView extends RelativeLayout implements BaseView, AdapterView.OnItemSelectedListener, View.OnClickListener {
    private static final String DATABASE_NAME = "telepulesek.sqlite";
    private Context context = null;
    protected TextView tvLabel;
    private Spinner spCounty, spCity;
    private ImageButton ibtnCurLocation;
    private String text = "";
    /**
     * Names of the current county's cities in the same order as the city spinner's items, so a
     * spinner position indexes it; null until refreshCity first runs.
     */
    private ArrayList<String> cityList = null;

    private String city = null;
    /**
     * Zero-based county spinner position last recorded by itemChanged or setCountyId; the initial
     * -1 makes the first selection count as a change, which loads the cities.
     */
    private Integer countyId = -1;
    /**
     * True while the selection came from the location lookup; any selection change that
     * itemChanged detects clears it.
     */
    private boolean curPos = false;

    /**
     * Zero-based position in cityList last recorded; -1 until the first sync.
     */
    private Integer cityId = -1;

    public DelAddressView(Context context) {
        super(context);
        initDelAddressView(context, null);
    }

    public DelAddressView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initDelAddressView(context, attrs);
    }

    public DelAddressView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initDelAddressView(context, attrs);
    }

    /**
     * The passed values are stored before initialisation, but initDelAddressView itself does not
     * read city, countyId or curPos.
     */
    public DelAddressView(final Context context, String city, Integer countyId, boolean curPos) {
        super(context);

        this.city = city;
        this.countyId = countyId;
        this.curPos = curPos;

        initDelAddressView(context, null);
    }

    protected void initDelAddressView(final Context context, final AttributeSet attrs) {
        ((Activity) getContext()).getLayoutInflater().inflate(R.layout.deladdress, this, true);
        this.context = context;

        tvLabel = (TextView) findViewById(R.id.tvLabel);

        // The label comes from index 0 of the OnOffView styleable, the same attribute the other
        // views use.
        if (attrs != null) {
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.OnOffView, 0, 0);
            try {
                setText(a.getString(0));
            } finally {
                a.recycle();
            }
        }

        ibtnCurLocation = (ImageButton) findViewById(R.id.ibtnCurLocation);
        spCounty = (Spinner) findViewById(R.id.spCounty);
        spCity = (Spinner) findViewById(R.id.spCity);

        spCounty.setOnItemSelectedListener(this);
        spCity.setOnItemSelectedListener(this);
        ibtnCurLocation.setOnClickListener(this);

        // Spinner position 0 is later queried as regioId 1, so the order of this array decides
        // which database rows each county shows.
        String[] countyArray = this.getResources().getStringArray(R.array.counties);

        ArrayAdapter<String> adCounty = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, countyArray);
        adCounty.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spCounty.setAdapter(adCounty);
    }

    private void refreshCity() {
        // open the bundled city database and list the cities of the selected county
        AssetDatabaseOpenHelper dbh = new AssetDatabaseOpenHelper(context, DATABASE_NAME);
        SQLiteDatabase city_db = dbh.openDatabase();
        cityList = new ArrayList<String>();

        // For example, county position 4 is queried as regioId "5"; column index 2 of each row is
        // taken as the city name, so the table's column order matters.
        Cursor cur = city_db.rawQuery("select * from telepules where regioId = ?", new String[] { String.valueOf(spCounty.getSelectedItemPosition() + 1) } );
        if (cur.moveToFirst()) {
            do {
                cityList.add(cur.getString(2));
            } while (cur.moveToNext());
        }
        // Cursor and database are both closed before the adapter is built, because the names are
        // already copied into cityList.
        cur.close();
        city_db.close();

        ArrayAdapter<String> adCity = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, cityList);
        adCity.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Setting a new adapter moves the city selection to the first item, or to no selection if
        // the list is empty.
        spCity.setAdapter(adCity);
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public void setText(final String text) {
        this.text = text;
        tvLabel.setText(text);
        invalidate();
        requestLayout();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Fires for both spinners; itemChanged returns true only when a position differs from the
        // recorded ones, so a user change drops curPos and switches the icon off, while selections
        // already recorded by setCountyId and setCity are ignored.
        if (itemChanged()) {
            curPos = false;
            ibtnCurLocation.setImageResource(R.drawable.searchfieldrightbuttontoplocationoff);
        }
    }

    @Override
    public void onClick(View v) {
        // v is not used, so setCurPos can call this with null to start a lookup.
        new LoadCityCounty().execute();
    }

    /**
     * Runs the location lookup off the UI thread and returns nothing; onPostExecute reads the
     * results from the static Enums.CountyId and Enums.City fields.
     */
    private class LoadCityCounty extends AsyncTask<Bundle, Void, Bundle> {
        @Override
        protected Bundle doInBackground(Bundle... args) {
            LocationManagerCustom lm = new LocationManagerCustom(context);
            lm.refreshEnumLatLon();
            lm.refreshEnumCityCounty();

            return null;
        }

        @Override
        protected void onPostExecute(Bundle result) {
            // CountyId is one-based, like getCountyId's result; a null or non-positive value
            // counts as a failed lookup and only a toast is shown.
            if (Enums.CountyId != null && Enums.CountyId > 0) {
                setCountyId(Enums.CountyId);
                // Each itemChanged call records the new positions, so selection callbacks that
                // arrive later find no difference and leave curPos true.
                itemChanged();

                setCity(Enums.City);
                curPos = true;
                ibtnCurLocation.setImageResource(R.drawable.searchfieldrightbuttontoplocationon);
                itemChanged();
            } else {
                Toast.makeText(context, context.getResources().getString(R.string.a_pozicio_nem_meghatarozhato), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * A county change first reloads the cities and then takes the city position from the new list.
     * Example: countyId 2 and the spinner at 3 calls refreshCity, stores 3 and the new city
     * position, and returns true.
     */
    private boolean itemChanged() {
        int newCountyPos = spCounty.getSelectedItemPosition();
        int newCityPos = spCity.getSelectedItemPosition();
        boolean res = false;

        if (newCountyPos != countyId || newCityPos != cityId) {
            if (newCountyPos != countyId) {
                refreshCity();
                newCityPos = spCity.getSelectedItemPosition();
            }

            countyId = newCountyPos;
            cityId = newCityPos;
            res = true;
        }

        return res;
    }

    /**
     * @return the city
     */
    public String getCity() {
        // Needs refreshCity to have run and cityId to be a valid index, that is, a selected county
        // with at least one city.
        return cityList.get(cityId);
    }

    /**
     * @param city
     *            the city to set
     */
    public void setCity(final String city) {
        // Linear exact-match search: for ["A","B","C"], "B" selects 1, while "Z" runs i to 3 and
        // falls back to 0. With a null or empty list the spinner is left unchanged.
        if (cityList != null && cityList.size() > 0) {
            int i = 0;
            for (; i < cityList.size(); i++) {
                if (cityList.get(i).equals(city)) {
                    break;
                }
            }
            if (i < cityList.size()) {
                spCity.setSelection(i);
            } else {
                spCity.setSelection(0);
            }
        }
        this.city = city;
        // Records the resulting position so that the next itemChanged call does not treat this
        // selection as a user change.
        cityId = spCity.getSelectedItemPosition();
    }

    /**
     * @return the countyId
     */
    public Integer getCountyId() {
        // Turns the zero-based position into the one-based id used as regioId; position 0 returns
        // 1.
        return countyId + 1;
    }

    /**
     * @param countyId
     *            the countyId to set
     */
    public void setCountyId(final Integer countyId) {
        // Expects a one-based id: 5 selects position 4 and reloads the cities at once, rather than
        // waiting for the selection callback.
        this.countyId = countyId - 1;
        spCounty.setSelection(this.countyId);
        refreshCity();
    }

    /**
     * @return the curPos
     */
    public boolean isCurPos() {
        return curPos;
    }

    /**
     * @param curPos
     *            the curPos to set
     */
    public void setCurPos(final boolean curPos) {
        this.curPos = curPos;
        // True starts a location lookup, and the icon turns on only if that lookup succeeds; false
        // just resets the icon and leaves the spinners alone.
        if (curPos) {
            onClick(null);
        } else {
            ibtnCurLocation.setImageResource(R.drawable.searchfieldrightbuttontoplocationoff);
        }
    }
}
