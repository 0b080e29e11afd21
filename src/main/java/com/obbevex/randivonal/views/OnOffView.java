/*
 * A labelled yes/no switch made of two buttons. setOn stores the state in _on and restyles both
 * buttons: the selected one gets its pushed drawable and a highlight colour chosen by
 * Enums.isRandiVonal, and the other gets its normal drawable and black text. Clicks go through
 * onClick into setOn. The label, button texts, four drawables, initial state and enabled flag are
 * read from XML attributes during construction, and setButtonsEnabled switches both buttons
 * together.
 */
package com.obbevex.randivonal.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbevex.randijoy.R;
import com.obbevex.randivonal.Enums;

public class OnOffView extends RelativeLayout implements View.OnClickListener, BaseView {
    /**
     * is the yes button selected (true) or the no button (false)
     */
    private boolean _on = true;

    /**
     * whether both buttons are enabled
     */
    private boolean buttonsEnabled;

    /**
     * Label text
     */
    private String text = "";

    /**
     * Set only from attributes 1 and 2; they stay null when the view is built without attributes.
     */
    private String yesText;
    private String noText;

    /**
     * Filled only from attributes: index 3 is the normal yes drawable, 4 pushed yes, 5 normal no,
     * 6 pushed no.
     */
    private Drawable noBackground;
    private Drawable yesBackground;
    private Drawable pushedNoBackground;
    private Drawable pushedYesBackground;

    protected TextView tvLabel;
    private Button btnYes;
    private Button btnNo;

    public OnOffView(final Context context) {
        super(context);
        initOnOffView(context, null);
    }

    public OnOffView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initOnOffView(context, attrs);
    }

    public OnOffView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initOnOffView(context, attrs);
    }

    protected void initOnOffView(final Context context, final AttributeSet attrs) {
        // In a layout editor preview nothing is inflated, so the child view fields stay null.
        if (!isInEditMode()) {
            ((Activity) getContext()).getLayoutInflater().inflate(R.layout.onoff, this, true);

            tvLabel = (TextView) findViewById(R.id.tvLabel);
            btnYes = (Button) findViewById(R.id.btn_seen_notify_yes);
            btnNo = (Button) findViewById(R.id.btn_seen_notify_no);

            btnYes.setOnClickListener(this);
            btnNo.setOnClickListener(this);

            // Without attributes setOn is not called here, so the buttons keep their layout
            // appearance even though _on starts true.
            if (attrs != null) {
                TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.OnOffView, 0, 0);
                try {
                    setText(a.getString(0));
                    yesText = a.getString(1);
                    noText = a.getString(2);

                    yesBackground = a.getDrawable(3);
                    noBackground = a.getDrawable(5);

                    pushedYesBackground = a.getDrawable(4);
                    pushedNoBackground = a.getDrawable(6);

                    btnYes.setText(yesText);
                    btnNo.setText(noText);

                    // Index 7, default true; this runs after the drawables are loaded because
                    // setOn applies them immediately.
                    setOn(a.getBoolean(7, true));

                    // Index 8, default true.
                    setButtonsEnabled(a.getBoolean(8, true));

                } finally {
                    a.recycle();
                }
            }
        }
    }

    /**
     * @return the on
     */
    public boolean isOn() {
        return this._on;
    }

    /**
     * @param _on
     *            the on to set
     */
    public void setOn(final boolean _on) {
        this._on = _on;
        // The selected button gets its pushed background and the highlight colour, and the other
        // button is reset to its normal background and black text.
        if (_on) {
            btnYes.setBackgroundDrawable(pushedYesBackground);
            if (Enums.isRandiVonal) {
                btnYes.setTextColor(getResources().getColor(R.color.red));
            } else {
                btnYes.setTextColor(getResources().getColor(R.color.gaypink));
            }

            btnNo.setBackgroundDrawable(noBackground);
            btnNo.setTextColor(getResources().getColor(R.color.black));
        } else {
            btnNo.setBackgroundDrawable(pushedNoBackground);
            if (Enums.isRandiVonal) {
                btnNo.setTextColor(getResources().getColor(R.color.red));
            } else {
                btnNo.setTextColor(getResources().getColor(R.color.gaypink));
            }

            btnYes.setBackgroundDrawable(yesBackground);
            btnYes.setTextColor(getResources().getColor(R.color.black));
        }
        invalidate();
        requestLayout();
    }

    @Override
    public void onClick(View v) {
        // btnYes turns the switch on and any other view, in practice btnNo, turns it off; clicking
        // the already selected button just applies the same state again.
        setOn(v == btnYes);
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public void setText(final String text) {
        this.text = text;
        tvLabel.setText(text);
        invalidate();
        requestLayout();
    }

    public boolean isButtonsEnabled() {
        return buttonsEnabled;
    }

    public void setButtonsEnabled(boolean buttonsEnabled) {
        // The field and both buttons change together; disabled buttons deliver no clicks, so the
        // state can then change only through setOn.
        this.buttonsEnabled = buttonsEnabled;
        btnNo.setEnabled(buttonsEnabled);
        btnYes.setEnabled(buttonsEnabled);
    }
}
