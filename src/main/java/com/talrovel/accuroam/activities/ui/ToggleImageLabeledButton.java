/*
 * An image view with an on/off state that starts off. The on image comes from index 0 of the
 * imageLabeledButton attributes and the off image from index 0 of the toggleImageLabeledButton
 * attributes. Any listener set on it is wrapped in a ToggleClickListener, which flips the toggled
 * flag and swaps the image before calling it.
 */
package com.talrovel.accuroam.activities.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.talrovel.accuroam.StyleAttributes;

import java.util.concurrent.atomic.AtomicBoolean;

public class ToggleImageLabeledButton extends ImageView {

    int onImageResId;

    int offImageResId;

    /**
     * Starts false to match the off image set in the constructor; ToggleClickListener reads and
     * writes it.
     */
    AtomicBoolean toggled = new AtomicBoolean(false);

    public ToggleImageLabeledButton(Context context, AttributeSet attrs) {

        super(context, attrs);

        if (attrs != null) {
            TypedArray a =
                    context
                            .obtainStyledAttributes(attrs, StyleAttributes.imageLabeledButton, 0, 0);
            onImageResId = a.getResourceId(0, 0);
            // Each TypedArray is recycled before the next one is obtained from the other attribute
            // set.
            a.recycle();
            a =
                    context
                            .obtainStyledAttributes(attrs, StyleAttributes.toggleImageLabeledButton, 0, 0);
            offImageResId = a.getResourceId(0, 0);
            a.recycle();

            setImageResource(offImageResId);
        }

    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // The wrapping happens on every call, so the toggle always runs before the caller's
        // listener.
        super.setOnClickListener(new ToggleClickListener(this, l));

    }
}
