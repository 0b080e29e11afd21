/*
 * Lets the user build a search from a set of criterion rows. onCreate registers every criterion in
 * allSearchItems. loadDefault then rebuilds a row for each criterion set in the
 * SearchSendParameterek passed in under the "Parameter" extra. Picking an entry in spAdd adds its
 * row to llSearch and removes it from the spinner; a row's delete button removes the row and
 * offers the criterion again, and refreshCurSearchVisible rebuilds the spinner after each change.
 * Each row is tagged with its criterion key, and collectSearchSendParameterek reads the rows back
 * into a new parameter object that the back key or the save button returns as the activity result.
 */
package com.obbevex.randivonal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.obbevex.randijoy.R;
import com.obbevex.randivonal.Models.SearchSendParameterKap;
import com.obbevex.randivonal.Models.SearchSendParameterek;
import com.obbevex.randivonal.views.BaseView;
import com.obbevex.randivonal.views.DelAddressView;
import com.obbevex.randivonal.views.DelCheckboxListView;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Listens for selections on spAdd itself, so choosing a criterion adds its row at once;
 * clickibtnAdd does the same on a button press.
 */
public class SearchActivity extends GAActivity implements AdapterView.OnItemSelectedListener {
	
	/**
	 * Container of the criterion rows; its children's tags are the only record of which criteria
	 * are active when the result is collected.
	 */
	private LinearLayout llSearch;
	/**
	 * Holds this activity so adapters, inflation and the final setResult and finish calls can use
	 * it.
	 */
	private Context context;
	/**
	 * Spinner of criteria that have no row yet, with a prompt at position 0 that never adds
	 * anything.
	 */
	private Spinner spAdd;

	/**
	 * One search criterion: its label, how its row is built and whether it is still offered in
	 * spAdd.
	 */
	private class LayoutSpinnerVisible {
		private String name;
		/**
		 * Layout resource to inflate for the row; null means the row is built from viewClass by
		 * reflection instead.
		 */
		private Integer layout;
		/**
		 * True while the criterion has no row on screen, so it is listed in spAdd; addSearchItem
		 * clears it and clickibtnDel sets it again.
		 */
		private boolean visible;
		/**
		 * Key of the criterion in allSearchItems, stored as the row's tag so deletion and
		 * collection can find the criterion again.
		 */
		private int pos;
		private Class<BaseView> viewClass;
		/**
		 * Entries for the row's spinners or checkbox list; null for rows that have neither.
		 */
		private String[] values;
		
		/**
		 * addSearchItem calls getConstructor(Context.class) on viewClass, so any class passed here
		 * needs a public constructor taking a Context.
		 */
		public LayoutSpinnerVisible(String name, Integer layout, int pos, Class viewClass, String[] values) {
			super();
			this.name = name;
			this.layout = layout;
			this.visible = true;
			this.pos = pos;
			this.viewClass = viewClass;
			this.values = values;
		}
	}
	
	/**
	 * Every criterion, keyed 0 to 22; refreshCurSearchVisible walks keys 0 to size-1, so the keys
	 * must stay contiguous from 0.
	 */
	private HashMap<Integer, LayoutSpinnerVisible> allSearchItems = new HashMap<Integer, SearchActivity.LayoutSpinnerVisible>();
	
	/**
	 * Rebuilt by refreshCurSearchVisible: maps a spAdd position minus one to the criterion shown
	 * there, skipping criteria that already have a row.
	 */
	private HashMap<Integer, LayoutSpinnerVisible> curSearchItems = new HashMap<Integer, SearchActivity.LayoutSpinnerVisible>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because window features cannot be requested once the
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;
		setContentView(R.layout.activity_search);

		llSearch = (LinearLayout) findViewById(R.id.llSearch);
		spAdd = (Spinner) findViewById(R.id.spAdd);
		spAdd.setOnItemSelectedListener(this);
		
		// Labels indexed by criterion key; the array needs at least 23 entries for the lookups
		// below.
		String[] searchItemNames = getResources().getStringArray(R.array.search_item_names);
		
		// 0
		String[] items = new String[82];
		// Ages 16 to 97 fill indexes 0 to 81, so a value v sits at index v-16, which loadDefault
		// relies on; for example, 30 sits at index 14.
		for (int i=16; i <= 97; i++) {
			items[i-16] = String.valueOf(i);
		}
		allSearchItems.put(0, new LayoutSpinnerVisible(searchItemNames[0], R.layout.search_item_kor, 0, null, items));
		// 1
		items = new String[112];
		// Index 0 is a "-" entry meaning no bound; heights 100 to 210 fill indexes 1 to 111, so a
		// height h sits at index h-99, e.g. 150 at index 51.
		items[0] = "-";
		for (int i=100; i <= 210; i++) {
			items[i-99] = String.valueOf(i);
		}
		allSearchItems.put(1, new LayoutSpinnerVisible(searchItemNames[1], R.layout.search_item_magassag, 1, null, items));
		// 2
		allSearchItems.put(2, new LayoutSpinnerVisible(searchItemNames[2], R.layout.search_item_binaryvalue, 2, null, null));
		// 3
		allSearchItems.put(3, new LayoutSpinnerVisible(searchItemNames[3], R.layout.search_item_binaryvalue, 3, null, null));
		// 4
		allSearchItems.put(4, new LayoutSpinnerVisible(searchItemNames[4], R.layout.search_item_binaryvalue, 4, null, null));
		// 5
		allSearchItems.put(5, new LayoutSpinnerVisible(searchItemNames[5], R.layout.search_item_binaryvalue, 5, null, null));
		// 6
		allSearchItems.put(6, new LayoutSpinnerVisible(searchItemNames[6], R.layout.search_item_binaryvalue, 6, null, null));
		//7
		String[] kapcsolatiAllapot = getResources().getStringArray(R.array.relations);
		// The order of this array must match the positions decoded in loadDefault and
		// collectSearchSendParameterek: position 0 sets no flag, and positions 1 to 13 each map to
		// flags.
		allSearchItems.put(7, new LayoutSpinnerVisible(searchItemNames[7], R.layout.search_item_spinner, 7, null, kapcsolatiAllapot));
		//8
		allSearchItems.put(8, new LayoutSpinnerVisible(searchItemNames[8], null, 8, DelAddressView.class, null));
		//9
		allSearchItems.put(9, new LayoutSpinnerVisible(searchItemNames[9], R.layout.search_item_text, 9, null, null));
		//10
		items = getResources().getStringArray(R.array.languages);
		// Criteria 10 to 22 all use DelCheckboxListView, filled from the given array; the
		// selection is read by getSelecetedPosCSV and restored by initFromCSV.
		allSearchItems.put(10, new LayoutSpinnerVisible(searchItemNames[10], null, 10, DelCheckboxListView.class, items));
		//11
		items = getResources().getStringArray(R.array.profession);
		allSearchItems.put(11, new LayoutSpinnerVisible(searchItemNames[11], null, 11, DelCheckboxListView.class, items));
		//12
		items = getResources().getStringArray(R.array.income);
		allSearchItems.put(12, new LayoutSpinnerVisible(searchItemNames[12], null, 12, DelCheckboxListView.class, items));
		//13
		items = getResources().getStringArray(R.array.religion);
		allSearchItems.put(13, new LayoutSpinnerVisible(searchItemNames[13], null, 13, DelCheckboxListView.class, items));
		//14
		items = getResources().getStringArray(R.array.prayer);
		allSearchItems.put(14, new LayoutSpinnerVisible(searchItemNames[14], null, 14, DelCheckboxListView.class, items));
		//15
		items = getResources().getStringArray(R.array.zodiac);
		allSearchItems.put(15, new LayoutSpinnerVisible(searchItemNames[15], null, 15, DelCheckboxListView.class, items));
		//16
		items = getResources().getStringArray(R.array.physique);
		allSearchItems.put(16, new LayoutSpinnerVisible(searchItemNames[16], null, 16, DelCheckboxListView.class, items));
		//17
		items = getResources().getStringArray(R.array.haircolor);
		allSearchItems.put(17, new LayoutSpinnerVisible(searchItemNames[17], null, 17, DelCheckboxListView.class, items));
		//18
		items = getResources().getStringArray(R.array.eyecolor);
		allSearchItems.put(18, new LayoutSpinnerVisible(searchItemNames[18], null, 18, DelCheckboxListView.class, items));
		//19
		items = getResources().getStringArray(R.array.alcohol);
		allSearchItems.put(19, new LayoutSpinnerVisible(searchItemNames[19], null, 19, DelCheckboxListView.class, items));
		//20
		items = getResources().getStringArray(R.array.eating);
		allSearchItems.put(20, new LayoutSpinnerVisible(searchItemNames[20], null, 20, DelCheckboxListView.class, items));
		//21
		items = getResources().getStringArray(R.array.sportfrequecy);
		allSearchItems.put(21, new LayoutSpinnerVisible(searchItemNames[21], null, 21, DelCheckboxListView.class, items));
		//22
		items = getResources().getStringArray(R.array.sport);
		allSearchItems.put(22, new LayoutSpinnerVisible(searchItemNames[22], null, 22, DelCheckboxListView.class, items));

		Bundle extras = getIntent().getExtras();
		// The caller's previous search, if any, so the screen opens with the same criteria; the
		// same key carries the result back.
		SearchSendParameterek ssp = (SearchSendParameterek) extras.getSerializable("Parameter");
		loadDefault(ssp);
	}
	
	/**
	 * Adds a row for each criterion present in ssp and sets its controls to the stored values,
	 * then rebuilds spAdd once so the added criteria drop out of it. A null ssp only builds the
	 * spinner, with every criterion offered.
	 */
	private void loadDefault(SearchSendParameterek ssp) {
		if (ssp == null) {
			refreshCurSearchVisible();
			return;
		}
			
		// The age row is restored only when both bounds are set; each value becomes a spinner
		// index by subtracting 16, the first age in the list.
		if (ssp.korig != null && ssp.kortol != null) {
			View itemView = addSearchItem(0);
			Spinner spSpinner1 = (Spinner) itemView.findViewById(R.id.spSpinner1);
			spSpinner1.setSelection(ssp.kortol - 16);
			Spinner spSpinner2 = (Spinner) itemView.findViewById(R.id.spSpinner2);
			spSpinner2.setSelection(ssp.korig - 16);
		}

		// The height row is restored if either bound is set; a missing bound selects the "-" entry
		// at index 0.
		if (ssp.magastol != null || ssp.magasig != null) {
			View itemView = addSearchItem(1);
			Spinner spSpinner1 = (Spinner) itemView.findViewById(R.id.spSpinner1);
			if (ssp.magastol != null) {
				spSpinner1.setSelection(ssp.magastol - 99);
			} else {
				spSpinner1.setSelection(0);
			}
			Spinner spSpinner2 = (Spinner) itemView.findViewById(R.id.spSpinner2);
			if (ssp.magasig != null) {
				spSpinner2.setSelection(ssp.magasig - 99);
			} else {
				spSpinner2.setSelection(0);
			}
		}

		// Flag criteria 2 to 6 only need their row to exist; collectSearchSendParameterek sets the
		// flag to 1 for any such row.
		if (ssp.megfelelsz != null) {
			addSearchItem(2);
		}
		
		if (ssp.diplomas != null) {
			addSearchItem(3);
		}
		
		if (ssp.nem_dohanyzik != null) {
			addSearchItem(4);
		}
		
		if (ssp.keppublikus != null) {
			addSearchItem(5);
		}

		if (ssp.online != null) {
			addSearchItem(6);
		}

		if (ssp.kap != null) {
			View itemView = addSearchItem(7);
			Spinner spinner = (Spinner) itemView.findViewById(R.id.spSpinner);
			// Flags are checked in list order and each match overrides the previous selection, so
			// when several are 1 the last one checked wins.
			if (ssp.kap.lattam != null && ssp.kap.lattam == 1) {
				spinner.setSelection(1);
			}
			
			if (ssp.kap.latott != null && ssp.kap.latott == 1) {
				spinner.setSelection(2);
			}

			if (ssp.kap.nemlattam != null && ssp.kap.nemlattam == 1) {
				spinner.setSelection(3);
			}
			
			if (ssp.kap.nemlatott != null && ssp.kap.nemlatott == 1) {
				spinner.setSelection(4);
			}
			
			// The two flags together map to the single combined entry at position 7, which
			// collectSearchSendParameterek decodes back into both flags.
			if (ssp.kap.kedvencem != null && ssp.kap.kedvencem == 1 && ssp.kap.kedvelnek != null && ssp.kap.kedvelnek == 1) {
				spinner.setSelection(7);
			} else {
				if (ssp.kap.kedvencem != null && ssp.kap.kedvencem == 1) {
					spinner.setSelection(5);
				}
	
				if (ssp.kap.kedvelnek != null && ssp.kap.kedvelnek == 1) {
					spinner.setSelection(6);
				}
			}
			
			if (ssp.kap.irtam != null && ssp.kap.irtam == 1) {
				spinner.setSelection(8);
			}
			
			if (ssp.kap.nemirtam != null && ssp.kap.nemirtam == 1) {
				spinner.setSelection(9);
			}
			
			if (ssp.kap.irt != null && ssp.kap.irt == 1) {
				spinner.setSelection(10);
			}
			
			if (ssp.kap.letiltottam != null && ssp.kap.letiltottam == 1) {
				spinner.setSelection(11);
			}
			
			if (ssp.kap.pontoztam != null && ssp.kap.pontoztam == 1) {
				spinner.setSelection(12);
			}
			
			if (ssp.kap.pontozott != null && ssp.kap.pontozott == 1) {
				spinner.setSelection(13);
			}

		}
		
		if (ssp.lakhely != null) {
			DelAddressView view = (DelAddressView) addSearchItem(8);
			// A value of 1 means current position; any other value restores the region and city
			// chosen by hand, matching the 1 and 2 written by collectSearchSendParameterek.
			if (ssp.lakhely == 1) {
				view.setCurPos(true);
			} else {
				view.setCurPos(false);
				view.setCountyId(ssp.regio);
				view.setCity(ssp.varos);
			}
		}
		
		if (ssp.szoveg != null) {
			View itemView = addSearchItem(9);
			EditText etText = (EditText) itemView.findViewById(R.id.etText);
			etText.setText(ssp.szoveg);
		}

		if (ssp.nyelv2_2011 != null) {
			DelCheckboxListView view = (DelCheckboxListView) addSearchItem(10);
			// Restores the checkbox selection from the stored string, in the form
			// getSelecetedPosCSV writes in collectSearchSendParameterek.
			view.initFromCSV(ssp.nyelv2_2011);
		}
		
		if (ssp.sfoglalkozas != null) {
			DelCheckboxListView view = (DelCheckboxListView) addSearchItem(11);
			view.initFromCSV(ssp.sfoglalkozas);
		}
		
		if (ssp.sjovedelem_2011 != null) {
			DelCheckboxListView view = (DelCheckboxListView) addSearchItem(12);
			view.initFromCSV(ssp.sjovedelem_2011);
		}

		if (ssp.vallas != null) {
			DelCheckboxListView view = (DelCheckboxListView) addSearchItem(13);
			view.initFromCSV(ssp.vallas);
		}
		
		if (ssp.vallas_gyak != null) {
			DelCheckboxListView view = (DelCheckboxListView) addSearchItem(14);
			view.initFromCSV(ssp.vallas_gyak);
		}
			
		if (ssp.jegy != null) {
			DelCheckboxListView view = (DelCheckboxListView) addSearchItem(15);
			view.initFromCSV(ssp.jegy);
		}
		
		if (ssp.alkat_2011 != null) {
			DelCheckboxListView view = (DelCheckboxListView) addSearchItem(16);
			view.initFromCSV(ssp.alkat_2011);
		}
		
		if (ssp.hajsz != null) {
			DelCheckboxListView view = (DelCheckboxListView) addSearchItem(17);
			view.initFromCSV(ssp.hajsz);
		}
		
		if (ssp.szemsz != null) {
			DelCheckboxListView view = (DelCheckboxListView) addSearchItem(18);
			view.initFromCSV(ssp.szemsz);
		}
		
		if (ssp.ital != null) {
			DelCheckboxListView view = (DelCheckboxListView) addSearchItem(19);
			view.initFromCSV(ssp.ital);
		}
		
		if (ssp.etkezes != null) {
			DelCheckboxListView view = (DelCheckboxListView) addSearchItem(20);
			view.initFromCSV(ssp.etkezes);
		}

		if (ssp.sportgyak != null) {
			DelCheckboxListView view = (DelCheckboxListView) addSearchItem(21);
			view.initFromCSV(ssp.sportgyak);
		}

		if (ssp.sport != null) {
			DelCheckboxListView view = (DelCheckboxListView) addSearchItem(22);
			view.initFromCSV(ssp.sport);
		}
		
		// Runs once, after all rows are added, so the spinner lists only criteria that still have
		// no row.
		refreshCurSearchVisible();
	}

	/**
	 * Rebuilds spAdd from scratch: the prompt first, then each still-visible criterion in key
	 * order, recording in curSearchItems which criterion each position stands for. Once every
	 * criterion has a row only the prompt remains, and the spinner is disabled.
	 */
	private void refreshCurSearchVisible() {
		boolean adaptableFound = false;
		ArrayList<String> searchItems = new ArrayList<String>();
		searchItems.add(getResources().getString(R.string.valasszfeltetelt));
		// Cleared so positions from the previous adapter cannot point at criteria that now have
		// rows.
		curSearchItems.clear();
		int curIndex = 0;
		// Relies on keys 0 to size-1 all being present; a gap would make get return null.
		for (int i=0; i < allSearchItems.size(); i++) {
			LayoutSpinnerVisible lsv = allSearchItems.get(i);
			if (lsv.visible) {
				curSearchItems.put(curIndex++, lsv);
				searchItems.add(lsv.name);
			}
		}
		
		ArrayAdapter<String> adSearchItems = new ArrayAdapter<String>(context,
				android.R.layout.simple_spinner_item, searchItems);
		adSearchItems.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Position 0 is the prompt, which onItemSelected ignores, so a selection event for it adds
		// no row.
		spAdd.setAdapter(adSearchItems);

		if (searchItems.size() <= 1) {
			adaptableFound = false;
		} else {
			adaptableFound = true;
		}
		
		spAdd.setEnabled(adaptableFound);
	}
	
	/**
	 * Looks up by key; used by loadDefault, which knows criterion keys rather than spinner
	 * positions.
	 */
	private View addSearchItem(int pos) {
		LayoutSpinnerVisible lsv = allSearchItems.get(pos);
		return addSearchItem(lsv);
	}
	
	/**
	 * Builds the row for one criterion, appends it to llSearch and marks the criterion as no
	 * longer offered. Callers must call refreshCurSearchVisible afterwards for spAdd to reflect
	 * this. The row is returned so the caller can preset its controls.
	 */
	private View addSearchItem(LayoutSpinnerVisible lsv) {
		View ll = null;
    	Integer layout = lsv.layout;
    	
    	lsv.visible = false;
    	
    	// With no layout, creates viewClass through its Context constructor and gives it the
    	// label; only checkbox lists receive lsv.values.
    	if (layout == null) {
    		try {   
    			Constructor<BaseView> constructor = lsv.viewClass.getConstructor(Context.class);
    			ll = (View) constructor.newInstance(context);
    			
    			((BaseView) ll).setText(lsv.name);
    			
    			if (ll instanceof DelCheckboxListView) {
    				((DelCheckboxListView) ll).setItems(lsv.values, "");
    			}
    		} catch (Exception ex) {
    			// Reflection failures are printed and not rethrown.
    			ex.printStackTrace();
    		}
		} else {

			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent; llSearch.addView below attaches it.
			ll = inflater.inflate(layout, null);

			TextView tvLabel = (TextView) ll.findViewById(R.id.tvLabel);
			tvLabel.setText(lsv.name);

			// A layout may hold spSpinner, spSpinner1, spSpinner2 or none of them; fillSpinner
			// skips the ones it lacks, so both spinners of the age and height rows get the same
			// list.
			Spinner spSpinner = (Spinner) ll.findViewById(R.id.spSpinner);
			fillSpinner(spSpinner, lsv);
			
			Spinner spSpinner1 = (Spinner) ll.findViewById(R.id.spSpinner1);
			fillSpinner(spSpinner1, lsv);

			Spinner spSpinner2 = (Spinner) ll.findViewById(R.id.spSpinner2);
			fillSpinner(spSpinner2, lsv);
			
		}

		// The tag is the criterion key, read back by clickibtnDel and
		// collectSearchSendParameterek.
		ll.setTag(lsv.pos);
		
		llSearch.addView(ll);
    	return ll;
	}
	
	/**
	 * Null spinners are ignored, so this can be called for every spinner id whatever the layout
	 * holds.
	 */
	private void fillSpinner(Spinner spSpinner, LayoutSpinnerVisible lsv) {
		if (spSpinner != null) {
			ArrayAdapter<String> spAdapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_spinner_item, lsv.values);
    		spAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    		spSpinner.setAdapter(spAdapter);
		}
	}

	/**
	 * Delete handler: the clicked view's parent is taken as the row, so the delete button must sit
	 * directly in the row's root view for the tag lookup to work. The criterion is made visible
	 * again and spAdd is rebuilt, so it can be added again.
	 */
	public void clickibtnDel(View view) {
		View llChild = (View) view.getParent();
		
		Integer id = (Integer) llChild.getTag();
		
		allSearchItems.get(id).visible = true;
		llSearch.removeView(llChild);
		
		refreshCurSearchVisible();
	}
	
	/**
	 * Reads each row in llSearch, by its tag, into a fresh parameter object; criteria without a
	 * row stay unset. kap is created up front and dropped at the end if no relation entry was
	 * chosen.
	 */
	private SearchSendParameterek collectSearchSendParameterek() {
		SearchSendParameterek res = new SearchSendParameterek();
		res.kap = new SearchSendParameterKap();
		boolean isKap = false;
		for (int i=0; i < llSearch.getChildCount(); i++) {
			View itemView = llSearch.getChildAt(i);
			Integer tagSelPos = (Integer) itemView.getTag();
			if (tagSelPos != null) {
				switch (tagSelPos) {
				case 0:
					// Korom
					try {
						Spinner spSpinner1 = (Spinner) itemView.findViewById(R.id.spSpinner1);
						String kortol = (String) spSpinner1.getSelectedItem();
						// The entries are numeric strings, so Integer.valueOf gives the age
						// itself, e.g. entry "30" gives 30. A failure is printed, and any bound
						// not yet read stays unset.
						res.kortol = Integer.valueOf(kortol);
							
						Spinner spSpinner2 = (Spinner) itemView.findViewById(R.id.spSpinner2);
						String korig = (String) spSpinner2.getSelectedItem();
						res.korig = Integer.valueOf(korig);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					break;
				case 1:
					// Magasság
					try {
						Spinner spSpinner1 = (Spinner) itemView.findViewById(R.id.spSpinner1);
						String s = (String) spSpinner1.getSelectedItem();
						// The "-" entry leaves that bound null, so a search can have only a lower
						// or only an upper height.
						if (s.equals("-")) {
							res.magastol = null;
						} else {
							res.magastol = Integer.valueOf((String) spSpinner1.getSelectedItem());
						}
						
						Spinner spSpinner2 = (Spinner) itemView.findViewById(R.id.spSpinner2);
						s = (String) spSpinner2.getSelectedItem();
						if (s.equals("-")) {
							res.magasig = null;
						} else {
							res.magasig = Integer.valueOf((String) spSpinner2.getSelectedItem());
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					break;
				case 2:
					res.megfelelsz = 1;
					break;
				case 3:
					res.diplomas = 1;
					break;
				case 4:
					res.nem_dohanyzik = 1;
					break;
				case 5:
					res.keppublikus = 1;
					break;
				case 6:
					res.online = 1;
					break;
				case 7:
					Spinner spSpinner = (Spinner) itemView.findViewById(R.id.spSpinner);
					// Positions follow the order of R.array.relations set up in onCreate; position
					// 0, or any position above 13, sets no flag and leaves isKap false.
					int curPos = spSpinner.getSelectedItemPosition();
					
					switch (curPos) {
					case 1:
						isKap = true;
						res.kap.lattam = 1;
						break;
					case 2:
						isKap = true;
						res.kap.latott = 1;
						break;
					case 3:
						isKap = true;
						res.kap.nemlattam = 1;
						break;
					case 4:
						isKap = true;
						res.kap.nemlatott = 1;
						break;
					case 5:
						isKap = true;
						res.kap.kedvencem = 1;
						break;
					case 6:
						isKap = true;
						res.kap.kedvelnek = 1;
						break;
					// The combined entry sets both flags; loadDefault maps this pair back to
					// position 7.
					case 7:
						isKap = true;
						res.kap.kedvencem = 1;
						res.kap.kedvelnek = 1;
						break;
					case 8:
						isKap = true;
						res.kap.irtam = 1;
						break;
					case 9:
						isKap = true;
						res.kap.nemirtam = 1;
						break;
					case 10:
						isKap = true;
						res.kap.irt = 1;
						break;
					case 11:
						isKap = true;
						res.kap.letiltottam = 1;
						break;
					case 12:
						isKap = true;
						res.kap.pontoztam = 1;
						break;
					case 13:
						isKap = true;
						res.kap.pontozott = 1;
						break;
					}
					
					break;
				case 8:
					// Lakhely
					DelAddressView addressView = (DelAddressView) itemView;
					// Current-position mode sends coordinates from Enums with tavolsag 5000; the
					// hand-picked mode sends region, city and orszag 1 instead.
					if (addressView.isCurPos()) {
						res.lakhely  = 1;
						res.gps_hosszusag = Enums.GPSLon;
						res.gps_szelesseg = Enums.GPSLat;
						res.tavolsag  = 5000;
					} else {
						res.lakhely  = 2;
						res.regio = addressView.getCountyId();
						res.varos = addressView.getCity();
						res.orszag = 1;
						res.tavolsag  = 5000;
					}
					break;
				case 9:
					// Szöveg
					EditText etText = (EditText) itemView.findViewById(R.id.etText);
					// Empty text leaves szoveg null, so an empty text row counts the same as no
					// text row.
					if (!etText.getText().toString().isEmpty()) {
						res.szoveg = etText.getText().toString();
					}
					break;
				case 10:
					// Nyelv
					DelCheckboxListView view = (DelCheckboxListView) itemView;
					// The language selection is written to both language fields.
					res.nyelv2_2011 = view.getSelecetedPosCSV();
					res.nyelv_2011 = view.getSelecetedPosCSV();
					break;
				case 11:
					// Foglalkozás
					view = (DelCheckboxListView) itemView;
					res.sfoglalkozas = view.getSelecetedPosCSV();
					break;
				case 12:
					// Jövedelem
					view = (DelCheckboxListView) itemView;
					res.sjovedelem_2011 = view.getSelecetedPosCSV();
					break;
					
				case 13:
					// Vallás
					view = (DelCheckboxListView) itemView;
					res.vallas = view.getSelecetedPosCSV();
					break;
				case 14:
					// Vallás gyakorlat
					view = (DelCheckboxListView) itemView;
					res.vallas_gyak = view.getSelecetedPosCSV();
					break;
				case 15:
					// Áll
					view = (DelCheckboxListView) itemView;
					res.jegy = view.getSelecetedPosCSV();
					break;
				case 16:
					// Alkat
					view = (DelCheckboxListView) itemView;
					res.alkat_2011 = view.getSelecetedPosCSV();
					break;
				case 17:
					// Hajszin
					view = (DelCheckboxListView) itemView;
					res.hajsz = view.getSelecetedPosCSV();
					break;
				case 18:
					// Szemszín
					view = (DelCheckboxListView) itemView;
					res.szemsz = view.getSelecetedPosCSV();
					break;
				case 19:
					// Ital
					view = (DelCheckboxListView) itemView;
					res.ital = view.getSelecetedPosCSV();
					break;
				case 20:
					// Étkezés
					view = (DelCheckboxListView) itemView;
					res.etkezes = view.getSelecetedPosCSV();
					break;
				case 21:
					// Sportgyak. gyak
					view = (DelCheckboxListView) itemView;
					res.sportgyak = view.getSelecetedPosCSV();
					break;
				case 22:
					// Sport
					view = (DelCheckboxListView) itemView;
					res.sport = view.getSelecetedPosCSV();
					break;
				}
			}
		}

		// With no relation chosen, kap is sent as null rather than as an object with every flag
		// unset.
		if (!isKap) {
			res.kap = null;
		}
		
		return res;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key returns the current criteria, as the save button does, calling setResult
		// before finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mGaTracker.sendEvent("Joy Randi", "ButtonPress", "Search", null);
			Intent intent = new Intent();
			SearchSendParameterek params = collectSearchSendParameterek();
			intent.putExtra("Parameter", params);
			((Activity) context).setResult(RESULT_OK, intent);
			((Activity) context).finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	public void clickibtnAdd(View view) {
		// Does the same as onItemSelected: adds the chosen criterion's row, then rebuilds spAdd so
		// the criterion drops out of the list.
		int pos = spAdd.getSelectedItemPosition();
		if (pos > 0) {
			// Position 0 is the prompt, as in onItemSelected.
			LayoutSpinnerVisible lsv = curSearchItems.get(pos-1);
			addSearchItem(lsv);
		
			refreshCurSearchVisible();
		}
	}

	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Reads spAdd's own position rather than the position argument; both name the same entry,
		// because this listener is set only on spAdd.
		int pos = spAdd.getSelectedItemPosition();
		if (pos > 0) {
			LayoutSpinnerVisible lsv = curSearchItems.get(pos-1);
			addSearchItem(lsv);
		
			refreshCurSearchVisible();
		}
	}

	public void onNothingSelected(AdapterView<?> parent) {
		
	}

	/**
	 * Save button: packs the rows into the result under "Parameter", the key onCreate reads.
	 */
	public void MentesClick(View v) {
		mGaTracker.sendEvent("Joy Randi", "ButtonPress", "Search", null);
		Intent intent = new Intent();
		SearchSendParameterek params = collectSearchSendParameterek();
		intent.putExtra("Parameter", params);
		((Activity) context).setResult(RESULT_OK, intent);
		((Activity) context).finish();
	}
	
	/**
	 * Cancel button: finishes without setResult, so the caller gets the default canceled result
	 * and no parameters.
	 */
	public void MegsemClick(View v) {
		((Activity) context).finish();
	}
}
