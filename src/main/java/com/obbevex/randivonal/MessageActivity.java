/*
 * Conversation screen with one user. It reads the partner's id, name, randijoypoz and list
 * position from the extras, then loads messages into MessageAdapter through GetMessages. It sends
 * the typed text with an optional photo attachment. GetMessages also sets cantSend from the
 * partner's and the user's profile types. While cantSend is true, taps on the input or send button
 * open PaymentActivity (request 9). A successful payment reloads the user's profile and then the
 * messages. The adapter's timer runs between onResume and onPause, and the back key returns the
 * list position to the caller.
 */
package com.obbevex.randivonal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obbevex.randijoy.R;
import com.obbevex.randivonal.Models.ProfileData;
import com.obbevex.randivonal.Models.UserPhotosData;
import com.obbevex.randivonal.comm.XMLComm;
import com.obbevex.randivonal.util.SimpleTextWatcher;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MessageActivity extends GAActivity implements View.OnClickListener {

	/**
	 * Request code for the attachment picker; the payment screen uses 9.
	 */
	public final static int ATTACHMENT_REQUEST_CODE = 1234;
	
	private ListView lvUzenet;
	private EditText etMessage;
	private Button btnSend;
	/**
	 * The chosen photo, or null for none; cleared after each send and by deleteImage.
	 */
	private UserPhotosData selectedAttachment;
	private ImageView attachmentImage;
	
	private View deleteImageButton;
	
	private MessageAdapter messageAdapter;
	private String userName;
	private int randijoypoz;
	private int userId;
	private TextView tvTitle;
	private ImageView ivOnline;
	private int position;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Bundle b = getIntent().getExtras();
		// Extras are read without a null check, so the caller must always supply a Bundle.
		randijoypoz = b.getInt("randijoypoz");
		userId = b.getInt("userid");
		userName = b.getString("username");
		position = b.getInt("position");
		
		setContentView(R.layout.activity_message);
		HeaderHandler headerHandler = new HeaderHandler(this);
		headerHandler.setActivationHeader();

		tvTitle = (TextView) findViewById(R.id.tvTitle);

		tvTitle.setText(userName);

		ivOnline = (ImageView) findViewById(R.id.ivOnline);

		etMessage = (EditText) findViewById(R.id.etMessage);
		etMessage.setOnClickListener(this);
		etMessage.addTextChangedListener(new SimpleTextWatcher(){
			@Override
			public void afterTextChanged(Editable s) {
				super.afterTextChanged(s);
				// Send is enabled only while the field has text.
				btnSend.setEnabled(!TextUtils.isEmpty(s));
			}
		});
		
		attachmentImage = (ImageView) findViewById(R.id.attachment_image);
		deleteImageButton = findViewById(R.id.deleteImageButton);
		btnSend = (Button) findViewById(R.id.btnSend);
		lvUzenet = (ListView) findViewById(R.id.lvUzenet);

		btnSend.setOnClickListener(this);
		
		attachmentImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent messageImageAttachmentIntent = new Intent(MessageActivity.this, MessageImageAttachmentActivity.class);
				messageImageAttachmentIntent.putExtra("isAttachmentAllowed", true);
				startActivityForResult(messageImageAttachmentIntent, ATTACHMENT_REQUEST_CODE);
			}
		});
		
		messageAdapter = new MessageAdapter(this, userId, randijoypoz);

		lvUzenet.setBackgroundResource(Enums.isRandiVonal ?
				R.color.graymessage
				: R.color.gray);

		(new GetMessages()).execute();

		// The adapter is attached while GetMessages may still be loading; its onPostExecute
		// refreshes the list when the data arrives.
		lvUzenet.setAdapter(messageAdapter);
		messageAdapter.notifyDataSetChanged();
		
	}
	
	public void deleteImage(View v) {
		this.selectedAttachment = null;
		attachmentImage.setImageResource(R.drawable.ic_attachment_placeholder);
		deleteImageButton.setVisibility(View.GONE);
	}
	
	@Override
	public void onResume() {
		messageAdapter.startTimer();
		super.onResume();
		// An attachment that is still held is shown again each time the screen resumes.
		if (selectedAttachment != null) {
			showAttachment();
		}
	}

	private void showAttachment() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory()
				.cacheOnDisc()
				.resetViewBeforeLoading()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		
		// The image URL is built from the photo's keppath with a ".jpg" suffix.
		String photoUrl = "http://www.dating.example/photo/dating" + selectedAttachment.getKeppath() + ".jpg";
		
		ImageLoader.getInstance().displayImage(photoUrl, attachmentImage, options);
		deleteImageButton.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onPause() {
		messageAdapter.stopTimer();
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		// cantSend is checked before the clicked view, so both the input field and the send button
		// lead to payment.
		if (cantSend) {

			Intent i = new Intent(this, PaymentActivity.class);
			startActivityForResult(i, 9);
			return;
		}

		if (v == etMessage) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(etMessage, InputMethodManager.SHOW_IMPLICIT);
		} else if (v == btnSend) {
			String message = etMessage.getText().toString();
			// An empty text is not sent even when an attachment is chosen.
			if (!(message.equals(""))) {
				mGaTracker.sendEvent("Joy Randi", "ButtonPress", "SendMessage", null);
				etMessage.setText("");
				// Sends the attachment's id, or null when none is chosen.
				messageAdapter.sendMessage(message, 
						selectedAttachment != null? selectedAttachment.GetId() : null);
				
				// clear the attachment after sending
				deleteImage(null);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// -1 is RESULT_OK, so only a completed payment refreshes the profile.
		if (requestCode == 9 && resultCode == -1) {
			Toast.makeText(this, getString(R.string.sikeresfizetes), Toast.LENGTH_SHORT).show();
			(new RefreshProfile()).execute();
		}
		
		// The attachment is taken whenever extras come back, whatever the resultCode.
		if (requestCode == ATTACHMENT_REQUEST_CODE && data != null && data.getExtras() != null) {
			selectedAttachment = (UserPhotosData)data.getExtras().get("attachment");
			showAttachment();
		}
		
	}

	private class RefreshProfile extends AsyncTask<Bundle, Void, String> {

		private ProgressDialog d = new ProgressDialog(MessageActivity.this);

		@Override
		protected void onPreExecute() {
			d.show();
		}

		@Override
		protected String doInBackground(Bundle... b) {
			// Id -1 loads the user's own profile into the shared Enums.userProfileData.
			Enums.userProfileData = XMLComm.getProfileData(-1);
			return null;
		}

		/**
		 * Reloading messages afterward makes GetMessages recompute cantSend against the updated
		 * profile.
		 */
		@Override
		protected void onPostExecute(String result) {

			(new RefreshProfileData()).startTimer();

			try {

				// The dismiss call is wrapped so an exception from a dialog whose window is gone
				// does not crash the screen.
				d.dismiss();
			} catch (Exception e) {

			}
			(new GetMessages()).execute();
		}

	}

	private class GetMessages extends AsyncTask<Bundle, Void, Bundle> {

		private ProgressDialog d = new ProgressDialog(MessageActivity.this);

		@Override
		protected void onPreExecute() {
			d.show();
		}

		@Override
		protected Bundle doInBackground(Bundle... b) {

			// Runs on a background thread; the list is only refreshed in onPostExecute on the UI
			// thread.
			messageAdapter.getItems();

			// CSAK VENDEG ESETEN ÉS FIZETŐS USERNÉL !!!
			ProfileData p = XMLComm.getProfileData(userId);

			// Sending is allowed when the partner's tipus is 2 or the user's tipus is not 0, and
			// blocked if either profile failed to load. Examples: user tipus 0 with partner tipus
			// 1 is blocked, user tipus 0 with partner tipus 2 is allowed, user tipus 1 is allowed.
			if (p != null && Enums.userProfileData != null)
				cantSend = !((p.tipus != null && p.tipus.equals(2)) || (Enums.userProfileData.tipus != null && !Enums.userProfileData.tipus
						.equals(0)));
			else
				cantSend = true;
			
			return null;

		}

		@Override
		protected void onPostExecute(Bundle result) {

			try {
				d.dismiss();
			} catch (Exception e) {
			}
			
			messageAdapter.notifyDataSetChanged();

			if (messageAdapter.getOnline())
				ivOnline.setVisibility(View.VISIBLE);
			else
				ivOnline.setVisibility(View.GONE);

			// Scrolls to the newest message; with no messages the index is -1.
			lvUzenet.setSelection(messageAdapter.getCount() - 1);

		}

	}

	/**
	 * Written by GetMessages on a background thread and read by onClick on the UI thread.
	 */
	private boolean cantSend = false;

	public void clickibtnProfile(View v) {

		Intent i = new Intent(this, ProfileViewActivity.class);
		i.putExtra("userid", userId);
		startActivity(i);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// szólista elemének frissítése
			if(position >= 0){
				Intent i = new Intent();
				i.putExtra("position", position);
				setResult(RESULT_OK, i);
			}
			messageAdapter.stopTimer();
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
