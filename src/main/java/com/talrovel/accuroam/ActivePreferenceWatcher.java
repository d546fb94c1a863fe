/*
 * Reacts to writes of the observed keys. A false value removes matching networks and a true value
 * sends an authorize broadcast. Changes to "active" or "showInternetConnectionStatus" then rebuild
 * the status notification.
 */
package com.talrovel.accuroam;

import android.content.Context;
import android.content.Intent;

import com.talrovel.accuroam.util.NetworkUtils;

final class ActivePreferenceWatcher implements PreferenceWatcher {
	
	
	@Override
	public final void onPreferenceChanged(Context context, String key, String value) {
		// Boolean.valueOf reads null or any text other than "true" (any case) as false. The flag
		// passed on is true only for the "active" key.
		if (!Boolean.valueOf(value)) {
			NetworkUtils.removeMatchingNetwork(context, "active".equals(key));
		}
		else {
			context.sendBroadcast(new Intent("com.mobily.accuroam.receivers.ACTION_AUTHORIZE"));
		}
		
		if ("active".equals(key) || "showInternetConnectionStatus".equals(key)) {			
			// Cancelling first means no stale status message remains when showStatusNotification
			// decides to post nothing.
			Notifications.cancelStatusMessage(context);	
			Notifications.showStatusNotification(context);			
		}
		
	}

	@Override
	public final boolean isObserved(String key) {	
		return "allowRoaming".equals(key) 
				|| "active".equals(key) 
				|| "showInternetConnectionStatus".equals(key);
	}

}
