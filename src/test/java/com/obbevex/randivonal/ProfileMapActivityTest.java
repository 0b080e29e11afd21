/*
 * Robolectric test opens the member map screen with the extras a caller passes for one member. It
 * checks that the screen places a single marker and centres the map on the given latitude.
 */
package com.obbevex.randivonal;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.obbevex.randijoy.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;

import stubserver.Member;

public class ProfileMapActivityTest extends AppTest {

	@Test
	public void membersLocationScreenShowsOnePinAtTheirPosition() throws Exception {
		signIn(member("anna@example.hu", "Anna"));
		Member bela = member("bela@example.hu", "Béla", "nem", "2");
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// A blank 40×40 JPEG gives the member a stored photo, so the foto extra names a real
		// picture.
		Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		String foto = server.store.addPhoto(bela, jpeg.toByteArray(), 1).keppath;

		Intent i = new Intent().putExtra("foto", foto).putExtra("randijoypoz", 1).putExtra("szelesseg", "47.53")
				.putExtra("hosszusag", "21.62").putExtra("tipus", 0).putExtra("online", 1).putExtra("kod", bela.kod)
				.putExtra("title", "Béla, 36").putExtra("kepoldal", 2);
		ProfileMapActivity a = Robolectric.buildActivity(ProfileMapActivity.class, i.setClass(
				org.robolectric.RuntimeEnvironment.getApplication(), ProfileMapActivity.class)).setup().get();
		// getMap exposes the map object, so its markers and projection can be read.
		GoogleMap map = ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		waitFor(() -> map.getMarkers().size() == 1);

		assertEquals("Béla, 36", ((TextView) a.findViewById(R.id.tvTitle)).getText().toString());
		// The centre latitude is the mean of the visible region's far-left and near-right corners,
		// and it must be within 0.01 of the 47.53 passed in.
		assertEquals(47.53, map.getProjection().getVisibleRegion().farLeft.latitude / 2
				+ map.getProjection().getVisibleRegion().nearRight.latitude / 2, 0.01);
	}
}
