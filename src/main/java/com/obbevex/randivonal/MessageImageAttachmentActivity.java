/*
 * Shows the user's photos in a grid, lets them pick one and then return it as a message
 * attachment, make it the primary photo, switch its privacy, delete it, or upload a new one from
 * the gallery or camera. onCreate reads the attachment flag and starts GetImagesAsyncTask. That
 * task loads the whole UserPhotos set into currentUserPhotos and hands its photo list to the grid
 * adapter. The primary, privacy and delete actions all change currentUserPhotos and serialize the
 * whole set to XML. ModPicsTask posts that XML, shows a result toast and reloads the grid with a
 * new GetImagesAsyncTask. These actions therefore do nothing until the first load has filled
 * currentUserPhotos.
 */
package com.obbevex.randivonal;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.obbevex.randijoy.R;
import com.obbevex.randivonal.Models.DafaultStringResponse;
import com.obbevex.randivonal.Models.DefaultRequest;
import com.obbevex.randivonal.Models.DefaultResponse;
import com.obbevex.randivonal.Models.UserPhotos;
import com.obbevex.randivonal.Models.UserPhotosData;
import com.obbevex.randivonal.adapter.AttachmentImageGridAdapter;
import com.obbevex.randivonal.comm.NetErrorException;
import com.obbevex.randivonal.comm.XMLComm;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MessageImageAttachmentActivity extends GAActivity {
	
	/**
	 * Request code for UploadPhotoActivity; onActivityResult reloads the grid only for this code.
	 */
	private static final int FINISH_RESULT = 9;	
	/**
	 * Ids for showDialog; onCreateDialog builds a dialog only for these three values and returns
	 * null for any other.
	 */
	private static final int DIALOG_LIST = 3;
	private static final int DIALOG_CHANGE_PRIVACY = 2;
	private static final int DIALOG_DELETE = 1;
	/**
	 * When this extra is absent, isAttachAllowed stays false, so the attach button is never
	 * enabled and the header shows R.string.fotok instead of R.string.photo_attachment.
	 */
	public static final String IS_ATTACHMENT_ALLOWED = "isAttachmentAllowed";
	private View primaryButton;
	private TextView privacyButton, header;
	private View deleteButton;
	private View attachButton;
	private AttachmentImageGridAdapter attachmentImageGridAdapter;
	private boolean isAttachAllowed = false;
	/**
	 * Null until the first successful load; written on the background thread by GetImagesAsyncTask
	 * and then changed in place by the action methods before each upload.
	 */
	private UserPhotos currentUserPhotos;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_message_attachment);
		Bundle b = this.getIntent().getExtras();
		if(b != null && b.containsKey(IS_ATTACHMENT_ALLOWED)){
			isAttachAllowed = b.getBoolean(IS_ATTACHMENT_ALLOWED);
		}
		header = (TextView)findViewById(R.id.header);
		attachButton = findViewById(R.id.attach_button);
		deleteButton = findViewById(R.id.delete_button);
		privacyButton = (TextView)findViewById(R.id.privacy_button);
		primaryButton = findViewById(R.id.primary_button);
		header.setText(getString(isAttachAllowed ? R.string.photo_attachment : R.string.fotok));
		GridView imagesGrid = (GridView) MessageImageAttachmentActivity.this.findViewById(R.id.attachment_grid);
		// Starts with no images; the list arrives later in GetImagesAsyncTask.onPostExecute.
		attachmentImageGridAdapter = new AttachmentImageGridAdapter(null);
		imagesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				attachmentImageGridAdapter.setSelectedPhoto(position);
				// Selecting a photo enables delete and primary, but attach only when the caller
				// allowed attachments.
				attachButton.setEnabled(isAttachAllowed);
				deleteButton.setEnabled(true);
				primaryButton.setEnabled(true);
				// The button offers the opposite of the current state: getPublikus() == 1 shows
				// the private_photo text with a closed lock, and any other value shows
				// public_photo with an open lock.
				setPrivacyButton(attachmentImageGridAdapter.getSelectedPhoto().getPublikus() == 1);
			}
			
			private void setPrivacyButton(boolean isPublic){
				privacyButton.setText(getString(isPublic ? R.string.private_photo : R.string.public_photo));
				int resourceId = isPublic ? R.drawable.ic_lock_close: R.drawable.ic_lock_open;
				privacyButton.setCompoundDrawablesWithIntrinsicBounds( resourceId, 0, 0, 0);
			}
		});
		imagesGrid.setAdapter(attachmentImageGridAdapter);
		new GetImagesAsyncTask().execute();
	}
	
	/**
	 * Does nothing when no photo is selected. A photo whose getAktiv() is null or 0 is refused
	 * with a toast. Otherwise the photo goes back under "attachment" with result code 1234 and the
	 * activity closes.
	 */
	public void attachSelectedImage(View v){
		if(attachmentImageGridAdapter != null && attachmentImageGridAdapter.getSelectedPhoto() != null){
			if (attachmentImageGridAdapter.getSelectedPhoto().getAktiv() == null || attachmentImageGridAdapter.getSelectedPhoto().getAktiv() == 0) {
				Toast.makeText(this, R.string.error_photo_not_allowed, Toast.LENGTH_SHORT).show();
			}
			else {
				Intent resultIntent = new Intent();
				resultIntent.putExtra("attachment", attachmentImageGridAdapter.getSelectedPhoto());
				setResult(1234, resultIntent);
				finish();
			}
		}

	}
	
	/**
	 * The trailing else belongs to the selection check, so the "choose one" toast appears only
	 * once photos are loaded. Before loading, and for a selected photo with a null id, the click
	 * does nothing.
	 */
	public void setAsPrimaryPhoto(View v){
		if (currentUserPhotos != null)
			if(attachmentImageGridAdapter.getSelectedPhoto() != null){
				if(attachmentImageGridAdapter.getSelectedPhoto().GetId() != null){
					if (attachmentImageGridAdapter.getSelectedPhoto().getAktiv() == null || attachmentImageGridAdapter.getSelectedPhoto().getAktiv() == 0) {
						Toast.makeText(this, getString(R.string.error_photo_not_allowed), Toast.LENGTH_LONG).show();
					}
					else {
						mGaTracker.sendEvent("Joy Randi", "ButtonPress", "SetProfilePic", null);
						// Marks the selected id through setElsodleges on the shared set; the whole
						// set is then sent with action "mod".
						currentUserPhotos.setElsodleges(attachmentImageGridAdapter.getSelectedPhoto().GetId());
						ModPicsTask myModPicsTask = new ModPicsTask();
						Bundle b = new Bundle();
						b.putString("request", currentUserPhotos.getUserPhotosXML());
						b.putString("action", "mod");
						myModPicsTask.execute(b);
					}
				}
			} else Toast.makeText(this, getString(R.string.chooseonepic), Toast.LENGTH_SHORT).show();

	}
	
	/**
	 * Only opens a confirmation. The change itself runs in changeSelectedPhotoPrivacy from the
	 * dialog's OK button, and the else binds as in setAsPrimaryPhoto.
	 */
	public void changePhotoPrivacy(View v){
		if(currentUserPhotos != null)
		if(attachmentImageGridAdapter.getSelectedPhoto() != null){
			showDialog(DIALOG_CHANGE_PRIVACY);
		} else Toast.makeText(this, getString(R.string.chooseonepic), Toast.LENGTH_SHORT).show();
	}
	
	public void deletePhoto(View v){
		if (currentUserPhotos != null) 
			if(attachmentImageGridAdapter.getSelectedPhoto() != null){
				showDialog(DIALOG_DELETE);
				}else Toast.makeText(this, getString(R.string.chooseonepic), Toast.LENGTH_SHORT).show();
	}
	
	private void changeSelectedPhotoPrivacy(){
		// Flags the selected id on the shared set and uploads the full XML with action "mod", so
		// ModPicsTask shows the settings-saved toast.
		currentUserPhotos.setPrivateOrPublic(attachmentImageGridAdapter.getSelectedPhoto().GetId());
		ModPicsTask myModPicsTask = new ModPicsTask();
		Bundle b = new Bundle();
		b.putString("request", currentUserPhotos.getUserPhotosXML());
		b.putString("action", "mod");
		myModPicsTask.execute(b);
		mGaTracker.sendEvent("Joy Randi", "ButtonPress", "ModifyPicturePrivacy", null);
	}
	
	private void deleteSelectedPhoto(){
		// Returns without a request when nothing is selected or the photo has no id.
		if(attachmentImageGridAdapter.getSelectedPhoto() == null || attachmentImageGridAdapter.getSelectedPhoto().GetId() == null){return;}
		currentUserPhotos.setTorolt(attachmentImageGridAdapter.getSelectedPhoto().GetId());
		ModPicsTask myModPicsTask = new ModPicsTask();
		Bundle b = new Bundle();
		b.putString("request", currentUserPhotos.getUserPhotosXML());
		// "del" routes ModPicsTask to the deletion toast; any action other than "mod" is treated
		// as a delete there.
		b.putString("action", "del");
		myModPicsTask.execute(b);
		ImageLoader imageLoader = ImageLoader.getInstance();
		// Both ImageLoader caches are emptied, so the reloaded grid fetches its images again
		// instead of showing cached copies.
		imageLoader.clearDiscCache();		
		imageLoader.clearMemoryCache();
		mGaTracker.sendEvent("Joy Randi", "ButtonPress", "DelPics", null);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_DELETE:
			dialog = new AlertDialog.Builder(MessageImageAttachmentActivity.this)
					.setTitle(R.string.alert_dialog_two_buttons_title)
					.setMessage(R.string.alert_dialog_confirm)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

									deleteSelectedPhoto();

								}
							})
					.setNegativeButton(R.string.alert_dialog_cancel,
							new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dismissDialog(DIALOG_DELETE);
						}
					}).create();
			break;
		case DIALOG_CHANGE_PRIVACY:
			dialog = new AlertDialog.Builder(MessageImageAttachmentActivity.this)
			.setTitle(R.string.alert_dialog_two_buttons_title)
			.setMessage(R.string.alert_dialog_confirm_privacy)
			.setPositiveButton(R.string.alert_dialog_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {

							changeSelectedPhotoPrivacy();

						}
					})
			.setNegativeButton(R.string.alert_dialog_cancel,
					new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog,
						int whichButton) {
					dismissDialog(DIALOG_CHANGE_PRIVACY);
				}
			}).create();
			break;
			case DIALOG_LIST:
                dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.select_dialog)
                    .setItems(R.array.select_dialog_items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        	// Item 0 opens UploadPhotoActivity with Source "gallery" and item 1
                        	// with "camera". Both use FINISH_RESULT so a successful upload reloads
                        	// the grid.
                        	switch (which) {
							case 0:
							{
								Intent i = new Intent(MessageImageAttachmentActivity.this, UploadPhotoActivity.class);
								i.putExtra("Source", "gallery");
								startActivityForResult(i, FINISH_RESULT);
								return;									
							}

							case 1:
							{
								Intent i = new Intent(MessageImageAttachmentActivity.this, UploadPhotoActivity.class);
								i.putExtra("Source", "camera");
								startActivityForResult(i, FINISH_RESULT);
								return;									
							}
							}
                        	
                        }
                    })
                    .create();
		}
		return dialog;
		} 
			
	public void uploadPicClick(View v){
		showDialog(DIALOG_LIST);		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resCode, Intent data) {
		switch (requestCode) {
		case FINISH_RESULT:
			// Results other than RESULT_OK leave the grid as it is.
			if(resCode == RESULT_OK) new GetImagesAsyncTask().execute();
			break;
	}
	}	
	
	/**
	 * Ignores its Bundle parameters. It returns null on a failed request and a list, possibly
	 * empty, on success.
	 */
	private class GetImagesAsyncTask extends AsyncTask<Bundle, Void, List<UserPhotosData>> {

		private ProgressDialog dialog;

		public GetImagesAsyncTask() {
		}


		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(MessageImageAttachmentActivity.this);
			dialog.show();
		}

		@Override
		protected List<UserPhotosData> doInBackground(Bundle... b) {
			// Asks for "reg_fotok" with the device id and session held in Enums.
			DefaultRequest myRequestData = new DefaultRequest("reg_fotok",
					Enums.android_id, Enums.randisession, null, null);
			final XMLComm<UserPhotos> myComm = new XMLComm<UserPhotos>();
			try {			
				currentUserPhotos = myComm.SendData(myRequestData,
						"https://service.example/app_index.php", UserPhotos.class);
			} catch (Exception e) {
				// on failure the previously loaded photos are kept
				return null;
			}
			// Keeps failure and "no photos" apart: an exception returns null, which shows the
			// internet error toast, while a response without getKepek() returns an empty list that
			// clears the grid.
			return (currentUserPhotos!= null && currentUserPhotos.getKepek() != null) ? currentUserPhotos.getKepek() : new ArrayList<UserPhotosData>();
		}

		@Override
		protected void onPostExecute(final List<UserPhotosData> result) {
			try {
				// Dismissal is guarded because the activity's window may already be gone when the
				// task ends.
				dialog.dismiss();
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
			if (result == null)
				Toast.makeText(getApplicationContext(), getString(R.string.interneterror),
						Toast.LENGTH_SHORT).show();
			else {
				attachmentImageGridAdapter.setImages(result);
			}

		}

	}
	
	/**
	 * Expects one Bundle holding "request" XML and "action" ("mod" or "del"). It returns both the
	 * action and the raw response, which stays null when makeHttpRequest throws NetErrorException.
	 */
	private class ModPicsTask extends AsyncTask<Bundle, Void, Bundle> {

		private ProgressDialog progressDialog = new ProgressDialog(
				MessageImageAttachmentActivity.this);

		public ModPicsTask() {
		}

		@Override
		protected void onPreExecute() {
			progressDialog.show();
		}

		@Override
		protected Bundle doInBackground(Bundle... b) {
			final XMLComm<DafaultStringResponse> myComm = new XMLComm<DafaultStringResponse>();
			String response = null;
			try {
				response = myComm.makeHttpRequest("https://service.example/app_index.php","", b[0].getString("request"));
			} catch (NetErrorException e) {
			}
			Bundle result = new Bundle();
			result.putString("response", response);
			result.putString("action", b[0].getString("action"));
			return result;
		}

		@Override
		protected void onPostExecute(final Bundle result) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
			}
			DefaultResponse myResponse = new DefaultResponse();
			// A null response means the request failed. The method shows a network toast and
			// returns early, so the grid is not reloaded.
			if (result.getString("response") == null) {
				Toast.makeText(
						MessageImageAttachmentActivity.this,
						getString(R.string.networkerror) + ": "
								+ myResponse.getHiba(), Toast.LENGTH_SHORT)
						.show();
				return;
			}
			myResponse.loadFromXML(result.getString("response"));
			Log.d("modpicsResp", result.getString("response"));
			// A non-empty error text from the response wins over any success message.
			if (!TextUtils.isEmpty(myResponse.getHiba())) {
				Toast.makeText(MessageImageAttachmentActivity.this, myResponse.getHiba(),
						Toast.LENGTH_SHORT).show();
			} else {

				if (result.getString("action").equals("mod")) {
					Toast.makeText(
							MessageImageAttachmentActivity.this,
							getString(R.string.sikeresbeallitas),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(MessageImageAttachmentActivity.this,
							getString(R.string.sikerestorles),
							Toast.LENGTH_SHORT).show();
				}
			}
			// Reloads after every parsed response, error or not, so the grid matches what the
			// server now holds.
			new GetImagesAsyncTask().execute();
		}
	}

}
