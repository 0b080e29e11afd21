/*
 * Shows the photos returned for the current session in a grid, lets the user select cells, and
 * sends either a primary-photo change or a deletion to the server before reloading the grid.
 * PhotosTask fetches a UserPhotos list and installs it as both the adapter's data and myPhotos.
 * Item clicks toggle positions in utils's list and set the two flags that gate the buttons.
 * SetProfilePicClick and the confirmed delete dialog edit myPhotos in place, serialize it with
 * getUserPhotosXML and post it through ModPicsTask, whose parsed reply starts another PhotosTask.
 * The upload picker dialog opens UploadPhotoActivity, and the grid reloads when it returns
 * RESULT_OK.
 */
package com.obbevex.randivonal;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obbevex.randijoy.R;
import com.obbevex.randivonal.Models.DafaultStringResponse;
import com.obbevex.randivonal.Models.DefaultRequest;
import com.obbevex.randivonal.Models.DefaultResponse;
import com.obbevex.randivonal.Models.UserPhotos;
import com.obbevex.randivonal.comm.NetErrorException;
import com.obbevex.randivonal.comm.XMLComm;

public class PhotoActivity extends GAActivity {

	private Context context;
	private PhotoAdapter adapter;
	/**
	 * Null until the first successful PhotosTask and replaced on every later one. The set-profile
	 * and delete paths edit it in place before serializing it.
	 */
	private UserPhotos myPhotos;
	private ImageButton btnDelPic,btnSetProfile;
	private static final int FINISH_RESULT    = 9;
	private static final int DIALOG_YES_NO_MESSAGE = 1;
	private static final int DIALOG_LIST = 3;
	private GridView gv;
	public static int selectedId;
	public Utils utils;
	/**
	 * True only when exactly one cell is selected; gates SetProfilePicClick.
	 */
	private boolean profileClick = false;
	/**
	 * True when at least one cell is selected; gates the delete confirmation.
	 */
	private boolean delClick = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_photo);
		context = this;
		// The fetch starts before utils is created. onPostExecute, and with it the adapter's
		// getView that reads utils, runs on the main thread only after onCreate returns, so utils
		// already exists by then.
		GetMyPhotos();
		utils = new Utils();
		btnDelPic = (ImageButton) findViewById(R.id.btnDelProfilePic);
		btnSetProfile = (ImageButton) findViewById(R.id.btnSetProfilePic);
		
		gv = (GridView) findViewById(R.id.gvPhotos);
    
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				
				ImageView imageView = (ImageView) v.findViewById(R.id.ivPhoto);
				
				// v.getId() is the cell's position, set in PhotoAdapter.getView, so the list holds
				// indices into getKepek(). BenneVan decides whether the position is removed with
				// PopInt or added with AddInt.
				if(!utils.BenneVan(v.getId())){
					utils.AddInt(v.getId());
				}
				
				else{
					utils.PopInt(v.getId());
				}
				
				// Redraws the grid so getView repaints cells with or without the selection
				// background.
				adapter.notifyDataSetChanged();
				// Example: a first click on cell 3 leaves one entry, so both flags become true. A
				// second click on cell 5 gives two entries, so profileClick turns false while
				// delClick stays true.
				if(utils.getList().size() == 1)
					profileClick = true;
				else
					profileClick = false;
				
				if(utils.getList().size() >= 1)
					delClick = true;
				else
					delClick = false;
				
			}
		});
		
		// táblázat címének beállítása
		TextView tvTitle = (TextView) findViewById(R.id.tvLista);
		// The title is only filled once profile data is loaded, as "kereszt, kor".
		if(Enums.userProfileData != null)
		tvTitle.setText(Enums.userProfileData.kereszt +", "+Enums.userProfileData.kor);
	}

	private void GetMyPhotos()
	{
		// Both flags are cleared on every reload, so the buttons need a new click in the grid
		// before they act.
		profileClick = false;
		delClick = false;
		new PhotosTask().execute();
	}
	public void SetProfilePicClick(View v)
	{
		if(profileClick)
		{
			if(utils.getList()== null || utils.getList().isEmpty()) return;
			/* Analytics */
			mGaTracker.sendEvent("Joy Randi","ButtonPress","SetProfilePic",null);
			
			// The first selected position indexes getKepek(), and that photo's GetId() is passed
			// to setElsodleges before the whole list is serialized.
			myPhotos.setElsodleges(myPhotos.getKepek().get(utils.getList().get(0)).GetId());
			Log.d("RandiSelIds",utils.getList().toString());
			Log.d("RandiSendXML",myPhotos.getUserPhotosXML());
			ModPicsTask myModPicsTask = new ModPicsTask();
			Bundle params = new Bundle();
			// The XML is copied into the Bundle here, so the ClearList call below does not change
			// what gets sent.
			params.putString("request", myPhotos.getUserPhotosXML());
			// The action value only decides which success toast ModPicsTask shows.
			params.putString("action", "mod");
			myModPicsTask.execute(params);
			
			utils.ClearList();
		}
		else Toast.makeText(context, getString(R.string.chooseonepic), Toast.LENGTH_SHORT).show();
	}
	public void DelProfilePicClick(View v)
	{
		// Deletion goes through the yes/no dialog, whose OK button calls DelPics.
		if(delClick)
			showDialog(DIALOG_YES_NO_MESSAGE);
			else Toast.makeText(context, getString(R.string.choosepic), Toast.LENGTH_SHORT).show();
	}
	
	private void DelPics()
	{
		// Each selected position marks its photo with setTorolt. For example, positions [0, 2]
		// mark the first and third photos, and all marked photos go out in one request.
		for(Integer id :utils.getList())
		{	
			myPhotos.setTorolt(myPhotos.getKepek().get(id).GetId());
		}
		Log.d("RandiDELIds",utils.getList().toString());
		Log.d("RandiSendXML",myPhotos.getUserPhotosXML());
		ModPicsTask myModPicsTask = new ModPicsTask();
		Bundle params = new Bundle();
		params.putString("request", myPhotos.getUserPhotosXML());
		params.putString("action", "del");
		myModPicsTask.execute(params);
		
		utils.ClearList();
		
		/* Analytics */
		mGaTracker.sendEvent("Joy Randi","ButtonPress","DelPics",null);
	}
	@Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        
        // showDialog keeps each dialog by id, so these builders run once per activity instance.
        switch(id) {
        	case DIALOG_LIST:
        		dialog = new AlertDialog.Builder(this)
            	.setTitle(R.string.select_dialog)
            	.setItems(R.array.select_dialog_items, new DialogInterface.OnClickListener() {
            	    public void onClick(DialogInterface dialog, int which) {
            	        /* User picked a photo source */
            	        switch(which) {
            	        	// Items 0 and 1 both open UploadPhotoActivity, with different Source
            	        	// extras. Both use FINISH_RESULT so onActivityResult can reload the
            	        	// grid.
            	        	case 0: 
            	        		Intent intent = new Intent(context, UploadPhotoActivity.class);
            	        		intent.putExtra("Source", "gallery");
            	                startActivityForResult(intent, FINISH_RESULT);
            	        		break;
            	        	case 1:
            	        		Intent intent2 = new Intent(context, UploadPhotoActivity.class);
            	        		intent2.putExtra("Source", "camera");
            	                startActivityForResult(intent2, FINISH_RESULT);
            	        		break;
            	        	}
            	        }
            	})
            	.create();
            	return dialog;
        	case DIALOG_YES_NO_MESSAGE:
                dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.alert_dialog_two_buttons_title)
                .setMessage(R.string.alert_dialog_confirm)
                .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        /* User clicked OK */
                    	DelPics();
                    }
                })
                .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        /* User clicked Cancel */
                        dismissDialog(DIALOG_YES_NO_MESSAGE);
                    }
                })
                .create();
                return dialog;
                default:
        		return null;
        }
    }
	
	/* Show the photo source picker */
	public void uploadPicClick(View v)
	{
		showDialog(DIALOG_LIST);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.photo, menu);
		return true;
	}
	
	private class PhotosTask extends AsyncTask  <Bundle, Void, UserPhotos>{
		private UserPhotos myData;
		private ProgressDialog dialog;
		protected UserPhotos GetSettingsData()
		{
			return myData;
		}

        @Override
		protected void onPreExecute() {
        	try{
        		// Failures while showing the progress dialog are swallowed so the fetch still
        		// runs.
        		dialog = new ProgressDialog(context);
        		dialog.show();
        	} catch (Exception e) {} 
		} 
		@Override
		protected UserPhotos doInBackground(Bundle... args) {
			
			// Builds the reg_fotok request from the device id and session values held in Enums.
			DefaultRequest myRequestData = new DefaultRequest("reg_fotok", Enums.android_id, Enums.randisession, null, null);
			XMLComm<UserPhotos> myComm = new XMLComm<UserPhotos>();
			UserPhotos myUserPhotos; 
			try {
				myUserPhotos = myComm.SendData(myRequestData, "https://api.dating.example/index.php", UserPhotos.class);
			} catch (NetErrorException e) {
				// A network failure becomes an empty UserPhotos carrying the interneterror text.
				// onPostExecute therefore always gets a non-null result and reports the failure
				// through getHiba().
				myUserPhotos = new UserPhotos();
				myUserPhotos.hiba = context.getString(R.string.interneterror);
			}
			return myUserPhotos;
		
		}
		protected void onPostExecute(UserPhotos result)
		{

			try{
        		dialog.dismiss();
        	} catch (Exception e) {} 		
			
			// When getHiba() is non-empty, it is shown as a toast and the current grid and
			// myPhotos are left unchanged.
			if (!TextUtils.isEmpty(result.getHiba())) { 
				Toast.makeText(context, result.getHiba(), Toast.LENGTH_SHORT).show();
			}
			else
			{
				gv = (GridView) findViewById(R.id.gvPhotos);
				// A new adapter is built for every successful load because PhotoAdapter fixes its
				// count in its constructor. myPhotos is set to the same object, so selected
				// positions index both alike.
				adapter = new PhotoAdapter(context, result);
				gv.setAdapter(adapter);
				myPhotos = result;
				adapter.notifyDataSetChanged();
			}
		} 
		
	}
	@Override
    protected void onActivityResult(int requestCode, int resCode, Intent data) {
        // Check which request we're responding to
        switch(requestCode) {
            case FINISH_RESULT:
                // Only a RESULT_OK return triggers a reload; any other result leaves the grid as
                // it is.
                if (resCode == RESULT_OK) GetMyPhotos();
                
                break;
                
           default:
        	   break;
        }
    }
	
	private class ModPicsTask extends AsyncTask  <Bundle, Void, Bundle>{
		private ProgressDialog progress;
		{
			// This instance initializer builds the dialog when the task is constructed, which
			// happens in the click handlers on the main thread.
			progress = new ProgressDialog(context);
		}
		@Override
		protected void onPreExecute() {
			progress.show();
		}
		@Override
		protected Bundle doInBackground(Bundle... args) {
			XMLComm<DafaultStringResponse> myComm = new XMLComm<DafaultStringResponse>();
			String response = null;
			try {
				// On NetErrorException the response stays null, and onPostExecute treats that as a
				// network failure.
				response = myComm.makeHttpRequest("https://api.dating.example/index.php", "", args[0].getString("request"));
			} catch (NetErrorException e) {	}
			Bundle responseBundle = new Bundle();
			responseBundle.putString("response", response);
			// The action is passed through so onPostExecute can pick the success message.
			responseBundle.putString("action", args[0].getString("action"));
			return responseBundle;
		}
		protected void onPostExecute(Bundle result)
		{
			try{
				progress.dismiss();
        	} catch (Exception e) {} 
			
			DefaultResponse myResponse = new DefaultResponse();
			
			// A null response shows the network-error toast and skips the reload, so myPhotos
			// keeps its local edits.
			if(result.getString("response") == null)
			{

				Toast.makeText(context, getString(R.string.networkerror)+ ": "+ myResponse.getHiba(), Toast.LENGTH_SHORT).show();
			}
			else
			{
				// A non-empty getHiba() after parsing is shown as an error. Otherwise action "mod"
				// gives the set-profile message and any other action gives the delete message.
				myResponse.loadFromXML(result.getString("response"));
				Log.d("modpicsResp",result.getString("response"));
				if (!TextUtils.isEmpty(myResponse.getHiba())) 
					Toast.makeText(context, getString(R.string.networkerror)+ ": "+ myResponse.getHiba(), Toast.LENGTH_SHORT).show();
				else
					if(result.getString("action").equals("mod"))
			        	Toast.makeText(context, getString(R.string.sikeresbeallitas), Toast.LENGTH_SHORT).show();
					else
						Toast.makeText(context, getString(R.string.sikerestorles), Toast.LENGTH_SHORT).show();
			
				// Any parsed reply, error or success, reloads the photos, replacing the locally
				// edited myPhotos with a fresh list.
				GetMyPhotos();
			}  
		}
	}
}
