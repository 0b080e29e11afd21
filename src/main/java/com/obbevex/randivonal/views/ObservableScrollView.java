/*
 * A ScrollView that reports every scroll change to one registered listener, without passing the
 * offsets.
 */
package com.obbevex.randivonal.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** A ScrollView that tells its callbacks when it scrolls. */
public class ObservableScrollView extends ScrollView {
	private Callbacks callbacks;

	public interface Callbacks {
		void onScrollChanged();
	}

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCallbacks(Callbacks callbacks) {
		this.callbacks = callbacks;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// The listener runs after super, so the view's scroll position already holds the new
		// value. With no listener set, scrolling just happens.
		if (callbacks != null)
			callbacks.onScrollChanged();
	}
}
