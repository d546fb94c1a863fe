/*
 * Makes three sections of SettingsActivity's notifications section follow a master switch: each
 * section's row, title, caption, checkbox and image view are enabled or disabled together.
 */
package com.talrovel.accuroam.activities;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrovel.accuroam.R;
import com.brisanix.android.accordion.widget.AccordionView;

final class NotificationToggleListener implements CompoundButton.OnCheckedChangeListener {
    private final SettingsActivity activity;
    private final AccordionView     accordion;

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        setSectionEnabled(R.id.settings_notify_disconnects, isChecked);
        setSectionEnabled(R.id.settings_vibrate, isChecked);
        setSectionEnabled(R.id.settings_ringtone, isChecked);
    }

    /**
     * Looks the section up by id in notificationsSection; a missing section is skipped, but inside
     * a found one the title and caption views are expected to exist.
     */
    private void setSectionEnabled(int id, boolean flagEnabled) {
        View section = activity.notificationsSection.findViewById(id);
        if (section != null) {
            section.setEnabled(flagEnabled);
            TextView title = (TextView) section.findViewById(R.id.list_complex_title);
            title.setEnabled(flagEnabled);
            TextView caption = (TextView) section.findViewById(R.id.list_complex_caption);
            caption.setEnabled(flagEnabled);
            CheckBox checkBox = (CheckBox) section.findViewById(R.id.list_complex_checkbox);
            if (checkBox != null) {
                // Any checked box is cleared whether the section is being enabled or disabled, so
                // each sub-setting comes back unchecked after re-enabling.
                if (checkBox.isChecked()) {
                    checkBox.setChecked(false);
                }
                checkBox.setEnabled(flagEnabled);
            }
            // The image view is optional, like the checkbox.
            ImageView imageView = (ImageView) section.findViewById(R.id.list_complex_image_view);
            if (imageView != null) {
                imageView.setEnabled(flagEnabled);
            }
        }
    }

    NotificationToggleListener(SettingsActivity settingsActivity, AccordionView accordionView) {
        activity = settingsActivity;
        accordion = accordionView;
    }
}
