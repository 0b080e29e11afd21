/*
 * Base for screens that have a sliding side menu. A subclass supplies its layout through the
 * abstract setContentView(). onCreate then sets the header, wraps the screen in a DrawerGarment,
 * swaps the menu button icon as the drawer opens and closes, and creates the badge handler. Badge
 * polling runs only between onResume and onPause. Every navigation click starts its target screen
 * and then finishes this one, so menu moves replace the current screen instead of stacking on it.
 */
package com.obbevex.randivonal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.obbevex.randijoy.R;
import com.github.eddieringle.android.libs.undergarment.widgets.DrawerGarment;

public abstract class MenuActivity extends Activity {

	protected DrawerGarment mDrawerGarment;

	protected Context context;

	/**
	 * Created at the end of onCreate, after the layout exists, because its constructor looks up
	 * badge views; onResume and onPause assume it is already non-null.
	 */
	private MenuBadgeHandler menuBadgeHandler;

	@Override
	protected void onPause() {
		menuBadgeHandler.stopTimer();
		super.onPause();
	}

	@Override
	public void onResume() {
		menuBadgeHandler.startTimer();
		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The subclass must set a real layout here, because the header, the drawer and the button
		// lookups below all search its views.
		setContentView();

		context = this;

		HeaderHandler headerHandler = new HeaderHandler(this);
		headerHandler.setActivationHeader();

		mDrawerGarment = new DrawerGarment(this, R.layout.menu);

		final ImageButton btnMenu = (ImageButton) findViewById(R.id.buttonMenu);

		// The button turns red while the drawer is open and goes back to the plain icon when it
		// closes.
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

		menuBadgeHandler = new MenuBadgeHandler(this);

	}

	public abstract void setContentView();

	/**
	 * Step counter for ProfileTutClick: 1 and 2 each show a step, and once it reaches 3 further
	 * clicks match no case and do nothing.
	 */
	private int tutorial=1;
	
	private Button onlineBtn;
	
	/**
	 * Marks a menu entry as the current screen: selected background, text colour chosen by
	 * Enums.isRandiVonal (red or gaypink), 20px left padding, the given icon on the left and a
	 * shadow on the right.
	 */
	protected void pushButton(int buttonResId, int menuicon) {

		Button b = (Button) findViewById(buttonResId);

		b.setBackgroundResource(R.drawable.flatbuttonselected);
		if (Enums.isRandiVonal)
			b.setTextColor(getResources().getColor(R.color.red));
		else 
			b.setTextColor(getResources().getColor(R.color.gaypink));
		
		b.setPadding(20, 0, 0, 0);
		b.setCompoundDrawablesWithIntrinsicBounds(menuicon, 0, R.drawable.menu_shadow, 0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// The menu key closes an open drawer and otherwise toggles it open; returning true stops
		// the key from reaching the default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (mDrawerGarment.isDrawerOpened()) {
				mDrawerGarment.closeDrawer();
			} else {
				mDrawerGarment.toggleDrawer();
			}
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.photo, menu);
		return true;
	}

	public void clickProfil(View v) {
		Intent i = new Intent(getApplicationContext(), ProfileViewActivity.class);
		// -1 is the same id MessageActivity uses to fetch Enums.userProfileData, so this opens the
		// user's own profile.
		i.putExtra("userid", -1);
		startActivity(i);
		finish();
	}

	/**
	 * Hands ListActivity the mode's int value and a title string resource, then finishes this
	 * screen.
	 */
	protected void listaCick(Enums.ListMode l, int titleResId) {
		Intent i = new Intent(getApplicationContext(), ListActivity.class);
		Bundle b = new Bundle();
		b.putInt("mode", l.getValue());
		b.putInt("titleResId", titleResId);
		i.putExtras(b);
		startActivity(i);
		finish();
	}

	public void clickButton1(View view) {
		listaCick(Enums.ListMode.Keres, R.string.Kereses);
	}

	public void clickButton3(View view) {
		Intent i = new Intent(getApplicationContext(), MessageListActivity.class);
		startActivity(i);
		finish();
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

	public void clickHelp(View v) {
		Intent i = new Intent(getApplicationContext(), HelpActivity.class);
		startActivity(i);
		finish();
	}

	public void ProfileTutClick(View v) {

		final ImageView ivTut1 = (ImageView) findViewById(R.id.ivTut1);
		final ImageView ivTut2 = (ImageView) findViewById(R.id.ivTut2);

		switch (tutorial) {
		case 1:
			ivTut1.setImageResource(R.drawable.menu_tuti1);

			// The second image changes 500ms later. The wait runs on a background thread and the
			// view update is posted through runOnUiThread, since views may only be touched on the
			// UI thread. An interrupt only prints the trace and still applies the image.
			new Thread(new Runnable() {
				public void run() {

					try {
						Thread.sleep(500);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					runOnUiThread(new Runnable() {
						public void run() {
							try {
								ivTut2.setImageDrawable(getResources().getDrawable(R.drawable.terkep_tuti4));
							} catch (Throwable t) {
								t.printStackTrace();
							}
						}
					});
				}

			}).start();

			// The counter advances right away rather than after the delay, so a quick second click
			// runs case 2 while the first delayed update may still be pending.
			tutorial++;

			break;

		case 2:
			ivTut1.setImageResource(R.drawable.terkep_tuti1);

			new Thread(new Runnable() {
				public void run() {

					try {
						Thread.sleep(500);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					runOnUiThread(new Runnable() {
						public void run() {
							ivTut2.setImageDrawable(getResources().getDrawable(R.drawable.terkep_tuti2));
						}
					});

				}
			}).start();

			tutorial++;

			break;
		
		}
	}

}
