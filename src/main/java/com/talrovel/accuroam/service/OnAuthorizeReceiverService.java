/*
 * Acts on an authorization result carried as a ConnectionState extra together with an SSID. A
 * failed authentication bans the SSID until the current time plus the positive clock offset, in
 * milliseconds. A successful one connects to the SSID. Other states do nothing, and any exception
 * is only logged.
 */
package com.talrovel.accuroam.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.talrovel.accuroam.AppPreferences;
import com.talrovel.accuroam.model.ConnectionState;
import com.talrovel.accuroam.util.ClockOffset;
import com.talrovel.accuroam.util.WifiUtils;

import java.util.Date;

public class OnAuthorizeReceiverService extends IntentService {

	public static final String LOG_TAG = AppPreferences.getTag(OnAuthorizeReceiverService.class);
	
	public OnAuthorizeReceiverService() {
		super("OnAuthorizeReceiverService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// A missing extra gives null, which matches neither branch.
		ConnectionState connectionState = (ConnectionState)intent.getSerializableExtra("EXTRA_CONNECTION_STATE");
		Log.i(LOG_TAG,"OnAuthorizeReceiverService#onHandleIntent: " + connectionState);

		try {
			if(connectionState == ConnectionState.AUTHENTICATION_FAILED){
				int correction = ClockOffset.getOffset(this);

				// The offset is added to the current time in milliseconds, so an offset of 60000
				// bans the SSID for one minute. An offset of zero or less bans nothing.
				if(correction>0){
					WifiUtils.banNetwork(this, intent.getStringExtra("SSID"), new Date(System.currentTimeMillis() + correction));
				}
			} else if(connectionState== ConnectionState.AUTHENTICATED) {
				WifiUtils.connectToSsid(this, intent.getStringExtra("SSID"));
			} 
		} catch (Exception e) {
			Log.e(LOG_TAG, e.getMessage());
		}
	}
}
