/*
 * A vertical LinearLayout that builds one CheckBox per given text and reads or sets their checked
 * states by position, also as a comma-separated list. When the firstUnclicksOthers attribute is
 * set, one shared listener keeps item 0 and the other items mutually exclusive.
 */
package com.obbevex.randivonal.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.obbevex.randijoy.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical list of check boxes. With firstUnclicksOthers, item 0 ("any") excludes the others.
 */
public class CheckBoxList extends LinearLayout {
	private List<CheckBox> items = new ArrayList<CheckBox>();
	private boolean firstUnclicksOthers;

	public CheckBoxList(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// Reads firstUnclicksOthers from the layout attributes, using false when it is not set.
		// The finally block recycles the TypedArray even if reading throws.
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CheckBoxList, 0, 0);
		try {
			firstUnclicksOthers = a.getBoolean(R.styleable.CheckBoxList_firstUnclicksOthers, false);
		} finally {
			a.recycle();
		}
	}

	/** @param allText the text of an extra "all" row; the callers want none ("") */
	public void setItems(String[] texts, String allText) {
		// Clears both the layout and the list, so positions start at 0 again for the new texts.
		removeAllViews();
		items.clear();
		for (String text : texts) {
			CheckBox cb = new CheckBox(getContext());
			cb.setText(text);
			cb.setOnCheckedChangeListener(onChecked);
			items.add(cb);
			addView(cb);
		}
	}

	private CompoundButton.OnCheckedChangeListener onChecked = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Unchecks are ignored. This also stops recursion: the setChecked(false) calls below
			// fire this listener again with isChecked false and return here.
			if (!firstUnclicksOthers || !isChecked)
				return;
			// For example, checking item 0 unchecks items 1 to n, and checking item 2 unchecks
			// only item 0.
			int pos = items.indexOf(buttonView);
			if (pos == 0) {
				for (int i = 1; i < items.size(); i++)
					items.get(i).setChecked(false);
			} else if (items.size() > 0) {
				items.get(0).setChecked(false);
			}
		}
	};

	public boolean getSelected(int position) {
		return items.get(position).isChecked();
	}

	public void setSelected(int position, boolean selected) {
		items.get(position).setChecked(selected);
	}

	/** The checked 0-based positions, e.g. "0,3"; "" when none. */
	public String getSelecetedPosCSV() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).isChecked()) {
				if (sb.length() > 0)
					sb.append(",");
				sb.append(i);
			}
		}
		return sb.toString();
	}

	/**
	 * Only checks boxes and never unchecks any, so boxes already on stay on. Entries that are not
	 * integers or are out of range are skipped. With firstUnclicksOthers, "0,3" leaves only item 3
	 * checked, since checking 3 unchecks 0.
	 */
	public void initFromCSV(String csv) {
		for (String s : csv.split(",")) {
			try {
				int pos = Integer.parseInt(s.trim());
				if (pos >= 0 && pos < items.size())
					items.get(pos).setChecked(true);
			} catch (NumberFormatException e) {
			}
		}
	}
}
