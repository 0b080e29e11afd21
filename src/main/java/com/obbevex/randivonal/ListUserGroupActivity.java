/*
 * Shows a fixed group of members, passed in the intent extra "felhasznalok", using
 * ListImageAdapter in FelhasznaloCsoport mode; nothing is fetched or paged here.
 */
package com.obbevex.randivonal;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.obbevex.randijoy.R;
import com.obbevex.randivonal.Models.SearchReceiveFelhasznalo;

import java.util.ArrayList;

public class ListUserGroupActivity extends Activity{
	
	private ArrayList<SearchReceiveFelhasznalo> felhasznalok;
	private ListView lvUser;
	private ListImageAdapter listImageAdapter;
	private TextView tvTitle;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_listusergroup);
		
		tvTitle = (TextView)findViewById(R.id.tvTitle);

		// The caller must supply extras that hold an ArrayList under "felhasznalok".
		felhasznalok = (ArrayList<SearchReceiveFelhasznalo>) getIntent().getExtras().getSerializable("felhasznalok");

		// The title is the count followed by the talalat string, for example "3 " plus that text.
		tvTitle.setText(String.valueOf(felhasznalok.size()) + " " + getString(R.string.talalat));
		Log.d("ListUserGroup felhasznalok", String.valueOf(felhasznalok.size()));
		lvUser = (ListView)findViewById(R.id.lvUser);
		listImageAdapter = new ListImageAdapter(this, Enums.ListMode.FelhasznaloCsoport.getValue(), felhasznalok);
		lvUser.setAdapter(listImageAdapter);
		listImageAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // The back key finishes this activity before the event is passed on to super.
	    if (keyCode == KeyEvent.KEYCODE_BACK)
	    {
	    	this.finish();
	    }
	    
	    return super.onKeyDown(keyCode, event);
	}
	
	
}
