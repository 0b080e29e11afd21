/*
 * First step of the profile flow: it edits email, password, name, sex, birth date and county/city,
 * loading values from a RegisztracioRequestParameterek and writing them back with checks.
 * loadDefaultValues needs the views bound by init; it fills the county spinner, sets a default
 * birth date and starts LoadCityCounty, which looks up the location off the UI thread and then
 * preselects county and city. Counties are 0-based spinner positions but 1-based ids in regio, and
 * city names come from a bundled SQLite file queried by that id. countyId and cityId remember the
 * last seen positions, so itemChanged reloads cities only when the county really changed.
 */
package com.obbevex.randivonal;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obbevex.randijoy.R;
import com.obbevex.randivonal.Models.RegisztracioRequestParameterek;
import com.obbevex.randivonal.util.AssetDatabaseOpenHelper;
import com.obbevex.randivonal.util.LocationManagerCustom;
import com.obbevex.randivonal.views.OnOffView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class ProfileEdit1Activity extends ProfileEditBaseActivity 
{
	private TextView tvEmail;
	private TextView tvPassword;
	private TextView tvName;
	private EditText etEmail;
	private EditText etPassword;
	private EditText etName;
	private EditText etLocation;
	private ImageButton ibtnLocation;
	private OnOffView ooNemed;
	private DatePicker dpBirthDate;
	private Spinner spCounty;
	private Spinner spCity;
	/**
	 * City names for the selected county, rebuilt by refreshCity; null until the first refresh,
	 * which setCity checks for.
	 */
	private ArrayList<String> cityList=null;
	private String[] countyArray;
	private final static String DATABASE_NAME="telepulesek.sqlite";
	
	/**
	 * The value -1 differs from any valid position, so the first itemChanged call always counts as
	 * a change.
	 */
	private Integer countyId=-1, cityId=-1;
	
	@Override
	protected Class<? extends Activity> nextView()
	{
		return ProfileEdit2Activity.class;
	}

	@Override
	protected Class<? extends Activity> prevView()
	{
		return MainActivity.class;
	}

	@Override
	protected void loadDefaultValues()
	{
		countyArray=getResources().getStringArray(R.array.counties);
		
		ArrayAdapter<String> adCounty = new ArrayAdapter<String>(context,android.R.layout.simple_spinner_item,countyArray);
		adCounty.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spCounty.setAdapter(adCounty);
				
		ooNemed.setButtonsEnabled(isRegistration);
				
		Calendar c = Calendar.getInstance();
		// The default birth date is today's day and month, 16 years back.
		dpBirthDate.updateDate(c.get(Calendar.YEAR)-16, c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		
		// The lookup runs in the background; its onPostExecute fills etLocation and may preselect
		// county and city.
		new LoadCityCounty().execute();
	}

	/**
	 * Searches cityList for an exact name match and selects it, falling back to the first city.
	 * cityId is then synced to the selection so a later itemChanged does not treat it as a change;
	 * with no list loaded, only cityId is synced.
	 */
	public void setCity(String city)
	{
		if ((cityList!=null)&&(cityList.size()>0))
		{
			int i=0;	
			while ((i<cityList.size())&&(!cityList.get(i).equals(city)))
			{
				i++;
			}
			
			if (i<cityList.size())
				spCity.setSelection(i);
			else
				spCity.setSelection(0);
		}
		cityId=spCity.getSelectedItemPosition();
	}
	
	/**
	 * Same search as setCity, by county name in countyArray; an unknown name selects the first
	 * county.
	 */
	public void setCounty(String county)
	{
		if ((countyArray!=null)&&(countyArray.length>0))
		{
			int i=0;	
			while ((i<countyArray.length)&&(!countyArray[i].equals(county)))
			{
				i++;
			}
			if (i<countyArray.length)
				spCounty.setSelection(i);
			else
				spCounty.setSelection(0);			
		}
		countyId=spCounty.getSelectedItemPosition();
	}

	/**
	 * Takes a 1-based id, e.g. 3 selects position 2, and reloads cities at once instead of waiting
	 * for the spinner listener.
	 */
	public void setCountyId(Integer countyId)
	{
		this.countyId=countyId-1;
		spCounty.setSelection(this.countyId);
		refreshCity();
	}
	
	private void refreshCity()
	{
		AssetDatabaseOpenHelper dOpenHelper = new AssetDatabaseOpenHelper(context,DATABASE_NAME);
		SQLiteDatabase db=dOpenHelper.openDatabase();
		
		cityList = new ArrayList<String>();
		
		// Positions are shifted by one to match the 1-based regio ids; the third column of each
		// row is used as the city text.
		Cursor cursor = db.rawQuery("select * from telepules where regioId = ?", new String[]{String.valueOf(spCounty.getSelectedItemPosition()+1)});
    	if (cursor.moveToFirst()) 
    	{
    		do
    		{
    			cityList.add(cursor.getString(2));
    		} while (cursor.moveToNext());
    	}
    	cursor.close();
    	db.close();
    	
    	ArrayAdapter<String> adCity = new ArrayAdapter<String>(context,android.R.layout.simple_spinner_item,cityList);
		adCity.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// A new adapter resets the city selection, so callers read the position again afterwards.
		spCity.setAdapter(adCity);
	}
	
	@Override
	protected void loadData(RegisztracioRequestParameterek outData)
	{
		if (!TextUtils.isEmpty(outData.emil))
			etEmail.setText(outData.emil);
		
		if (!TextUtils.isEmpty(outData.kereszt))
			etName.setText(outData.kereszt);
		
		// "1" turns the toggle on; any other non-empty value turns it off.
		if (!TextUtils.isEmpty(outData.nem))
			ooNemed.setOn(outData.nem.equals("1"));
		
		if (!TextUtils.isEmpty(outData.datum))
		{
			try
			{
				SimpleDateFormat d=new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
				Calendar c = Calendar.getInstance();
				c.setTime(d.parse(outData.datum));
				dpBirthDate.updateDate(c.get(Calendar.YEAR),c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH));
			} catch (Exception e)
			{
				// A date that does not parse as yyyy-MM-dd leaves the picker at its default.
				e.printStackTrace();
			}
		}
	
		
		// County must come first: setCountyId loads that county's cities, and only then can
		// setCity find the city name.
		if (outData.regio!=null)
		{
			setCountyId(outData.regio);
			itemChanged();
			if (!TextUtils.isEmpty(outData.varos))
				setCity(outData.varos);
		}

	}

	@Override
	protected RegisztracioRequestParameterek collectData(RegisztracioRequestParameterek outData)
	{
		// outData is filled in place either way; res becomes null if any check fails, so callers
		// get null on invalid input.
		RegisztracioRequestParameterek res=outData;
		
		outData.emil = etEmail.getText().toString();
		
		String password=etPassword.getText().toString();
		// An empty password leaves pass null and pass2 unchanged, which only fails the check below
		// during registration.
		if ((password==null)||(password.equals("")))
			outData.pass=null;
		else
			outData.pass = outData.pass2 = password;
		
		outData.kereszt = etName.getText().toString();
		outData.nem = ooNemed.isOn() ? "1" : "2";
		
		// Date in yyyy-MM-dd form
		String m = String.valueOf(dpBirthDate.getMonth()+1);
		if (dpBirthDate.getMonth()<9)
			m="0"+m;
	
		String d = String.valueOf(dpBirthDate.getDayOfMonth());
		if (dpBirthDate.getDayOfMonth()<10)
			d="0"+d;
		
		outData.datum = String.valueOf(dpBirthDate.getYear())+"-"+m+"-"+d;
		// These come from Enums, which the location task refreshes.
		outData.gps_szelesseg = Enums.GPSLat;
		outData.gps_hosszusag = Enums.GPSLon;
		outData.regio = spCounty.getSelectedItemPosition() + 1;
		outData.varos = (String)spCity.getSelectedItem();
		
		if ((outData.emil==null)||(!Utils.isEmailValid(outData.emil)))
		{
			res=null;
			tvEmail.setTextColor(Color.RED);
		}
		
		// A password is required only when registering; editing can keep the old one.
		if ((isRegistration)&&((outData.pass==null)||(outData.pass.equals(""))))
		{
			res=null;
			tvPassword.setTextColor(Color.RED);
		}
		
		if ((outData.kereszt==null)||(outData.kereszt.equals("")))
		{
			res=null;
			tvName.setTextColor(Color.RED);
		}
		
		if (res==null)
			Toast.makeText(context, getString(R.string.hibasadatok), Toast.LENGTH_LONG).show();		
		
		return res;
	}

	@Override
	protected void setContentView()
	{
		setContentView(R.layout.activity_profile_edit_1);
	}

	/**
	 * Compares the current spinner positions with the stored ones. If the county changed, cities
	 * are reloaded and the city position is read again from the new adapter; both positions are
	 * then stored and true is returned.
	 */
	private boolean itemChanged()
	{
		int newCountyPos=spCounty.getSelectedItemPosition();
		int newCityPos=spCity.getSelectedItemPosition();
		boolean Res=false;
		
		if ((newCountyPos!=countyId)||(newCityPos!=cityId))
		{
			if (newCountyPos!=countyId)
			{
				refreshCity();
				newCityPos=spCity.getSelectedItemPosition();
			}
			countyId=newCountyPos;
			cityId=newCityPos;
			Res=true;
		}
		
		return Res;
	}
	
	@Override
	protected void init()	
	{
		etEmail=(EditText)findViewById(R.id.etEmail);
		etPassword=(EditText)findViewById(R.id.etPassword);
		etName=(EditText)findViewById(R.id.etName);
		ooNemed=(OnOffView)findViewById(R.id.ooNemed);
		dpBirthDate=(DatePicker)findViewById(R.id.dpBirthDate);
		etLocation=(EditText)findViewById(R.id.etLocation);
		ibtnLocation=(ImageButton)findViewById(R.id.ibtnLocation);
		spCounty=(Spinner)findViewById(R.id.spCounty);
		spCity=(Spinner)findViewById(R.id.spCity);
		
		tvEmail=(TextView)findViewById(R.id.tvEmail);
		tvPassword=(TextView)findViewById(R.id.tvPassword);
		tvName=(TextView)findViewById(R.id.tvName);
		
		// The button is shown only when no location was found; it shows a notice and retries the
		// lookup.
		ibtnLocation.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				Toast.makeText(context,context.getResources().getString(R.string.a_pozicio_nem_meghatarozhato),Toast.LENGTH_LONG).show();
				new LoadCityCounty().execute();
			}
		});
		
		spCounty.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				// Selecting a county reloads its cities through itemChanged.
				itemChanged();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0)
			{
			}			
		});
		
		if (isRegistration)
		{
			btnSave.setVisibility(View.GONE);
			btnNext.setVisibility(View.VISIBLE);
			tvTitle.setText(getResources().getString(R.string.Regisztracio1));
		} else
		{
			btnSave.setVisibility(View.VISIBLE);
			btnNext.setVisibility(View.GONE);
			tvTitle.setText(getResources().getString(R.string.Modositas));
		}
	}

	/**
	 * doInBackground refreshes the coordinates and detected city/county in Enums; onPostExecute
	 * then updates the UI on the main thread.
	 */
	private class LoadCityCounty extends AsyncTask<Bundle, Void, Bundle>
	{
		@Override
		protected Bundle doInBackground(Bundle... params)
		{
			LocationManagerCustom lm = new LocationManagerCustom(context);
			lm.refreshEnumLatLon();
			lm.refreshEnumCityCounty();
			
			return null;
		}

		@Override
		protected void onPostExecute(Bundle result)
		{
			String county="";
			// The county is shown only when CountyId is within 1..countyArray.length, e.g. 1 maps
			// to countyArray[0].
			if ((Enums.CountyId!=null)&&(Enums.CountyId>=1)&&(Enums.CountyId<=countyArray.length))
					county = countyArray[Enums.CountyId-1];
			
			String city="";
			if (Enums.City!=null)
				city = Enums.City;
			
			String locStr; 
			// The separator is added only when both parts are present, so one missing part shows
			// the other alone.
			if ((county.equals(""))||(city.equals("")))
				locStr = county + city;
			else
				locStr = county+", "+city;
			
			etLocation.setText(locStr);
			// An empty result hides the text field and shows the retry button instead.
			if (locStr.trim().equals(""))
			{
				etLocation.setVisibility(View.GONE);
				ibtnLocation.setVisibility(View.VISIBLE);
			}
			else
			{
				etLocation.setVisibility(View.VISIBLE);
				ibtnLocation.setVisibility(View.GONE);			
			}
			
			// When editing, the saved county name and city from the profile win over the detected
			// location; when registering, the detected county id and city are preselected.
			if (!isRegistration)
			{
				Log.d("Enums.userProfileData.regio",Enums.userProfileData.regio==null?"null":String.valueOf(Enums.userProfileData.regio));
				if (Enums.userProfileData.regio!=null)
				{
					setCounty(Enums.userProfileData.regio);
					itemChanged();				
					if ((Enums.userProfileData.varos!=null)&&(!Enums.userProfileData.varos.equals("")))
						setCity(Enums.userProfileData.varos);
				}
			} else
			{
				if ((Enums.CountyId!=null)&&(Enums.CountyId>=1)&&(Enums.City!=null))
				{
					setCountyId(Enums.CountyId);
					itemChanged();
					setCity(Enums.City);
				}
				
			}
		}
	}
}
