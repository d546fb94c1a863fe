/*
 * Turns a list row tap into a system ringtone picker request; the picked sound comes back to the
 * given activity's onActivityResult under request code 512, because this listener stores nothing
 * itself.
 */
package com.talrovel.accuroam.activities.ui;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.talrovel.accuroam.AppPreferences;

/**
 * Opens the notification sound picker (request 512) with the stored sound selected.
 */
public final class RingtoneListener implements AdapterView.OnItemClickListener {

    private final Activity activity;

    /**
     * Preference key whose stored string is parsed as the sound URI that the picker shows as
     * current.
     */
    private final String key;

    public RingtoneListener(final Activity activity, final String key) {
        this.activity = activity;
        this.key = key;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
        String current = AppPreferences.getString(this.activity, this.key);
        // With no stored sound the extra is left out, so the picker opens with nothing
        // preselected.
        if (current != null) {
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(current));
        }
        this.activity.startActivityForResult(intent, 512);
    }
}
