/*
 * Shows a description so that it wraps around a thumbnail. It indents the opening lines of a
 * TextView, then frees that view from its spot beside the thumbnail in a RelativeLayout, so later
 * lines run to the left edge.
 */
package com.obbevex.randivonal.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class OverflowHelper {
	
	/**
	 * Sets the text with its first lines indented so it flows around the thumbnail,
	 * then lets the text view extend to the left edge.
	 * 
	 * @param description the text to show
	 * @param thumbnailView the thumbnail the text flows around
	 * @param messageView the view that receives the text
	 * @param display the current display
	 */
	public static void flowText(String description, View thumbnailView, TextView messageView, Display display) {
		SpannableString ss = new SpannableString(description);
		DisplayMetrics metrics = messageView.getContext().getResources().getDisplayMetrics();
		// The 80dp margin is turned into pixels for this screen. For example, at density 3.0 it
		// becomes 240 px.
		ss.setSpan(new OverflowLeadingMarginSpan(5, (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 80, metrics)), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		messageView.setText(ss);
		// The cast needs the message view to sit inside a RelativeLayout; any other parent throws
		// ClassCastException.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) messageView.getLayoutParams();
		layoutParams.leftMargin = 0;
		int[] rules = layoutParams.getRules();
		// Clearing RIGHT_OF changes the rule array in place, so the view no longer sits beside the
		// thumbnail once the layout is measured again.
		rules[RelativeLayout.RIGHT_OF] = 0;
	}
}
