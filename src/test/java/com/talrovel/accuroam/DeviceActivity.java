package com.talrovel.accuroam;

import android.app.Activity;
import android.app.Dialog;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Robolectric's Activity.removeDialog only forgets the dialog; the platform also dismisses it.
 */
@Implements(Activity.class)
public class DeviceActivity extends ShadowActivity {

    @Implementation
    @Override
    protected void removeDialog(int id) {
        Dialog dialog = getDialogById(id);
        if (dialog != null) {
            dialog.dismiss();
        }
        super.removeDialog(id);
    }
}
