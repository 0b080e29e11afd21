/*
 * Compound view that inflates a message-and-icon layout into itself and fills both from XML
 * attributes or later setter calls. Every constructor goes through init, which reads the styleable
 * values, looks up the two child views and applies any values that were set.
 */
package com.obbevex.randivonal;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbevex.randijoy.R;

public class InfoBox extends RelativeLayout {
	
	private TextView tvMessage;
	private ImageView ivIcon;
	
	/**
	 * -1 marks an unset resource id, and init compares against it before applying text or an icon.
	 */
	private int messageResourceId = -1;
	private int resourceId = -1;
	private String message;

	public InfoBox(Context context) {
		super(context);
		init(null);
	}

	public InfoBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public InfoBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}
	
	private void init(AttributeSet attrs) {
		View content = LayoutInflater.from(getContext()).inflate(R.layout.view_offer_info, this);

		// In the layout editor the child views are never looked up, so tvMessage and ivIcon stay
		// null there.
		if (isInEditMode()) {
			return;
		}

		if (attrs != null) {
			// Both indexes are read with a default of -1, so an absent attribute leaves the
			// inflated layout's own text or icon.
			TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.Infobox);
			// 0 - message
			// 1 - icon
			messageResourceId = typedArray.getResourceId(0, -1);
			resourceId = typedArray.getResourceId(1, -1);
			typedArray.recycle();
		}

		tvMessage = (TextView) content.findViewById(R.id.message);
		ivIcon = (ImageView) content.findViewById(R.id.icon);
		
		if (messageResourceId != -1) {
			tvMessage.setText(messageResourceId);
		}
		if (!TextUtils.isEmpty(message)) {
			tvMessage.setText(message);
		}
		if (resourceId != -1) {
			ivIcon.setImageResource(resourceId);
		}
	}

	
	public void setMessage(int messageResourceId) {
		this.messageResourceId = messageResourceId;
		tvMessage.setText(messageResourceId);
	}
	
	public void setMessage(String message) {
		this.message = message;
		tvMessage.setText(message);
	}

	public void setResourceId(int resourceId) {
		this.resourceId = resourceId;
		ivIcon.setImageResource(resourceId);
	}

}
