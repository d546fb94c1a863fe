/*
 * Shows one scanned Wi-Fi network, passed as the "networkToAdd" extra, and lets the user connect
 * to it. onCreate fills in SSID, signal and security, and shows live connection details when this
 * is the current network. It also hands the scan result, security type and any matching saved
 * configuration to the connect button's listener. addNetwork either reuses that configuration or
 * builds one from the password field, then registers, saves and enables it, asks to reconnect and
 * brings StatusActivity forward.
 */
package com.talrovel.accuroam.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.talrovel.accuroam.AppPreferences;
import com.talrovel.accuroam.R;
import com.talrovel.accuroam.exception.InvalidPasswordException;
import com.talrovel.accuroam.model.SecurityType;
import com.talrovel.accuroam.model.hotspot.SsidType;
import com.talrovel.accuroam.util.NavigationUtils;
import com.talrovel.accuroam.util.WifiUtils;

import java.util.List;

public class AddNetworkActivity extends Activity {
	private static final String TAG = AppPreferences.getTag(AddNetworkActivity.class);
    
	/**
	 * Assigned in onCreate and read by addNetwork only when no saved configuration was passed in.
	 */
	EditText passwordField;
	WifiManager wifiManager;
	
	private static void showText(TextView textView, CharSequence text) {
		textView.setVisibility(View.VISIBLE);
		textView.setText(text);
	}
	
	/**
	 * Returns false when the password is rejected or the system refuses the new network, and on
	 * success it also navigates away. A non-null wifiConfiguration skips creation and goes
	 * straight to update, save, enable and reconnect. It relies on passwordField and wifiManager,
	 * which only onCreate sets.
	 */
	final boolean addNetwork(WifiConfiguration wifiConfiguration, SecurityType securityType, ScanResult scanResult) {
		boolean success = true;
		if (wifiConfiguration == null) {
			String password = passwordField.getText().toString();
			
			// If we can't create the wifi configuration, we can't connect
			try {
				wifiConfiguration = WifiUtils.createConfiguration(securityType, scanResult.SSID, password);
			} catch (InvalidPasswordException e) {
				// The password label doubles as the error message, and no network is added.
				TextView passwordLabel = (TextView)findViewById(R.id.passwordLabel);
		        passwordLabel.setVisibility(View.VISIBLE);
		        passwordLabel.setText(getString(R.string.password_label_validation_error));
				return false;
			}
			
			wifiConfiguration.BSSID = scanResult.BSSID;
			wifiConfiguration.status = WifiConfiguration.Status.CURRENT;
			// The system returns -1 when it cannot add the network; the id is stored on the
			// configuration for the later enable call.
			wifiConfiguration.networkId = wifiManager.addNetwork(wifiConfiguration);
			
			if (wifiConfiguration.networkId == -1) {
				success = false;
				Log.i(TAG, "Add network failed: " + wifiConfiguration.toString());
			} else {
				Log.i(TAG, "Add network success: " + wifiConfiguration.toString());
			}
		}
		
		if (success) {
			// Runs for both a reused and a newly added configuration; the configuration is saved
			// before the network is enabled and reconnected by SSID.
			wifiManager.updateNetwork(wifiConfiguration);
			wifiManager.saveConfiguration();
			WifiUtils.enableNetwork(wifiManager, wifiConfiguration.networkId, true);
			WifiUtils.reconnectToSsid(this, scanResult.SSID);
			
	        Intent statusIntent = new Intent(this, StatusActivity.class);
	        // CLEAR_TOP with SINGLE_TOP brings an existing StatusActivity forward and drops the
	        // screens above it instead of stacking a new copy.
	        statusIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	        startActivity(statusIntent);
		}

        return success;
	}
	
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog;
        switch(id) {
        
        case 154682737:
        	ScanResult scanResults = args.getParcelable("scanResults");
        	// The "securityType" argument must be a valid ordinal of SecurityType, or the array
        	// index throws.
        	final SecurityType securityType = SecurityType.values()[args.getInt("securityType")];
            dialog = new EnableRoamingDialog(this, this, scanResults, securityType);
            break;
            
        default:
            dialog = super.onCreateDialog(id);
            break;
		}
		return dialog;
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = getWindow();
		window.setBackgroundDrawable(new ColorDrawable(0));
		
		setContentView(R.layout.network_add);

		wifiManager = (WifiManager)getSystemService(WIFI_SERVICE);
		List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
		
		// With no list of configured networks there is nothing to match against, so the screen
		// closes without building its views or listeners.
		if (configuredNetworks == null) {
			finish();
		} else {
	        Log.i(TAG, "Found: " + configuredNetworks.size() + " WiFi configurations: " + configuredNetworks.toString());
			
			ScanResult scanResult = getIntent().getExtras().getParcelable("networkToAdd");
	        SsidType networkType = (SsidType)getIntent().getExtras().get("networkType");
	        SecurityType securityType = SecurityType.fromScanResult(scanResult);
	        
	        
	        // A match means the network is already saved, which hides the password input below and
	        // makes addNetwork skip creating a configuration.
	        WifiConfiguration wifiConfiguration = WifiUtils.findMatchingConfiguration(scanResult, configuredNetworks);
	        
	        ((TextView)findViewById(R.id.network_ssid)).setText(scanResult.SSID);
	        ((TextView)findViewById(R.id.network_signal)).setText(NavigationUtils.getSignalLevelText(this, scanResult.level));
	        ((TextView)findViewById(R.id.network_security)).setText(securityType.toString());
	        
	        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
	        
	        // For the network the device is on now, the connect button is hidden and state, speed
	        // and IP address are shown instead.
	        if(scanResult.SSID.equals(WifiUtils.getCurrentSsid())) {
	        	((Button)findViewById(R.id.addNetworkButton)).setVisibility(View.GONE);
	        	
	        	((TextView)findViewById(R.id.connectionStateLabel)).setVisibility(View.VISIBLE);
	        	// An IP address of 0 means none is assigned yet, so the state reads connecting.
	        	if(wifiInfo.getIpAddress() != 0) {
	        		showText((TextView)findViewById(R.id.connectionState), getString(R.string.status_connected));
	        	} else {
	        		showText((TextView)findViewById(R.id.connectionState), getString(R.string.status_connecting));
	        	}
	
	        	((TextView)findViewById(R.id.connectionSpeedLabel)).setVisibility(View.VISIBLE);
	        	// The link speed gets a unit suffix, for example 54 becomes "54Mbps".
	        	showText((TextView)findViewById(R.id.connectionSpeed), wifiInfo.getLinkSpeed() + "Mbps");
	        	
	        	((TextView)findViewById(R.id.connectionIpAddressLabel)).setVisibility(View.VISIBLE);
	        	String ipAddress = WifiUtils.formatIpAddress(wifiInfo.getIpAddress());
	        	showText((TextView)findViewById(R.id.connectionIpAddress), ipAddress);
	        }
	        
	        passwordField = (EditText)findViewById(R.id.network_password);
	        CheckBox showPasswordCheckbox = (CheckBox)findViewById(R.id.showPasswordCheckbox);
	        showPasswordCheckbox.setOnClickListener(new ShowPasswordToggleListener(this));
	        
	        // Open networks and saved networks need no password, so the input and its
	        // show-password toggle are hidden.
	        if (wifiConfiguration != null || securityType == SecurityType.OPEN) {
	        	findViewById(R.id.show_password_layout).setVisibility(View.GONE);
	        	findViewById(R.id.network_password).setVisibility(View.GONE);
	        }
	
	        // Connect to network button
	    	Button addButton = (Button)findViewById(R.id.addNetworkButton);
	    	addButton.setOnClickListener(new ConnectNetworkClickListener(this, networkType, scanResult,
					securityType, wifiConfiguration));
	
	        Button cancelButton = (Button)findViewById(R.id.addCancelButton);
	        cancelButton.setOnClickListener(new CancelAddNetworkClickListener(this));
	
			View v = findViewById(R.id.top_view);
			com.brisanix.android.accordion.utils.FontUtils.applyFonts(v, getAssets());
		}
	}
}
