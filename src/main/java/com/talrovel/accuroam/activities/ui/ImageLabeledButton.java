/*
 * A vertical, horizontally centred layout with an image button above a text label, acting as one
 * clickable control. Both children are built in code and get the styled image and label before
 * they are added. setEnabled and setOnClickListener pass the same value to the layout and to both
 * children, so a tap on any part reaches one listener and all three parts change enabled state
 * together.
 */
package com.talrovel.accuroam.activities.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrovel.accuroam.StyleAttributes;

/**
 * A button made of an image with a text label below it.
 */
public class ImageLabeledButton extends LinearLayout {

    protected TextView label;

    protected ImageButton imageButton;

    /**
     * Constructor
     * 
     * @param context the context to use for operation
     * @param attrs the attribute set to define behaviour
     */
    public ImageLabeledButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        setGravity(Gravity.CENTER_HORIZONTAL);
        setOrientation(VERTICAL);
        setClickable(true);

        imageButton = new ImageButton(context);
        // A transparent background leaves only the image visible, with no button frame around it.
        imageButton.setBackgroundResource(android.R.color.transparent);
        label = new TextView(context);

        if (attrs != null) {
            TypedArray a =
                    context
                            .obtainStyledAttributes(attrs, StyleAttributes.imageLabeledButton, 0, 0);

            // Index 0 of the attributes is the image resource and index 1 is a string resource for
            // the label, which is parsed as HTML so its markup is rendered.
            imageButton.setImageResource(a.getResourceId(0, 0));
            imageButton.setPadding(0, 0, 0, 0);

            RelativeLayout.LayoutParams params =
                    new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT);

            label.setText(Html.fromHtml(context.getString(a.getResourceId(1, 0), null)));
            label.setLayoutParams(params);

            // Recycled once both ids are read; the array must not be used after this.
            a.recycle();
        }

        // Adding the image first puts it above the label in this vertical layout.
        addView(imageButton);
        addView(label);
    }

    /** {@inheritDoc} */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /** {@inheritDoc} */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The children are set too, since enabling the parent alone leaves them unchanged.
        imageButton.setEnabled(enabled);
        label.setEnabled(enabled);
    }

    /** {@inheritDoc} */
    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        imageButton.setOnClickListener(l);
        label.setOnClickListener(l);
    }

}
