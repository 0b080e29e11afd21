/*
 * Runs the app once in a Robolectric sandbox. main starts a StubServer, passes its port and an
 * optional activity name on as system properties, and runs this class through JUnitCore so the
 * Robolectric runner builds the sandbox. launch then reads those properties inside the sandbox,
 * lets queued and background work finish, and reports what the screen shows.
 */
package com.obbevex.randivonal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import stubserver.StubServer;

/**
 * Starts the app under Robolectric, with the stand-in server on a free port: launches the manifest's launcher activity (or the activity
 * named by the first argument or the property launcher.activity), lets the splash's delay pass, prints the texts on screen and
 * writes a screenshot to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	public static void main(String[] args) throws Exception {
		int port = new StubServer().start(0);
		System.setProperty("randivonal.server", "127.0.0.1:" + port);
		System.out.println("Stand-in server on 127.0.0.1:" + port);
		if (args.length > 0)
			System.setProperty("launcher.activity", args[0]);
		// The properties must be set before JUnitCore starts, because launch reads them inside the
		// sandbox it creates.
		JUnitCore.main(Launcher.class.getName());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void launch() throws Exception {
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(
				System.getProperty("launcher.activity", "com.obbevex.randivonal.randijoy.SplashActivity"));
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
				"0123456789abcdef");
		Activity activity = Robolectric.buildActivity(cls).setup().get();
		// idleFor advances Robolectric's clock by 5 s and runs the delayed messages due by then,
		// so a splash delay fires without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// Then waits up to 100 × 50 ms = 5 s of real time for AsyncTask work, and idles once more
		// to run the results that work posted.
		for (int i = 0; i < 100 && !AppTest.backgroundIdle(); i++)
			Thread.sleep(50);
		shadowOf(Looper.getMainLooper()).idle();
		Activity shown = activity;
		// Robolectric records a started activity but does not create it, so the screen printed and
		// drawn is still the launched one. The next activity is only named.
		android.content.Intent next = shadowOf(activity).getNextStartedActivity();
		System.out.println("Screen: " + shown.getClass().getName() + (next == null ? "" : " (started " + next.getComponent() + ")"));
		View root = shown.getWindow().getDecorView();
		printTexts(root);
		// createBitmap rejects a zero width or height, so a view that was never laid out gives a
		// 1×1 image. The NATIVE graphics mode makes draw produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and the target folder must already exist.
		FileOutputStream out = new FileOutputStream("target/screen.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: target/screen.png");
	}

	private static void printTexts(View view) {
		// Skips whole subtrees that are invisible or gone. Every non-empty TextView is printed in
		// depth-first order, Buttons and EditTexts included.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
