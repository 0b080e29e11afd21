/*
 * Shows a label above a CheckBoxList and passes item setup, selection by position and CSV export
 * and import straight through to it, so the wrapped list holds all selection state.
 */
package com.obbevex.randivonal.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbevex.randijoy.R;

public class DelCheckboxListView extends RelativeLayout implements BaseView {
	private CheckBoxList cblMain;
	protected TextView tvLabel;

	public DelCheckboxListView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		initDelCheckboxListView(context, attrs);
	}

	public DelCheckboxListView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		initDelCheckboxListView(context, attrs);
	}

	public DelCheckboxListView(final Context context) {
		super(context);
		initDelCheckboxListView(context, null);
	}

	protected void initDelCheckboxListView(final Context context, final AttributeSet attrs) {
		((Activity) getContext()).getLayoutInflater().inflate(R.layout.delcheckboxlist, this, true);
		cblMain = (CheckBoxList) findViewById(R.id.cblMain);
		tvLabel = (TextView) findViewById(R.id.tvLabel);

		// The label is read from index 0 of the OnOffView styleable, as in the other views.
		if (attrs != null) {
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.OnOffView, 0, 0);
            try {
                setText(a.getString(0));
            } finally {
                a.recycle();
            }
        }
	}

	public void setItems(String[] items, String allText) {
		cblMain.setItems(items, allText);
	}

	public boolean getSelected(int position) {
		return cblMain.getSelected(position);
	}

	public void setSelected(int position, boolean selected) {
		cblMain.setSelected(position, selected);
	}

	@Override
	public String getText() {
		// Reads the text back from the label rather than from a field, so it reflects whatever
		// setText or the layout put there.
		return tvLabel.getText().toString();
	}

	@Override
	public void setText(final String text) {
		tvLabel.setText(text);
	}

	/**
	 * Both CSV methods are handled entirely by cblMain; this view adds nothing to the format.
	 */
	public String getSelecetedPosCSV() {
		return cblMain.getSelecetedPosCSV();
	}

	public void initFromCSV(String csv) {
		cblMain.initFromCSV(csv);
	}
}
