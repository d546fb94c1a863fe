/*
 * Writes each checked-state change of a compound button to the boolean preference under the given
 * key, using the context it was built with.
 */
package com.talrovel.accuroam.activities.ui;

import android.content.Context;
import android.widget.CompoundButton;

import com.talrovel.accuroam.AppPreferences;

public final class PreferenceToggleListener implements CompoundButton.OnCheckedChangeListener {
	private final Context context;
	private final String key;
	
	public PreferenceToggleListener(Context context, String key) {
		this.context = context;
		this.key = key;
	}
	
	@Override
	public final void onCheckedChanged(CompoundButton button, boolean checked) {
		AppPreferences.setBoolean(context, key, checked);
	}
}
