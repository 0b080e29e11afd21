/*
 * Checks that the map screen turns search results into markers and searches again when the camera
 * moves. The test signs one member in, places three others at given coordinates and opens the
 * search list first, so results exist. It then opens MapActivity at a set camera position and taps
 * each marker. The two members close together share one marker that opens ListUserGroupActivity,
 * while the distant one gets its own marker that opens a screen by userid. Moving the camera must
 * leave one marker, and Back must hand back the last camera position.
 */
package com.obbevex.randivonal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.obbevex.randijoy.R;
import com.obbevex.randivonal.Models.SearchReceiveFelhasznalo;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

import stubserver.Member;

public class MapActivityTest extends AppTest {

	/**
	 * Writes the latitude and longitude into the member's szelesseg and hosszusag fields and
	 * returns the same object, so it can wrap a member(...) call inline.
	 */
	private static Member at(Member m, double lat, double lon) {
		m.szelesseg = lat;
		m.hosszusag = lon;
		return m;
	}

	/** Taps the marker and returns the screen it opened. */
	private static Intent tap(MapActivity a, GoogleMap map, Marker m) {
		map.clickMarker(m);
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void searchResultsShowAsGroupedPinsAndMovingTheMapSearchesAroundTheNewCentre() throws Exception {
		signIn(member("bela@example.hu", "Béla", "nem", "2"));
		// These two points differ by less than a thousandth of a degree, close enough that the
		// test expects one shared marker; the third point lies far away.
		at(member("anna@example.hu", "Anna"), 47.4979, 19.0402);
		at(member("cili@example.hu", "Cili"), 47.4983, 19.0408);
		Member dora = at(member("dora@example.hu", "Dóra"), 47.5316, 21.6273);
		// Opening the list runs the search, and rows waits for its results before the map is
		// built.
		ListActivity list = ListActivityTest.open(Enums.ListMode.Keres, R.string.Kereses);
		ListActivityTest.rows(list);

		Intent i = new Intent(list, MapActivity.class).putExtra("lastCameraPosition",
				new CameraPosition(new LatLng(47.4979, 19.0402), 14, 0, 0));
		MapActivity a = Robolectric.buildActivity(MapActivity.class, i).setup().get();
		GoogleMap map = ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		// Three members but only two markers, because the close pair is grouped.
		waitFor(() -> map.getMarkers().size() == 2);

		ArrayList<String> names = new ArrayList<String>();
		for (Marker m : map.getMarkers()) {
			Intent next = tap(a, map, m);
			// A group marker's intent carries its members in "felhasznalok"; any other marker must
			// open the distant member by userid.
			if (next.getComponent().getClassName().equals(ListUserGroupActivity.class.getName()))
				for (SearchReceiveFelhasznalo f : (ArrayList<SearchReceiveFelhasznalo>) next.getSerializableExtra("felhasznalok"))
					names.add(f.kereszt);
			else
				assertEquals(dora.kod, next.getIntExtra("userid", 0));
		}
		assertEquals(2, names.size());
		assertEquals(true, names.contains("Anna") && names.contains("Cili"));

		// Centres the camera on the distant member; the test then expects the map to search around
		// that point and show only this member.
		map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(47.5316, 21.6273), 14));
		waitFor(() -> map.getMarkers().size() == 1 && backgroundIdle());
		assertEquals(dora.kod, tap(a, map, map.getMarkers().get(0)).getIntExtra("userid", 0));

		// Back hands the camera position to the list, which reopens the map there
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		CameraPosition last = shadowOf(a).getResultIntent().getParcelableExtra("lastCameraPosition");
		// Only the latitude is checked, within 0.0001 degrees, and it must be the one the camera
		// was moved to.
		assertEquals(47.5316, last.target.latitude, 0.0001);
	}
}
