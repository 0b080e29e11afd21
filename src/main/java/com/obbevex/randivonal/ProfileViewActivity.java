/*
 * Shows one member's profile, or the signed-in user's own profile when the "userid" extra is
 * negative, in a scrolling screen whose photo strip shrinks as the content scrolls up. onCreate
 * wires the views and picks the visible buttons from the sign of userId, then starts
 * LoadProfileData. That task fetches the profile and payment status on a background thread, fills
 * the photo pager and builds the header badges and the detail rows. The like and block buttons run
 * their own background tasks that send a request and then update profile and the button image or
 * text; the message button either opens messaging directly, asks CheckPermissionForMessaging, or
 * opens the payment screen. The profile field and the static Enums.userProfileData are written by
 * these tasks and read on the UI thread, and a stepwise tutorial overlay stays until its "seen"
 * flag is stored in shared preferences.
 */
package com.obbevex.randivonal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obbevex.randijoy.R;
import com.obbevex.randivonal.Models.EfiResponse;
import com.obbevex.randivonal.Models.EfiStatusRequest;
import com.obbevex.randivonal.Models.KedvenchezadRequest;
import com.obbevex.randivonal.Models.KedvenchezadRequestParameterek;
import com.obbevex.randivonal.Models.KedvenchezadResponse;
import com.obbevex.randivonal.Models.LetiltRequest;
import com.obbevex.randivonal.Models.LetiltRequestParameterek;
import com.obbevex.randivonal.Models.LetiltResponse;
import com.obbevex.randivonal.Models.ProfileData;
import com.obbevex.randivonal.comm.NetErrorException;
import com.obbevex.randivonal.comm.XMLComm;
import com.obbevex.randivonal.comm.calls.CheckPermissionForMessaging;
import com.obbevex.randivonal.views.ObservableScrollView;
import com.github.eddieringle.android.libs.undergarment.widgets.DrawerGarment;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Registers itself with svMain through setCallbacks, and onScrollChanged is also driven by a
 * global layout listener, so the photo strip is resized both on scroll and after each layout pass.
 */
public class ProfileViewActivity extends GAFragmentActivity
		implements ObservableScrollView.Callbacks {
	
	/**
	 * Created only in own-profile mode (userId < 0) and stays null otherwise, so code that touches
	 * it either checks for null or runs only in that mode.
	 */
	private DrawerGarment mDrawerGarment;
	
	/**
	 * Read from the "userid" extra in onCreate; a negative value selects own-profile mode, zero or
	 * more selects another member's profile.
	 */
	private int userId = 0;
	/**
	 * Replaced by the result of XMLComm.getProfileData in the background tasks and may become null
	 * when loading fails; it is read later on the UI thread by the click handlers and refresh
	 * methods.
	 */
	private ProfileData profile = new ProfileData();

	private ViewPager pgrMain;
	private ProfilePagerAdapter profilePagerAdapter;
	private ImageButton ibtnMap;
	private ImageButton ibtnMenu;
	private ImageView Vonal2;
	/**
	 * Exists only in own-profile mode; onPause and onResume stop and start its timer when it is
	 * present.
	 */
	private MenuBadgeHandler menuBadgeHandler;

	private ImageView ivSawMe;
	private ImageView ivOnline;
	private ImageView ivLikesMe;
	private ImageView ivPlatina;
	private ImageView ivUpperBackground;
	private ImageView ivLowerBackground;
	
	private TextView tvLocation;
	private TextView tvShortMessage;
	private TextView tvTitle;
	private TextView tvImageCount;
	private Button btnLetiltom;

	private LinearLayout llParent;
	private FrameLayout flMain;
	private RelativeLayout rlPictures;
	private TextView tvFakeTop;
	private LinearLayout llMain;
	private ImageButton ibtnProfile;
	private ImageButton ibtnLike;
	private ImageButton ibtnMessages;
	private ImageButton ibtnPhotos;
	private ImageButton ibtnSettings;

	/**
	 * Seventy percent of the display height, e.g. a 1280 px tall display gives 896; this is the
	 * height of the photo strip when the content is scrolled to the top.
	 */
	private int maxPicturesHeight;
	
	/**
	 * Starts as maxPicturesHeight / 2.4 (896 gives 373) but is overwritten on every
	 * onScrollChanged call with the summed heights of the two background images.
	 */
	private int minPicturesHeight;

	private ObservableScrollView svMain;

	/**
	 * Request code for SettingsActivity; a RESULT_OK reply makes onActivityResult restart
	 * MainActivity and close this screen.
	 */
	private static final int SETTINGS = 2;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key opens or closes the drawer and is consumed even when no drawer exists, so
		// on another member's profile the key does nothing.
		if (keyCode == KeyEvent.KEYCODE_MENU) 
		{
			if(mDrawerGarment != null) {
				if(mDrawerGarment.isDrawerOpened())
				{
					mDrawerGarment.closeDrawer();
				}
				else
				{
					mDrawerGarment.toggleDrawer();
				}
			}
			return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
		
	}

	@Override
	protected void onPause() {
		// Stops the badge timer before the activity leaves the foreground; onResume starts it
		// again, so the timer runs only while the screen is visible.
		if (menuBadgeHandler != null)
			menuBadgeHandler.stopTimer();
		super.onPause();
	}

	@Override
	public void onResume() {
		if (menuBadgeHandler != null)
			menuBadgeHandler.startTimer();
		super.onResume();
	}
	/**
	 * Marks one drawer entry as the current one: selected background, text colour red when
	 * Enums.isRandiVonal and gaypink otherwise, 20 px left padding, the given icon on the left and
	 * the shadow drawable on the right. It is called only after the drawer has been created.
	 */
	protected void pushButton(int buttonResId, int selecteddrawableid) {
		Button button = (Button) findViewById(buttonResId);
		button.setBackgroundResource(R.drawable.flatbuttonselected);
		if (Enums.isRandiVonal) {
			button.setTextColor(getResources().getColor(R.color.red));
		} else {
			button.setTextColor(getResources().getColor(R.color.gaypink));
		}
		button.setPadding(20, 0, 0, 0);
		button.setCompoundDrawablesWithIntrinsicBounds(selecteddrawableid, 0,
				R.drawable.menu_shadow, 0);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    // Window features must be requested before setContentView adds content, otherwise Android
	    // throws at this call.
	    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_profile_view);
		new HeaderHandler(this).setActivationHeader();

		// The launching intent must carry an extras bundle; when the key is absent getInt returns
		// 0, which this code treats as another member's profile.
		userId = getIntent().getExtras().getInt("userid");
		// Own-profile mode: build the drawer, swap the menu icon between its red and plain
		// versions as the drawer opens and closes, hide the map button and its divider, and
		// highlight the profile entry in the drawer.
		if (userId < 0) {
			mDrawerGarment = new DrawerGarment(this, R.layout.menu);
			final ImageButton btnMenu = (ImageButton) findViewById(R.id.ibtnMenu);
			mDrawerGarment.setDrawerCallbacks(new DrawerGarment.IDrawerCallbacks() {
				@Override
				public void onDrawerOpened() {
					btnMenu.setImageResource(R.drawable.icon_menu_red);
				}

				@Override
				public void onDrawerClosed() {
					btnMenu.setImageResource(R.drawable.icon_menu);
				}
			});

			ibtnMap = (ImageButton) findViewById(R.id.ibtnMap);
			Vonal2 = (ImageView) findViewById(R.id.Vonal2);
			ibtnMap.setVisibility(View.GONE);
			Vonal2.setVisibility(View.GONE);
			pushButton(R.id.btnProfil, R.drawable.menu_profilom_select);
		} else {
			// Another member's profile has no drawer, so its menu button is hidden.
			ibtnMenu = (ImageButton) findViewById(R.id.ibtnMenu);
			ibtnMenu.setVisibility(View.GONE);
		}

		// Locate layout
		svMain = (ObservableScrollView) findViewById(R.id.svMain);
		llMain = (LinearLayout) findViewById(R.id.llMain);
		llParent = (LinearLayout) findViewById(R.id.llParent);
		flMain = (FrameLayout) findViewById(R.id.flMain);

		tvFakeTop = (TextView) findViewById(R.id.tvFakeTop);
		rlPictures = (RelativeLayout) findViewById(R.id.rlPictures);

		// Set max & min height
		maxPicturesHeight = (int) (getWindowManager().getDefaultDisplay().getHeight() * 0.7f);		
		// Initial estimate only; onScrollChanged replaces it with the measured background heights
		// once layout has run.
		minPicturesHeight = (int) (maxPicturesHeight / 2.4) ;
		
		// Both views start at full height; afterwards only rlPictures is resized by
		// onScrollChanged while tvFakeTop keeps this height.
		rlPictures.getLayoutParams().height = maxPicturesHeight;
		tvFakeTop.getLayoutParams().height = maxPicturesHeight;

		// Assigning to the LayoutParams height field does not by itself trigger a new layout, so
		// layout and redraw are requested explicitly.
		rlPictures.postInvalidate();
		rlPictures.requestLayout();
		tvFakeTop.postInvalidate();
		tvFakeTop.requestLayout();

		svMain.setCallbacks(this);
		// Each finished layout pass calls onScrollChanged, so the strip height is recomputed once
		// the background images have real sizes and not only when the user scrolls.
		svMain.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						onScrollChanged();
					}
				});

		// Init pager
		pgrMain = (ViewPager) findViewById(R.id.pgrMain);

		profilePagerAdapter = new ProfilePagerAdapter(
				getSupportFragmentManager());

		pgrMain.setPageMargin(0);
		// Keeps the "n / total" counter in step with the pager; position is zero based, so the
		// first page shows "1 / N".
		pgrMain.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				tvImageCount.setText(String.valueOf(position + 1) + " / "
						+ String.valueOf(profilePagerAdapter.getCount()));
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

		});

		ivSawMe = (ImageView) findViewById(R.id.ivSawMe);
		ivLikesMe = (ImageView) findViewById(R.id.ivLikesMe);
		ivOnline = (ImageView) findViewById(R.id.ivOnline);
		ivPlatina = (ImageView) findViewById(R.id.ivPlatina);
		ivUpperBackground = (ImageView) findViewById(R.id.ivUpperBackground);
		ivLowerBackground = (ImageView) findViewById(R.id.ivLowerBackground);

		tvLocation = (TextView) findViewById(R.id.tvLocation);
		tvImageCount = (TextView) findViewById(R.id.tvImageCount);
		tvShortMessage = (TextView) findViewById(R.id.tvShortMessage);
		tvTitle = (TextView) findViewById(R.id.tvTitle);

		ibtnProfile = (ImageButton) findViewById(R.id.ibtnProfile);
		ibtnLike = (ImageButton) findViewById(R.id.ibtnLike);
		ibtnMessages = (ImageButton) findViewById(R.id.ibtnMessages);
		ibtnPhotos = (ImageButton) findViewById(R.id.ibtnPhotos);
		ibtnSettings = (ImageButton) findViewById(R.id.ibtnSettings);

		// Initial control settings
		tvLocation.setText("");
		tvImageCount.setText("");
		tvShortMessage.setText("");
		tvTitle.setText("");
		ivSawMe.setVisibility(View.GONE);
		ivLikesMe.setVisibility(View.GONE);
		ivOnline.setVisibility(View.GONE);
		ivPlatina.setVisibility(View.GONE);

		// Another member's profile offers like and message buttons; the own profile offers photos
		// and settings instead.
		if (userId >= 0) {
			ibtnPhotos.setVisibility(View.GONE);
			ibtnSettings.setVisibility(View.GONE);
			ibtnLike.setVisibility(View.VISIBLE);
			ibtnMessages.setVisibility(View.VISIBLE);
		} else {
			ibtnPhotos.setVisibility(View.VISIBLE);
			ibtnSettings.setVisibility(View.VISIBLE);
			ibtnLike.setVisibility(View.GONE);
			ibtnMessages.setVisibility(View.GONE);
		}

		ibtnProfile.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles between the expanded and collapsed strip: with max 896 and min 373 the
				// target is 523; a scroll position below 523 jumps to 523, which onScrollChanged
				// clamps to the minimum height, and anything else returns to the top. The values
				// are read at click time, so the latest measured minimum is used.
				int pos = maxPicturesHeight - minPicturesHeight;
				if (svMain.getScrollY() < pos) {
					svMain.scrollTo(svMain.getScrollX(), pos);
				} else {
					svMain.scrollTo(svMain.getScrollX(), 0);
				}
			}
		});
		// Starts the first profile load; the same task runs again after a successful edit.
		new LoadProfileData().execute(new Bundle[]{});

		if (userId < 0) {
			menuBadgeHandler = new MenuBadgeHandler(this);
		}
		
		// The field initializer already sets 1, so this only guards the start value; the call
		// below shows step 1 and advances the counter to 2.
		if (tutorial > 1) {
			tutorial = 1;
		}
		final ImageView ivTut1 = (ImageView) findViewById(R.id.ivTut1);
		ProfileTutClick(ivTut1);
		
		View tutorialLayout = findViewById(R.id.tutorialLayout);
		// Own profile and other profiles use separate "seen" flags, so each tutorial is shown
		// until it has been completed once in its own mode.
		if (userId < 0 && GetSharedBool("TutorialProfilSeen")) {
			tutorialLayout.setVisibility(View.GONE);
		}
		else if (userId >= 0 && GetSharedBool("TutorialAdatlapSeen")) {
			tutorialLayout.setVisibility(View.GONE);		
		}
		// The block button stays hidden on the own profile; refreshLetilt makes it visible only
		// when userId is zero or more.
		btnLetiltom = (Button) findViewById(R.id.btnLetiltom);
		if (userId < 0)
			btnLetiltom.setVisibility(View.GONE);
	}
	// ------------------------------------------- TUTORIAL -------------------
	private boolean GetSharedBool(String key) {
		
		// Reads from the "RandiDatas" preferences file in private mode; a key that was never
		// written yields false, so the tutorial shows on first use.
		SharedPreferences settings = getSharedPreferences("RandiDatas", 0);
		return settings.getBoolean(key,false);
	    
	}
	private void SetSharedBool(String name, boolean value) {
		
		SharedPreferences settings = getSharedPreferences("RandiDatas", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(name,value);
		// commit writes synchronously on the calling thread; its boolean result is not checked.
		editor.commit();
	    
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 comes from the four ProfileEdit activities; only a "result" extra of true
        // reloads the profile, and a missing intent or false leaves the screen as it is.
        if(requestCode == 1 && data != null)
        {
        	boolean result = data.getBooleanExtra("result", false);
        	if(result)
        	{
        		new LoadProfileData().execute(new Bundle[]{});
        	}
        }
        // A successful return from settings restarts MainActivity with FLAG_ACTIVITY_CLEAR_TOP and
        // closes this screen.
        if(requestCode == SETTINGS && resultCode == Activity.RESULT_OK)
        {
    	   Intent i = new Intent(this, com.obbevex.randivonal.MainActivity.class);
    	   i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	   startActivity(i);
    	   finish();
        }
        else if(requestCode == 9 && resultCode == Activity.RESULT_OK)
        {
			{
        		new RefreshProfile().execute(new Bundle[]{});
        	}
        }
    }
	/**
	 * Runs on a background thread from both profile tasks and does nothing until
	 * Enums.userProfileData exists. It sends a "get" request and copies the returned parameters
	 * into efi, fizmod, lejarat and tipus of the stored account; when Enums.uberapp is set tipus
	 * is forced to 2. A NetErrorException is only printed, leaving the stored values unchanged.
	 */
	private void chechEfiStatus(){
		if(Enums.userProfileData == null)
			return;
		String action = "get";
		EfiStatusRequest myData = new EfiStatusRequest("szo_2007fizkapcs", Enums.android_id, Enums.randisession, null, null, action);
		XMLComm<EfiResponse> myComm = new XMLComm<EfiResponse>();
		try {
			EfiResponse myResponse = myComm.SendData(myData, "https://api.dating.example/index.php", EfiResponse.class);
			if (myResponse != null) {
				if (myResponse.parameterek != null) {
					Enums.userProfileData.efi = myResponse.parameterek;
					Enums.userProfileData.fizmod = myResponse.parameterek.fizmod;
					Enums.userProfileData.lejarat = myResponse.parameterek.lejarat;
					Enums.userProfileData.tipus = myResponse.parameterek.tipus;
					
					
					// tipus 2 lets the message button open messaging without payment, because any
					// non-zero own tipus passes that check.
					if( Enums.uberapp)
							Enums.userProfileData.tipus = 2;
	
					
				}
			}
		} catch (NetErrorException e) {
			e.printStackTrace();
		}
		
    }
	/**
	 * Reloads the own account after a successful payment: fetches it into Enums.userProfileData,
	 * rechecks the payment status, reloads the images of the profile currently shown, then
	 * notifies the pager adapter and starts a RefreshProfileData timer.
	 */
	private class RefreshProfile extends AsyncTask<Bundle, Void, String> {
		private ProgressDialog progressDialog = new ProgressDialog(
				ProfileViewActivity.this);

		@Override
		protected void onPreExecute() {
			progressDialog.show();
		}

		@Override
		protected String doInBackground(Bundle... params) {
			// A negative id asks getProfileData for the own account, matching how userId < 0
			// selects own-profile mode elsewhere.
			Enums.userProfileData = XMLComm.getProfileData(-1);
			chechEfiStatus();			
			profilePagerAdapter.loadImages(profile.fotok,profile.kereszt,userId, profile.foto);
			return null;
		}

		@Override
		protected void onPostExecute(String code) {
	        profilePagerAdapter.notifyDataSetChanged();
	    	new RefreshProfileData().startTimer();
			// Exceptions from dismiss are swallowed so a dialog that can no longer be dismissed
			// does not crash the task.
			try {
				progressDialog.dismiss();
			} catch (Exception ex) {
			}
		}

	}

	/**
	 * Loads the profile for userId, then, on the UI thread, either closes the screen, shows an
	 * error toast, or fills the pager, header, buttons and detail rows.
	 */
	private class LoadProfileData extends AsyncTask<Bundle, Void, String> {
		/**
		 * Request code for PaymentActivity, matched by the request code 9 branch in
		 * onActivityResult.
		 */
		private static final int ERRORRESULT = 9;

		private ProgressDialog progressDialog = new ProgressDialog(
				ProfileViewActivity.this);

		@Override
		protected void onPreExecute() {
			progressDialog.show();
		}

		@Override
		protected String doInBackground(Bundle... params) {
			String resp = null;
			// A null result means loading failed; onPostExecute shows the network error toast for
			// that case.
			profile = XMLComm.getProfileData(userId);
			if (profile != null) {
				// The own profile is published as Enums.userProfileData before chechEfiStatus,
				// because that method returns early without it and writes its payment fields into
				// it.
				if (userId < 0) {
					Enums.userProfileData = profile;
				}
				chechEfiStatus();
				profilePagerAdapter.loadImages(profile.fotok,profile.kereszt,userId, profile.foto);
				// A non-null code is a server message for this profile; onPostExecute compares it
				// against the onlinefelh string.
				resp = profile.code;
			}
			return resp;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				progressDialog.dismiss();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// A code equal to the onlinefelh string closes the screen silently, any other code is
			// shown as a toast, and only a profile with no code attaches the adapter and builds
			// the content.
			if (result != null && result.equals(getString(R.string.onlinefelh))) {
				finish();
			} else if (profile == null) {
				Toast.makeText(ProfileViewActivity.this,
						getString(R.string.interneterror), Toast.LENGTH_SHORT)
						.show();
			} else if (profile.code != null) {
				Toast.makeText(ProfileViewActivity.this, profile.code,
						Toast.LENGTH_SHORT).show();
			} else {
				pgrMain.setAdapter(profilePagerAdapter);
				profilePagerAdapter.notifyDataSetChanged();

				updateUpperPart();

				if (userId >= 0) {
					updateLowerPart();
				} else {
					updateLowerPartEdit();
				}
			}
		}

		/**
		 * Fills the header from profile and attaches the click handlers of the action buttons;
		 * each run replaces the previous listeners.
		 */
		private void updateUpperPart() {
			// Each badge shows only when its field is non-null and not 0.
			if (profile.remlattam != null && !profile.remlattam.equals(0))
				ivSawMe.setVisibility(View.VISIBLE);
			else
				ivSawMe.setVisibility(View.GONE);

			if (profile.remkedvenc != null && !profile.remkedvenc.equals(0))
				ivLikesMe.setVisibility(View.VISIBLE);
			else
				ivLikesMe.setVisibility(View.GONE);

			if (profile.online != null && !profile.online.equals(0))
				ivOnline.setVisibility(View.VISIBLE);
			else
				ivOnline.setVisibility(View.GONE);
			
			Log.d("profil.tipus", profile.tipus == null ? "" : profile.tipus.toString() );

			// ivPlatina shows only for tipus 2, the same value chechEfiStatus forces when
			// Enums.uberapp is set.
			if (profile.tipus != null && profile.tipus.equals(2))
				ivPlatina.setVisibility(View.VISIBLE);
			else
				ivPlatina.setVisibility(View.GONE);

			// A missing varos leaves the text as the region followed by ", ".
			tvLocation.setText(profile.regio + ", " + (profile.varos != null ? profile.varos : ""));
			tvShortMessage.setText(profile.bemutatkozasf);
			tvImageCount.setText("1 / "
					+ String.valueOf(profilePagerAdapter.getCount()));
			tvTitle.setText(profile.kereszt + ", " + profile.kor.toString());

			// Sums sent and received message counts, with null counted as 0; zero selects the
			// plain icon, anything else draws the number onto the message button image.
			int sumMessages = (profile.kuldtem == null ? 0
					: profile.kuldtem.intValue())
					+ (profile.remkuldtem != null ? profile.remkuldtem
							.intValue() : 0);
			if (sumMessages == 0)
				ibtnMessages.setImageDrawable(getResources().getDrawable(R.drawable.adatlap_nomessage));
			else {
				Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.prof_button_messages);
				if (bmp != null) {
					// A Canvas can draw only into a mutable bitmap, so the decoded resource is
					// copied with the mutable flag set before drawing.
					Bitmap bmpTarget = bmp.copy(bmp.getConfig(), true);
					Canvas canvas = new Canvas(bmpTarget);
					Paint paint = new Paint();
					paint.setColor(Color.WHITE);
					DisplayMetrics displayMetrics = new DisplayMetrics();
					((WindowManager) 
							getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
					// The base size of 20 is scaled by the screen density through
					// Utils.getFontMultiplier.
					int fontSize = Utils.getFontMultiplier(20, displayMetrics.densityDpi);
					paint.setTextSize(fontSize);
					
					Typeface tf = Typeface.create("Helvetica",Typeface.BOLD);
					paint.setTypeface(tf);
					// The text is shifted left by one eighteenth of the bitmap width per digit:
					// with a 180 px wide image fontWidth is 10; a sum of 7 has 1 digit and starts
					// at x = 90 - 10 = 80, a sum of 123 has floor(log10 123) + 1 = 3 digits and
					// starts at 60. sumMessages is at least 1 here, so log10 is defined. The
					// baseline sits at 40% of the height.
					int fontWidth = bmp.getWidth() / 18;

					int subX = ((int)Math.floor(Math.log10(sumMessages)) + 1) * fontWidth;
				    canvas.drawText(String.valueOf(sumMessages),
				    		bmp.getWidth() / 2 - subX,
				    		bmp.getHeight() * 0.4f, paint);
				    ibtnMessages.setImageBitmap(bmpTarget);
				}

			}
			// Sets the initial look of the like and block buttons from the loaded profile.
			refreshKedvel();
			refreshLetilt();

			btnLetiltom.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Acts only when there is no stored account, no statusz, or a statusz other
					// than 1 and 2; statusz 1 shows the activate-by-email toast and 2 the
					// awaiting-approval toast. The message and like buttons use the same check.
					if (Enums.userProfileData == null
							|| Enums.userProfileData.statusz == null
							|| !(Enums.userProfileData.statusz.equals(1) || Enums.userProfileData.statusz
									.equals(2))) {

						setLetilt();
					} else {
						if (Enums.userProfileData.statusz.equals(1))
							Toast.makeText(
									getApplicationContext(),
									getResources()
											.getString(
													R.string.aktivalj_az_email_cimedre_kuldott),
									Toast.LENGTH_LONG).show();
						else
							Toast.makeText(
									getApplicationContext(),
									getResources().getString(
											R.string.adatlapod_elfogadasra_var),
									Toast.LENGTH_LONG).show();
					}
				}
			});

			ibtnMessages.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (Enums.userProfileData == null
							|| Enums.userProfileData.statusz == null
							|| !(Enums.userProfileData.statusz.equals(1) || Enums.userProfileData.statusz
									.equals(2))) {
						// When the viewed profile has szurakitker 1, permission is checked for
						// userId and messaging opens only if it is allowed; denial shows a toast.
						if (profile != null
								&& profile.szurakitker != null
								&& profile.szurakitker.intValue() == 1) {
							new CheckPermissionForMessaging(
									ProfileViewActivity.this,
									new CheckPermissionForMessaging.MessagingPermissionListener() {
										@Override
										public void allowed() {
											startMessagingActivity();

										}

										@Override
										public void denied() {
											Toast.makeText(
													getApplicationContext(),
													getResources()
															.getString(
																	R.string.messaging_permission_denied),
													Toast.LENGTH_LONG).show();
										}
									}).execute(userId);
						} else if ( (profile.tipus != null && profile.tipus.equals(2)) || (Enums.userProfileData.tipus != null && !(Enums.userProfileData.tipus.equals(0) ) ) ) {
							startMessagingActivity();

						}
						else {
							{
								Intent i = new Intent(ProfileViewActivity.this, PaymentActivity.class);
								startActivityForResult(i, ERRORRESULT);
							}
						}
					} else {
						if (Enums.userProfileData.statusz.equals(1))
							Toast.makeText(
									getApplicationContext(),
									getResources()
											.getString(
													R.string.aktivalj_az_email_cimedre_kuldott),
									Toast.LENGTH_LONG).show();
						else
							Toast.makeText(
									getApplicationContext(),
									getResources().getString(
											R.string.adatlapod_elfogadasra_var),
									Toast.LENGTH_LONG).show();
					}
				}
			});

			ibtnLike.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (Enums.userProfileData == null
							|| Enums.userProfileData.statusz == null
							|| !(Enums.userProfileData.statusz.equals(1) || Enums.userProfileData.statusz
									.equals(2))) {
						// Past the account status check the like toggle runs as a background task.
						setKedvel();
					} else {
						if (Enums.userProfileData.statusz.equals(1))
							Toast.makeText(
									getApplicationContext(),
									getResources()
											.getString(
													R.string.aktivalj_az_email_cimedre_kuldott),
									Toast.LENGTH_LONG).show();
						else
							Toast.makeText(
									getApplicationContext(),
									getResources().getString(
											R.string.adatlapod_elfogadasra_var),
									Toast.LENGTH_LONG).show();
					}
				}
			});

			ibtnPhotos.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the photo attachment screen without waiting for a result, so returning
					// from it does not reload the profile.
					Intent i = new Intent(ProfileViewActivity.this,
							MessageImageAttachmentActivity.class);
					startActivity(i);
				}
			});

			ibtnSettings.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(ProfileViewActivity.this, 
							SettingsActivity.class);
					// Started for result so that a RESULT_OK reply can restart MainActivity in
					// onActivityResult.
					startActivityForResult(i, SETTINGS);
				}
			});
		}

		/**
		 * Passes the member id, randijoypoz (1 when the profile has none) and kereszt as the
		 * username to MessageActivity.
		 */
		private void startMessagingActivity() {
			Intent messageActivityIntent = new Intent(
					ProfileViewActivity.this,
					MessageActivity.class);
			Bundle extras = new Bundle();
			extras.putInt("userid", userId);
			int poz = 1;
			if (profile.randijoypoz != null) {
				poz = profile.randijoypoz;
			}
			extras.putInt("randijoypoz", poz);
			extras.putString("username", profile.kereszt);
			messageActivityIntent.putExtras(extras);
			startActivity(messageActivityIntent);
		}

		private void addToList(ArrayList<NameValuePair> nvl, String name,
				String value) {
			// Pairs with a null or empty name or value are dropped, so a missing profile field
			// produces no row. Concatenated values such as the "Poz" pair are never empty, so they
			// always produce a row.
			if (name == null || name.equals("") || value == null
					|| value.equals(""))
				return;
			nvl.add(new BasicNameValuePair(name, value));
		}

		/**
		 * Builds the read-only detail rows for another member in four groups and appends them to
		 * llMain; an empty group is skipped, and the fourth group is preceded by an akit_keres
		 * heading pair. The toString calls need non-null kor, magassag and suly.
		 */
		private void updateLowerPart() {
			ArrayList<NameValuePair> nvl = new ArrayList<NameValuePair>();

			ArrayList<NameValuePair> nvl1_mail = new ArrayList<NameValuePair>();
			// Added directly rather than through addToList, so the self-description row is always
			// present and renders as a description-only row.
			nvl1_mail.add(new BasicNameValuePair("", profile.bemutatkozas));
			// With Enums.uberapp set, extra account rows are shown before the regular ones.
			if(Enums.uberapp)
			{
				addToList(nvl1_mail,"RegDate",profile.regtime);
				addToList(nvl1_mail,"LastLogin",profile.lastlogin);
				addToList(nvl1_mail,"IP",profile.ip);
				addToList(nvl1_mail,"SzulDat",profile.datum);
				addToList(nvl1_mail,"Poz",profile.poz_szelesseg + " " + profile.poz_hosszusag);				
			}
			addToList(nvl1_mail, getResources().getString(R.string.kor) + ":", profile.kor.toString()
					+ getResources().getString(R.string.ev));
			addToList(nvl1_mail,
					getResources().getString(R.string.csillagjegy) + ":",
					profile.jegy);
			addToList(nvl1_mail, getResources().getString(R.string.lakhely) + ":",
					profile.regio + ", " + profile.varos);


			ArrayList<NameValuePair> nvl2_udvozlet = new ArrayList<NameValuePair>();
			addToList(nvl2_udvozlet, getResources().getString(R.string.magassag)
					+ ":", profile.magassag.toString() + " cm");
			addToList(nvl2_udvozlet,
					getResources().getString(R.string.testalkat) + ":",
					profile.alkat_2011);
			addToList(nvl2_udvozlet, getResources().getString(R.string.suly) + ":",
					profile.suly.toString() + " kg");
			addToList(nvl2_udvozlet, getResources().getString(R.string.hajszin)
					+ ":", profile.hajsz);
			addToList(nvl2_udvozlet, getResources().getString(R.string.szemszin)
					+ ":", profile.szemsz);
			addToList(nvl2_udvozlet,
					getResources().getString(R.string.vegzettseg) + ":",
					profile.svegzettseg);
			addToList(nvl2_udvozlet, getResources().getString(R.string.terulet)
					+ ":", profile.svegzettsegterulet);
			addToList(nvl2_udvozlet,
					getResources().getString(R.string.foglalkozas) + ":",
					profile.sfoglalkozas);
			addToList(nvl2_udvozlet, getResources().getString(R.string.terulet)
					+ ":", profile.sfoglalkozasterulet);
			addToList(nvl2_udvozlet, getResources().getString(R.string.kereset)
					+ ":", profile.sjovedelem_2011);
			addToList(nvl2_udvozlet, getResources().getString(R.string.vallas)
					+ ":", profile.vallas);
			addToList(nvl2_udvozlet,
					getResources().getString(R.string.vallasgyakorlas) + ":",
					profile.vallas_gyak);
			addToList(nvl2_udvozlet, getResources().getString(R.string.anyanyelv)
					+ ":", profile.nyelv_2011);
			addToList(nvl2_udvozlet,
					getResources().getString(R.string.beszeltnyelvek) + ":",
					profile.nyelv2_2011);
			addToList(nvl2_udvozlet,
					getResources().getString(R.string.csaladi_allapot) + ":",
					profile.allapot_2011);
			addToList(nvl2_udvozlet, getResources().getString(R.string.gyerekek)
					+ ":", profile.gyermek_2011);
			addToList(nvl2_udvozlet, getResources().getString(R.string.szeretne)
					+ "?", profile.agyermek_2011);

			ArrayList<NameValuePair> nvl3_tovabbi = new ArrayList<NameValuePair>();
			addToList(nvl3_tovabbi,
					getResources().getString(R.string.dohanyzas) + ":",
					profile.dohanyzas);
			addToList(nvl3_tovabbi, getResources().getString(R.string.alkohol)
					+ ":", profile.ital);
			addToList(nvl3_tovabbi, getResources().getString(R.string.etkezes)
					+ ":", profile.etkezes);
			addToList(nvl3_tovabbi, getResources().getString(R.string.sport) + ":",
					profile.sportgyak);
			addToList(nvl3_tovabbi, getResources().getString(R.string.sportok)
					+ ":", profile.sport);

			ArrayList<NameValuePair> nvl4_akit_keresel = new ArrayList<NameValuePair>();
			if (profile.pkortol != null && profile.pkorig != null) {
				addToList(nvl4_akit_keresel,
						getResources().getString(R.string.kora) + ":",
						profile.pkortol.toString() + "-"
								+ profile.pkorig.toString());
			}
			addToList(nvl4_akit_keresel,
					getResources().getString(R.string.diplomas) + ":",
					profile.pvegzettseg);
			// Only an exact "1" from Utils.bin2CSV selects the nem string for the smoking row; any
			// other result selects mindegy, so this row is always added when both strings are
			// non-empty.
			String tobaccoBin = Utils.bin2CSV(profile.ptdohanyzas_bin, false);
			Log.d("profile.ptdohanyzas_bin", String.valueOf(profile.ptdohanyzas_bin));
			Log.d("Utils.bin2CSV(profile.ptdohanyzas_bin, false)", tobaccoBin);
			if(tobaccoBin.equals("1")) {
				addToList(nvl4_akit_keresel,
						getResources().getString(R.string.dohanyzik) + ":",
						getResources().getString(R.string.nem));

			}
			else {
				addToList(nvl4_akit_keresel,
						getResources().getString(R.string.dohanyzik) + ":",
						getResources().getString(R.string.mindegy));
			}

			if (nvl1_mail.size() > 0)
				nvl.addAll(nvl1_mail);
			if (nvl2_udvozlet.size() > 0)
				nvl.addAll(nvl2_udvozlet);
			if (nvl3_tovabbi.size() > 0)
				nvl.addAll(nvl3_tovabbi);
			if (nvl4_akit_keresel.size() > 0) {
				nvl.add(new BasicNameValuePair(getResources().getString(
						R.string.akit_keres), ""));
				nvl.addAll(nvl4_akit_keresel);
			}

			LayoutInflater inflater = LayoutInflater
					.from(ProfileViewActivity.this);
			// An empty name renders as a description row with the value only; a name with an empty
			// value renders as a heading in the ProfileItemValue style with a blank value;
			// anything else renders as a name/value row.
			for (NameValuePair nv : nvl) {
				View v;
				if (nv.getName() == null || nv.getName().equals("")) {
					v = inflater.inflate(R.layout.profile_description,
							null);
					TextView tvValue = (TextView) v.findViewById(R.id.tvValue);
					tvValue.setText(nv.getValue());
				} else {
					if (nv.getValue() == null || nv.getValue().equals("")) {
						v = inflater.inflate(R.layout.profile_namevalue, null);
						TextView tvName = (TextView) v.findViewById(R.id.tvName);
						TextView tvValue = (TextView) v
								.findViewById(R.id.tvValue);
						tvName.setText(nv.getName());
						tvName.setTextAppearance(ProfileViewActivity.this, R.style.ProfileItemValue);
						tvValue.setText("");

					} else {
						v = inflater.inflate(R.layout.profile_namevalue, null);
						TextView tvName = (TextView) v.findViewById(R.id.tvName);
						TextView tvValue = (TextView) v
								.findViewById(R.id.tvValue);
						tvName.setText(nv.getName());
						tvValue.setText(nv.getValue());
					}
				}
				llMain.addView(v);
			}
		}

		/**
		 * Builds the editable own-profile rows in four sections, each preceded by a header pair
		 * whose name is "title;N" and whose value is empty. llMain is cleared first, so a reload
		 * after an edit replaces the rows instead of duplicating them.
		 */
		private void updateLowerPartEdit() {
			ArrayList<NameValuePair> nvl = new ArrayList<NameValuePair>();
			ArrayList<NameValuePair> nvl1_mail = new ArrayList<NameValuePair>();
			addToList(nvl1_mail, getResources().getString(R.string.email) + ":",
					profile.emil);
			// The password row always shows a fixed mask; no password value is read from profile.
			addToList(nvl1_mail, getResources().getString(R.string.jelszo)
					+ ":", "********");
			addToList(nvl1_mail, getResources().getString(R.string.neved)
					+ ":", profile.kereszt);
			addToList(nvl1_mail, getResources().getString(R.string.nemed)
					+ ":", profile.nem);
			addToList(nvl1_mail, getResources().getString(R.string.korod)
					+ ":", profile.kor.toString());
			addToList(
					nvl1_mail,
					getResources().getString(R.string.helyed) + ":",
					profile.regio + ", " + profile.varos);

			ArrayList<NameValuePair> nvl2_udvozlet = new ArrayList<NameValuePair>();
			addToList(nvl2_udvozlet, getResources()
					.getString(R.string.udvozlet) + ":", profile.bemutatkozasf);
			addToList(nvl2_udvozlet, getResources().getString(R.string.magadrol)
					+ ":", profile.bemutatkozas);
			addToList(nvl2_udvozlet,
					getResources().getString(R.string.magassagod) + ":",
					profile.magassag.toString() + " cm");
			addToList(nvl2_udvozlet, getResources().getString(R.string.alkatod)
					+ ":", profile.alkat_2011);
			addToList(nvl2_udvozlet,
					getResources().getString(R.string.vegzettseged) + ":",
					profile.svegzettseg);
			addToList(nvl2_udvozlet,
					getResources().getString(R.string.dohanyzas) + ":",
					profile.dohanyzas);
			addToList(nvl2_udvozlet, getResources().getString(R.string.nyelv)
					+ ":", profile.nyelv_2011);
			addToList(nvl2_udvozlet, getResources().getString(R.string.allapot)
					+ ":", profile.allapot_2011);
			addToList(nvl2_udvozlet, getResources().getString(R.string.gyerekek)
					+ ":", profile.gyermek_2011);
			addToList(nvl2_udvozlet, getResources().getString(R.string.szeretne)
					+ "?", profile.agyermek_2011);

			ArrayList<NameValuePair> nvl3_tovabbi = new ArrayList<NameValuePair>();
			addToList(nvl3_tovabbi,
					getResources().getString(R.string.idegen_nyelv) + ":",
					profile.nyelv2_2011);
			addToList(nvl3_tovabbi,
					getResources().getString(R.string.foglalkozasod) + ":",
					profile.sfoglalkozas);
			addToList(nvl3_tovabbi,
					getResources().getString(R.string.kereseted) + ":",
					profile.sjovedelem_2011);
			addToList(nvl3_tovabbi,
					getResources().getString(R.string.vallasod) + ":",
					profile.vallas);
			addToList(
					nvl3_tovabbi,
					getResources().getString(R.string.vallasgyakorlas)
							+ ":", profile.vallas_gyak);
			addToList(nvl3_tovabbi,
					getResources().getString(R.string.hajad_szine) + ":",
					profile.hajsz);
			addToList(nvl3_tovabbi,
					getResources().getString(R.string.szemed_szine) + ":",
					profile.szemsz);
			addToList(nvl3_tovabbi,
					getResources().getString(R.string.iszol_alkoholt) + "?",
					profile.ital);
			addToList(nvl3_tovabbi, getResources().getString(R.string.etkezes)
					+ ":", profile.etkezes);
			addToList(nvl3_tovabbi,
					getResources().getString(R.string.szoktal_sportolni) + "?",
					profile.sportgyak);
			addToList(
					nvl3_tovabbi,
					getResources().getString(R.string.mit_sportolsz)
							+ "?", profile.sport);

			ArrayList<NameValuePair> nvl4_akit_keresel = new ArrayList<NameValuePair>();
			if (profile.pkortol != null && profile.pkorig != null) {
				addToList(nvl4_akit_keresel,
						getResources().getString(R.string.kora) + ":",
						profile.pkortol.toString() + "-"
								+ profile.pkorig.toString());
			}
			addToList(nvl4_akit_keresel,
					getResources().getString(R.string.diplomas) + ":",
					profile.pvegzettseg);
			String tobaccoBin = Utils.bin2CSV(profile.ptdohanyzas_bin, false);
			Log.d("profile.ptdohanyzas_bin", String.valueOf(profile.ptdohanyzas_bin));
			Log.d("Utils.bin2CSV(profile.ptdohanyzas_bin, false)", tobaccoBin);
			if(tobaccoBin.equals("1")) {
				addToList(nvl4_akit_keresel,
						getResources().getString(R.string.dohanyzik) + ":",
						getResources().getString(R.string.nem));

			}
			else {
				addToList(nvl4_akit_keresel,
						getResources().getString(R.string.dohanyzik) + ":",
						getResources().getString(R.string.mindegy));
			}

			// Section titles must not contain ';', since the loop takes parts[0] as the title and
			// parts[1] as the section number.
			nvl.add(new BasicNameValuePair(getResources().getString(
					R.string.alap_adatok)
					+ ";1", ""));
			nvl.addAll(nvl1_mail);
			nvl.add(new BasicNameValuePair(getResources().getString(R.string.adatok)
					+ ";2", ""));
			nvl.addAll(nvl2_udvozlet);
			nvl.add(new BasicNameValuePair(getResources().getString(
					R.string.tovabbi_adatok)
					+ ";3", ""));
			nvl.addAll(nvl3_tovabbi);
			nvl.add(new BasicNameValuePair(getResources().getString(
					R.string.akit_keresel)
					+ ";4", ""));
			nvl.addAll(nvl4_akit_keresel);

			llMain.removeAllViews();
			LayoutInflater inflater = LayoutInflater
					.from(ProfileViewActivity.this);
			for (NameValuePair nv : nvl) {
				View v;
				if (nv.getName() == null || nv.getName().equals("")) {
					v = inflater.inflate(R.layout.profile_description,
							null);
					TextView tvValue = (TextView) v.findViewById(R.id.tvValue);
					tvValue.setText(nv.getValue());
				} else {
					// addToList never adds an empty value, so in this method only the four header
					// pairs reach this branch.
					if (nv.getValue() == null || nv.getValue().equals("")) {
						// Category header: "title;section number"
						v = inflater.inflate(R.layout.profile_category, null);
						TextView tvName = (TextView) v.findViewById(R.id.tvName);
						String[] parts = nv.getName().split(";");
						tvName.setText(parts[0]);
						int section = Integer.valueOf(parts[1]);
						ImageButton ibtnEdit = (ImageButton) v.findViewById(R.id.ibtnEdit);

						// Sections 1 to 4 open ProfileEdit1Activity to ProfileEdit4Activity with
						// isRegistration false and request code 1; a successful edit reloads the
						// profile in onActivityResult. Any other number leaves the edit button
						// without a listener.
						switch (section) {
						case 1:
							ibtnEdit.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent i = new Intent(ProfileViewActivity.this,
											com.obbevex.randivonal.ProfileEdit1Activity.class);
									i.putExtra("isRegistration", false);
									startActivityForResult(i, 1);
								}
							});
							break;
						case 2:
							ibtnEdit.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent i = new Intent(ProfileViewActivity.this,
											com.obbevex.randivonal.ProfileEdit2Activity.class);
									i.putExtra("isRegistration", false);
									startActivityForResult(i, 1);
								}
							});
							break;
						case 3:
							ibtnEdit.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent i = new Intent(ProfileViewActivity.this,
											com.obbevex.randivonal.ProfileEdit3Activity.class);
									i.putExtra("isRegistration", false);
									startActivityForResult(i, 1);
								}
							});
							break;
						case 4:
							ibtnEdit.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent i = new Intent(ProfileViewActivity.this,
											com.obbevex.randivonal.ProfileEdit4Activity.class);
									i.putExtra("isRegistration", false);
									startActivityForResult(i, 1);
								}
							});
							break;
						}
					} else {
						v = inflater.inflate(R.layout.profile_namevalue, null);
						TextView tvName = (TextView) v.findViewById(R.id.tvName);
						TextView tvValue = (TextView) v
								.findViewById(R.id.tvValue);
						tvName.setText(nv.getName());
						tvValue.setText(nv.getValue());
					}
				}
				llMain.addView(v);
			}
		}
	}
	
	/**
	 * Toggles the like state optimistically: onPreExecute flips profile.kedvenc and the button at
	 * once, doInBackground sends the new value, and onPostExecute flips it back when the server
	 * does not confirm.
	 */
	private class SetKedvel extends AsyncTask<Bundle, Void, Boolean> {

        private ProgressDialog progressDialog = new ProgressDialog(ProfileViewActivity.this);

        @Override
        protected void onPreExecute() {
        	// null is treated like 0, so the first press sets kedvenc to 1 and sends an add
        	// request.
        	if (profile.kedvenc != null && !profile.kedvenc.equals(0)) {
        		mGaTracker.sendEvent("Joy Randi", "ButtonPress", "RemoveLike", null);
        		profile.kedvenc = 0;
        	} else {
        		mGaTracker.sendEvent("Joy Randi", "ButtonPress", "SetKedvel", null);
        		profile.kedvenc = 1;
        	}
        	refreshKedvel();
        }

        @Override
        protected Boolean doInBackground(Bundle... params) {
            Boolean res = false;
            try {
            	KedvenchezadRequest rq = new KedvenchezadRequest();
            	rq.parameterek = new KedvenchezadRequestParameterek();
            	rq.session = Enums.session;
            	rq.randijoysession = Enums.randisession;
            	rq.parameterek.userid2 = userId;
            	rq.parameterek.hozzaad = profile.kedvenc;
                XMLComm<KedvenchezadResponse> comm = new XMLComm<KedvenchezadResponse>();
                KedvenchezadResponse rs = comm.SendData(rq, "https://api.dating.example/index.php", KedvenchezadResponse.class);
                // Success needs the reply to match the new state: kedvenc 1 with "hozaadva" or
                // kedvenc 0 with "torolve". For example, sending 1 and getting "torolve" yields
                // false and the flip is undone; a null response throws inside the try and also
                // yields false.
                res = rs.eredmeny != null
                		&& ((profile.kedvenc.equals(1) && rs.eredmeny.equals("hozaadva"))
                		|| (profile.kedvenc.equals(0) && rs.eredmeny.equals("torolve")));
                Log.d("rs.eredmeny", rs.eredmeny == null ? "" : rs.eredmeny);
            } catch (Exception e) {}
            return res;
        }

        @Override
        protected void onPostExecute(Boolean result) {
    		// Restores the value held before the press and redraws the button.
    		if (!result) {
    			if (profile.kedvenc.equals(1))
    				profile.kedvenc = 0;
    			else
    				profile.kedvenc = 1;
    			refreshKedvel();
    		}
        }
	}

    // make kedvel button look like if it is down
    private void refreshKedvel() {
		// null or 0 shows the normal like image; any other value shows the selected image.
		if (profile.kedvenc == null || profile.kedvenc.equals(0))
			ibtnLike.setImageDrawable(getResources().getDrawable(R.drawable.prof_button_like));
		else
			ibtnLike.setImageDrawable(getResources().getDrawable(R.drawable.prof_button_like_selected));
	}

    // click on kedvel button
	private void setKedvel() {
		// A new task per press, because an AsyncTask instance can be executed only once.
		new SetKedvel().execute(new Bundle[]{});
	}
	
	/**
	 * Toggles the block state without an optimistic update: the request direction comes from
	 * tiltdatum, and the local state and button text change only after the server confirms.
	 */
	private class SetLetilt extends AsyncTask<Bundle, Void, Boolean> {
		private ProgressDialog progressDialog = new ProgressDialog(ProfileViewActivity.this);

		@Override
		protected void onPreExecute() {
        	progressDialog.show();
		}

		@Override
        protected Boolean doInBackground(Bundle... params) {
			Boolean res = false;
            try {
            	LetiltRequest rq = new LetiltRequest();
            	rq.parameterek = new LetiltRequestParameterek();
            	rq.session = Enums.session;
            	rq.randijoysession = Enums.randisession;
            	rq.parameterek.userid2 = userId;
            	// A non-null tiltdatum other than "0" means the member is blocked, so 0 asks for
            	// removal; null or "0" asks to add the block.
            	if (profile.tiltdatum != null && !profile.tiltdatum.equals("0"))
                	rq.parameterek.hozzaad = 0;
            	else 
            		rq.parameterek.hozzaad = 1;
                XMLComm<LetiltResponse> comm = new XMLComm<LetiltResponse>();
                LetiltResponse rs = comm.SendData(rq, "https://api.dating.example/index.php", LetiltResponse.class);
                // Mirrors the request: an add must be answered with "hozaadva" and a removal with
                // "torolve". Any exception, including a null response, leaves the result false.
                res = rs.eredmeny != null
                		&& (((profile.tiltdatum == null || profile.tiltdatum.equals("0"))
                		     && rs.eredmeny.equals("hozaadva"))
                		|| (profile.tiltdatum != null && !profile.tiltdatum.equals("0")
                		     && rs.eredmeny.equals("torolve")));
                Log.d("rs.eredmeny", rs.eredmeny == null ? "" : rs.eredmeny);
            } catch (Exception e) {}
            return res;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
            	// On success tiltdatum is set to the marker "1" or "0", so later presses send the
            	// opposite request; e.g. null sends 1, a "hozaadva" reply sets "1", and the button
            	// switches to engedelyezem.
            	if (profile.tiltdatum != null && !profile.tiltdatum.equals("0")) {
            		profile.tiltdatum = "0";
            	}
            	else {
            		profile.tiltdatum = "1";
            	}
            	refreshLetilt();
            }
            // The dialog is dismissed whether or not the request succeeded.
            try {
            	progressDialog.dismiss();
            } catch (Exception e) {}
        }
	}

	// show letilt button with the text matching the current block state
	private void refreshLetilt() {
		// Shows the button on other members' profiles; the own profile keeps it hidden.
		if (userId >= 0 && btnLetiltom.getVisibility() == View.GONE)
			btnLetiltom.setVisibility(View.VISIBLE);
		// Blocked state shows the engedelyezem text, otherwise the letiltom text.
		if (profile.tiltdatum != null && !profile.tiltdatum.equals("0"))	
			btnLetiltom.setText(getResources().getString(R.string.engedelyezem));
		else 
			btnLetiltom.setText(getResources().getString(R.string.letiltom));
	}
		// click on letilt button
	private void setLetilt() {
		
		// A new task per press, because an AsyncTask instance can be executed only once.
		new SetLetilt().execute(new Bundle[]{});
	}

	/**
	 * Opens the map for the shown profile with defaults for missing values: empty strings for foto
	 * and coordinates, 1 for randijoypoz, 0 for tipus and online. kod and kepoldal are passed as
	 * they are. Does nothing when loading left profile null.
	 */
	public void clickbtnMap(View v) {
		if (profile == null)
			return;
		Intent mapIntent = new Intent(this, com.obbevex.randivonal.ProfileMapActivity.class);
		
		mapIntent
				.putExtra("foto", profile.foto == null ? "" : profile.foto);
		mapIntent
				.putExtra("randijoypoz", profile.randijoypoz == null ? 1 : profile.randijoypoz.intValue());
		mapIntent
				.putExtra("szelesseg", profile.gps_szelesseg == null ? "" : profile.gps_szelesseg);
		mapIntent
				.putExtra("hosszusag", profile.gps_hosszusag == null ? "" : profile.gps_hosszusag);
		mapIntent
				.putExtra("tipus", profile.tipus == null ? 0 : profile.tipus.intValue());
		mapIntent
				.putExtra("online", profile.online == null ? 0 : profile.online.intValue());
		mapIntent
				.putExtra("kod", profile.kod);
		// Same "name, age" title as tvTitle, but an empty age when kor is null.
		mapIntent
				.putExtra("title", profile.kereszt + ", "
						+ (profile.kor == null ? "" : profile.kor.toString()));
		mapIntent
				.putExtra("kepoldal", profile.kepoldal);
		Log.d("kepoldal profile", profile.kepoldal == null ? "null" : profile.kepoldal.toString());

		startActivity(mapIntent);
	}

	@Override
	public void onScrollChanged() {
		// Recomputed on every call because the background images have no height until they have
		// been laid out.
		minPicturesHeight = ivLowerBackground.getHeight()
				+ ivUpperBackground.getHeight();
		// The strip shrinks by the scroll offset down to the minimum: with max 896 and min 300,
		// scrollY 200 gives 696 and scrollY 700 gives 196, which is raised to 300.
		int height = maxPicturesHeight - svMain.getScrollY();
		if (height < minPicturesHeight)
			height = minPicturesHeight;

		// Change photo overlay appearance
		if (userId >= 0) {
			// Only when viewing another member while the own account is loaded and has a null or 0
			// tipus; the current page view is found by a tag equal to the current item index, and
			// nothing changes when no such view exists.
			if (Enums.userProfileData != null && ((Enums.userProfileData.tipus == null) || Enums.userProfileData.tipus.equals(0))) {
				View cur = pgrMain.findViewWithTag(pgrMain.getCurrentItem());
				if (cur != null) {
					ImageView ivPhotoThumb = (ImageView) cur
							.findViewById(R.id.ivPhotoThumb);
					TextView tvPhoto = (TextView) cur.findViewById(R.id.tvPhoto);

					if (ivPhotoThumb != null) {
						// The border shows only while the strip is fully expanded.
						if (height == maxPicturesHeight)
							ivPhotoThumb.setBackgroundResource(R.drawable.border2);
						else
							ivPhotoThumb.setBackgroundColor(Color.TRANSPARENT);
						// Fades the thumbnail with the collapse: at height 696 with max 896 and
						// min 300 the ratio is 396 / 596, giving an alpha of about 169; at the
						// minimum it is 0 and at full height 255.
						float range = maxPicturesHeight - minPicturesHeight;
						float offset = height - minPicturesHeight;
						float ratio = offset / range;
						ivPhotoThumb.setAlpha((int) (255 * ratio));
					}

					if (tvPhoto != null) {
						// The photo caption shows only at full height and when the adapter reports
						// a picture.
						if (height == maxPicturesHeight && profilePagerAdapter.hasPicture()) {
							tvPhoto.setVisibility(View.VISIBLE);
						} else {
							tvPhoto.setVisibility(View.GONE);
						}
					}
				}
			}
		}
		
		// On the own profile without pictures, the tvClick hint shows only while the strip is
		// fully expanded.
		if (userId < 0 && profilePagerAdapter != null && !profilePagerAdapter.hasPicture()) {
			View cur = pgrMain.findViewWithTag(pgrMain.getCurrentItem());
			if (cur != null) {
				TextView tvClick = (TextView) cur.findViewById(R.id.tvClick);
				if (tvClick != null) {
					if (height == maxPicturesHeight)
						tvClick.setVisibility(View.VISIBLE);
					else
						tvClick.setVisibility(View.GONE);
				}
			}					
		}

		// Resizing requests another layout pass, which calls this method again through the global
		// layout listener; skipping unchanged heights stops that cycle once the height settles.
		if (rlPictures.getLayoutParams().height != height) {
			rlPictures.getLayoutParams().height = height;
			rlPictures.postInvalidate();
			rlPictures.requestLayout();
		}
	}
	
	/**
	 * Reached only in own-profile mode, where the drawer exists and the menu button is visible.
	 */
	public void clickbtnMenu(View v) {
		mDrawerGarment.toggleDrawer();
	}
	
	public void clickProfil(View v) {
		// Opens a fresh own-profile screen with userid -1 and closes this one.
		Intent i = new Intent(this, com.obbevex.randivonal.ProfileViewActivity.class);
		i.putExtra("userid", -1);
		startActivity(i);
		finish();
	}
	
	
	/**
	 * Opens ListActivity with the list mode as its integer value and the title resource, then
	 * closes this screen.
	 */
	private void listaCick(Enums.ListMode listMode, int titleResId) {
		Intent i = new Intent(getApplicationContext(),
				com.obbevex.randivonal.ListActivity.class);
		Bundle extras = new Bundle();
		extras.putInt("mode", listMode.getValue());
		extras.putInt("titleResId", titleResId);
		i.putExtras(extras);
		startActivity(i);
		finish();
	}

	/**
	 * Opens the message list and closes this screen.
	 */
	public void clickButton3(View view) {
		Intent i = new Intent(getApplicationContext(),
				com.obbevex.randivonal.MessageListActivity.class);
		startActivity(i);
		finish();
	}

	/**
	 * Each numbered button opens ListActivity in one list mode with a matching title, closing this
	 * screen.
	 */
	public void clickButton1(View view) {
		listaCick(Enums.ListMode.Keres, R.string.Kereses);
	}

	public void clickButton2(View view) {
		listaCick(Enums.ListMode.Online, R.string.Online);
	}

	public void clickButton4(View view) {
		listaCick(Enums.ListMode.Latott, R.string.Latott);
	}

	public void clickButton5(View view) {
		listaCick(Enums.ListMode.Kedvel, R.string.Kedvel);
	}

	public void clickButton6(View view) {
		listaCick(Enums.ListMode.Lattam, R.string.Lattam);
	}

	public void clickButton7(View view) {
		listaCick(Enums.ListMode.Kedvencem, R.string.Kedvencem);
	}
	public void clickButtonOffer(View view) {
		listaCick(Enums.ListMode.OFFER, R.string.we_offer_them);
	}
	/**
	 * Opens the help screen and closes this one.
	 */
	public void clickHelp(View v) {
		Intent i = new Intent(getApplicationContext(),
				com.obbevex.randivonal.HelpActivity.class);
		startActivity(i);
		finish();
	}
	@Override
	public void onBackPressed() {
		// In own-profile mode Back first closes an open drawer and otherwise goes to the Keres
		// list; on another member's profile it just closes the screen.
		if (userId < 0) {
			if(mDrawerGarment.isDrawerOpened()) {
				mDrawerGarment.closeDrawer();
			}
			else
			{
				listaCick(Enums.ListMode.Keres, R.string.Kereses);
			}
		} else {
			finish();
		}
	}
	
	/**
	 * Tutorial step counter: 1 to 3 show image pairs, 4 dismisses, and 0 after dismissal matches
	 * no case, so further taps do nothing.
	 */
	private int tutorial = 1;
	/**
	 * Each call advances the overlay one step. Steps 1 to 3 set the first image at once and the
	 * second half a second later, choosing profil images for the own profile and adatlap images
	 * otherwise. Step 4 hides the overlay and stores the mode's "seen" flag, but only while the
	 * overlay is visible. Any Throwable hides the overlay.
	 */
	public void ProfileTutClick(View v) {
		
		View tutorialLayout = findViewById(R.id.tutorialLayout);
		
		try {
			final ImageView ivTut1 = (ImageView) findViewById(R.id.ivTut1);
			final ImageView ivTut2 = (ImageView) findViewById(R.id.ivTut2);			
				
			switch (tutorial) {
			case 1: {
				if (userId < 0)
					ivTut1.setImageResource(R.drawable.profil_tut1);
				else
					ivTut1.setImageResource(R.drawable.adatlap_tuti1);
				
				// The delay runs on a separate thread so the UI thread is not blocked, and the
				// image change is posted back with runOnUiThread because views must be changed on
				// the UI thread.
				new Thread(new Runnable() {
					public void run() {
						try { Thread.sleep(500); } catch (InterruptedException e1) { e1.printStackTrace(); }
						
						runOnUiThread(new Runnable() {
							public void run() {
								if (userId < 0)
									ivTut2.setImageResource(R.drawable.profil_tut2);
								else
									ivTut2.setImageResource(R.drawable.adatlap_tuti2);
							}
						});
					}
				}).start();			
				tutorial ++;		
				break;
			}
			case 2: {
				if (userId < 0)					
					ivTut1.setImageResource(R.drawable.profil_tut3);
				else
					ivTut1.setImageResource(R.drawable.adatlap_tuti3);
					
				// Same delayed swap as step 1, with the fourth image pair.
				new Thread(new Runnable() {
					public void run() {
						try { Thread.sleep(500); } catch (InterruptedException e1) { e1.printStackTrace(); }
						
						runOnUiThread(new Runnable() {
							public void run() {
								if (userId < 0)									
									ivTut2.setImageResource(R.drawable.profil_tut4);
								else
									ivTut2.setImageResource(R.drawable.adatlap_tuti4);
							}
						});
					}
				}).start();						
				tutorial ++;
				break;
			}
			case 3: {
				// The counter moves to 4 here, so the next call dismisses the overlay.
				tutorial ++;
				if (userId < 0)
					ivTut1.setImageResource(R.drawable.profil_tut5);
				else
					ivTut1.setImageResource(R.drawable.adatlap_tuti5);
				
				new Thread(new Runnable() {
					public void run() {
						try { Thread.sleep(500); } catch (InterruptedException e1) { e1.printStackTrace(); }
						
						runOnUiThread(new Runnable() {
							public void run() {
								if (userId < 0)
									ivTut2.setImageResource(R.drawable.profil_tut6);
								else
									ivTut2.setImageResource(R.drawable.adatlap_tuti6);
							}
						});
					}
				}).start();						
				
				break;
			}
			case 4:
				// If the overlay is already hidden the counter stays at 4 and nothing is stored.
				if (tutorialLayout.getVisibility() == View.VISIBLE) {
					if (userId < 0) {
						tutorial = 0;					
						tutorialLayout.setVisibility(View.GONE);
						SetSharedBool("TutorialProfilSeen", true);
					}
					else {
						tutorial = 0;					
						tutorialLayout.setVisibility(View.GONE);
						SetSharedBool("TutorialAdatlapSeen", true);
					}
					
				}
				break;
			}
		}
		catch (Throwable t) {
			t.printStackTrace();
			tutorialLayout.setVisibility(View.GONE);
		}
	}
}
