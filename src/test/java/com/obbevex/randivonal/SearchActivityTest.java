/*
 * Tests the search filters screen as it is reached from the list in Keres mode, reusing
 * ListActivityTest's open, row, rows and drawer. Tapping the list's first (summary) row starts
 * SearchActivity for a result; edit() builds that activity from the captured intent. The tests
 * then set criteria through spinners, and save() returns the result to the list, which reloads.
 * Each test checks the list's rows, whose first entry is the "filters" summary row, and the
 * summary text, against which stored members should match.
 */
package com.obbevex.randivonal;

import static com.obbevex.randivonal.ListActivityTest.drawer;
import static com.obbevex.randivonal.ListActivityTest.open;
import static com.obbevex.randivonal.ListActivityTest.row;
import static com.obbevex.randivonal.ListActivityTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.obbevex.randijoy.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import stubserver.Member;
import stubserver.Message;

public class SearchActivityTest extends AppTest {

	/** Opens the filters from the search list's summary row. */
	private SearchActivity edit(ListActivity list) {
		row(list, 0).performClick();
		ShadowActivity.IntentForResult started = shadowOf(list).peekNextStartedActivityForResult();
		assertEquals(1, started.requestCode);
		return Robolectric.buildActivity(SearchActivity.class, started.intent).setup().get();
	}

	/** Saves the filters and hands them back to the list, which reloads. */
	private void save(SearchActivity search, ListActivity list) {
		search.findViewById(R.id.btnSave).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
		// Hands the search screen's own result intent to the list, as if SearchActivity had
		// returned on its own.
		shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				shadowOf(search).getResultIntent());
	}

	/** Adds the criterion (key = position in search_item_names) from the spinner; gives its row. */
	private View add(SearchActivity search, int key) {
		select((Spinner) search.findViewById(R.id.spAdd), search.getResources().getStringArray(R.array.search_item_names)[key]);
		return criterion(search, key);
	}

	private View criterion(SearchActivity search, int key) {
		LinearLayout rows = (LinearLayout) search.findViewById(R.id.llSearch);
		waitFor(() -> rows.findViewWithTag(key) != null);
		return rows.findViewWithTag(key);
	}

	/**
	 * Every matching position gets selected; with no match the spinner keeps its selection, and
	 * choose() then waits for an item that never becomes selected.
	 */
	private void select(Spinner spinner, String item) {
		for (int i = 0; i < spinner.getCount(); i++)
			if (item.equals(spinner.getItemAtPosition(i)))
				spinner.setSelection(i);
	}

	private void choose(Spinner spinner, String item) {
		select(spinner, item);
		waitFor(() -> item.equals(spinner.getSelectedItem()));
	}

	private String summary(ListActivity list) {
		return ((TextView) row(list, 0).findViewById(R.id.tvKeres)).getText().toString();
	}

	@Test
	public void savedAgeAndPlaceNarrowTheSearchAndSurviveAnotherListUntilACriterionIsRemoved() throws Exception {
		Member bela = member("bela@example.hu", "Béla", "nem", "2", "pkortol", "20", "pkorig", "70");
		member("anna@example.hu", "Anna");
		member("cili@example.hu", "Cili", "regio", "2", "varos", "Pécs");
		member("dora@example.hu", "Dóra", "regio", "2", "varos", "Pécs", "datum", "1960-03-01");
		signIn(bela);
		ListActivity list = open(Enums.ListMode.Keres, R.string.Kereses);
		// Before any filter is set, all three women are listed.
		assertEquals(Arrays.asList("filters", "Anna Cili Dóra"), rows(list));

		SearchActivity search = edit(list);
		View kor = criterion(search, 0);
		choose((Spinner) kor.findViewById(R.id.spSpinner1), "30");
		choose((Spinner) kor.findViewById(R.id.spSpinner2), "40");
		View lakhely = add(search, 8);
		choose((Spinner) lakhely.findViewById(R.id.spCounty), "Baranya");
		choose((Spinner) lakhely.findViewById(R.id.spCity), "Pécs");
		save(search, list);
		// Only Cili is left: Anna is not in Pécs, and Dóra, born in 1960, is outside 30 to 40.
		assertEquals(Arrays.asList("filters", "Cili"), rows(list));
		assertEquals("30 - 40 ÉV, PÉCS", summary(list));

		ListActivity online = drawer(list, R.id.btnOnline);
		rows(online);
		online.onBackPressed();
		// Going back from the online list starts the search list again, and the reopened list must
		// still apply the saved filters.
		list = open(shadowOf(online).getNextStartedActivity());
		assertEquals(Arrays.asList("filters", "Cili"), rows(list));

		search = edit(list);
		criterion(search, 0).findViewById(R.id.ibtnDel).performClick();
		save(search, list);
		// With the age criterion deleted, only the place filter remains, so both members in Pécs
		// come back.
		assertEquals(Arrays.asList("filters", "Cili Dóra"), rows(list));
	}

	@Test
	public void theAddButtonAddsNothingWhileNoCriterionIsChosenOrLeft() throws Exception {
		signIn(member("bela@example.hu", "Béla", "nem", "2"));
		ListActivity list = open(Enums.ListMode.Keres, R.string.Kereses);
		rows(list);
		SearchActivity search = edit(list);
		Spinner spAdd = (Spinner) search.findViewById(R.id.spAdd);
		LinearLayout rows = (LinearLayout) search.findViewById(R.id.llSearch);
		int shown = rows.getChildCount();
		search.findViewById(R.id.ibtnAdd).performClick();
		assertEquals(shown, rows.getChildCount());
		// Position 0 is never selected, so the loop ends once only that item is left in spAdd (or
		// after 23 passes); the 23 rows present then are what the final add click must leave
		// unchanged.
		for (int i = 0; i < 23 && spAdd.getCount() > 1; i++)
			spAdd.setSelection(1);
		search.findViewById(R.id.ibtnAdd).performClick();
		assertEquals(23, rows.getChildCount());
	}

	@Test
	public void theWroteToMeRelationFiltersAndIsNamedInTheSummary() throws Exception {
		Member bela = member("bela@example.hu", "Béla", "nem", "2");
		Member anna = member("anna@example.hu", "Anna");
		member("cili@example.hu", "Cili");
		// Anna writes to Béla, so Anna matches the irt relation for Béla and Cili does not.
		Message m = new Message();
		m.felado = anna.kod;
		m.cimzett = bela.kod;
		server.store.messages.add(m);
		signIn(bela);
		ListActivity list = open(Enums.ListMode.Keres, R.string.Kereses);
		rows(list);

		SearchActivity search = edit(list);
		choose((Spinner) add(search, 7).findViewById(R.id.spSpinner), list.getString(R.string.irt));
		save(search, list);
		assertEquals(Arrays.asList("filters", "Anna"), rows(list));
		assertTrue(summary(list).contains(list.getString(R.string.irt).toUpperCase()));
	}
}
