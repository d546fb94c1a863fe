/*
 * Wraps a caller's click listener for a ToggleImageLabeledButton. Each click flips the button's
 * toggled flag and shows the on or off image for the new state. Only then does it call the wrapped
 * listener, so that listener already sees the new state.
 */
package com.talrovel.accuroam.activities.ui;

import android.view.View;

final class ToggleClickListener implements View.OnClickListener {

    final View.OnClickListener clickListener;

    final ToggleImageLabeledButton toggleButton;

    ToggleClickListener(ToggleImageLabeledButton owner, View.OnClickListener listener) {
        toggleButton = owner;
        clickListener = listener;
    }

    /**
     * Flips the toggle state, updates the image and forwards the click.
     */
    @Override
    public final void onClick(View v) {
        boolean toggle = !toggleButton.toggled.get();

        toggleButton.toggled.set(toggle);
        if (toggle) {
            toggleButton.setImageResource(toggleButton.onImageResId);
        } else {
            toggleButton.setImageResource(toggleButton.offImageResId);
        }
        clickListener.onClick(v);

    }

}
