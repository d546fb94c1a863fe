/*
 * Lets the user enter a new password for a scanned network passed as the "networkToChangePasswd"
 * extra. onCreate looks up the saved configuration matching the scan result and shows the
 * network's SSID and security type. It gives that configuration and security type to the save
 * button's listener, while the show-password checkbox and cancel button get their own listeners.
 */
package com.talrovel.accuroam.activities;

import android.app.Activity;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.talrovel.accuroam.R;
import com.talrovel.accuroam.model.SecurityType;
import com.talrovel.accuroam.util.WifiUtils;

import java.util.List;

public class ChangeNetworkPasswordActivity extends Activity {

	EditText passwordField;
	/**
	 * Set in onCreate before the configured networks are read.
	 */
	WifiManager wifiManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.network_password_change);

		wifiManager = (WifiManager)getSystemService(WIFI_SERVICE);

		ScanResult scanResult = getIntent().getExtras().getParcelable("networkToChangePasswd");
		SecurityType securityType = SecurityType.fromScanResult(scanResult);
		List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
		// As in AddNetworkActivity, the result is null when no saved configuration matches, and it
		// is passed to the save listener as is.
		WifiConfiguration wifiConfiguration = WifiUtils.findMatchingConfiguration(scanResult, configuredNetworks);

		((TextView)findViewById(R.id.network_ssid)).setText(scanResult.SSID);
		((TextView)findViewById(R.id.network_security)).setText(securityType.toString());

		passwordField = (EditText)findViewById(R.id.network_password);
		CheckBox showPasswordCheckbox = (CheckBox)findViewById(R.id.showPasswordCheckbox);
		showPasswordCheckbox.setOnClickListener(new ChangePasswordToggleListener(this));

		//Save network button
		Button saveButton = (Button)findViewById(R.id.saveNetworkButton);
		saveButton.setOnClickListener(new SavePasswordClickListener(this, wifiConfiguration, securityType));

		Button cancelButton = (Button)findViewById(R.id.addCancelButton);
		cancelButton.setOnClickListener(new CancelPasswordClickListener(this));

	}
}
