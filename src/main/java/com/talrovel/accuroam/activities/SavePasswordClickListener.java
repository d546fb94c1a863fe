/*
 * The save handler for ChangeNetworkPasswordActivity. It validates the typed password, writes it
 * into the stored WifiConfiguration in the format the security type needs, and saves it through
 * WifiManager. With a null configuration it skips all of that and just closes the screen.
 */
package com.talrovel.accuroam.activities;

import android.net.wifi.WifiConfiguration;
import android.view.View;
import android.widget.TextView;

import com.talrovel.accuroam.R;
import com.talrovel.accuroam.exception.InvalidPasswordException;
import com.talrovel.accuroam.model.SecurityType;
import com.talrovel.accuroam.util.WifiUtils;

final class SavePasswordClickListener implements View.OnClickListener
{
    @Override
    public final void onClick(View view)
    {
        if(configuration != null)
        {
            String password = activity.passwordField.getText().toString();
            try
            {
                // On failure the label gets an error mark and the validation message, and the
                // method returns early. The screen stays open for another attempt.
                WifiUtils.checkPassphrase(securityType, password);
            }
            catch(InvalidPasswordException invalidPasswordException)
            {
                ((TextView)activity.findViewById(R.id.passwordLabel)).setError("");
                ((TextView)activity.findViewById(R.id.passwordLabel)).setText(activity.getString(R.string.password_label_validation_error));
                return;
            }
            // An empty password leaves the existing key unchanged for WEP and for WPA/WPA2. Other
            // security types write no key, but the configuration is still updated and saved.
            if(securityType != SecurityType.WPA && securityType != SecurityType.WPA2)
            {
                if(securityType == SecurityType.WEP && password.length() != 0)
                {
                    int i = password.length();
                    // Hex keys of valid WEP length are stored raw, anything else as a quoted ASCII key
                    if((i == 10 || i == 26 || i == 58) && password.matches("[0-9A-Fa-f]*"))
                        configuration.wepKeys[0] = password;
                    else
                        configuration.wepKeys[0] = "\"" + password + "\"";
                }
            } else
            if(password.length() != 0)
            {
                // Exactly 64 hex digits are stored as a raw pre-shared key. Anything else is
                // treated as a passphrase and wrapped in double quotes, so secret is stored as
                // "secret".
                if(password.matches("[0-9A-Fa-f]{64}"))
                    configuration.preSharedKey = password;
                else
                    configuration.preSharedKey = "\"" + password + "\"";
            }
            // updateNetwork changes the configured entry, and saveConfiguration then persists the
            // configured-networks list.
            activity.wifiManager.updateNetwork(configuration);
            activity.wifiManager.saveConfiguration();
        }
        activity.finish();
    }

    SavePasswordClickListener(ChangeNetworkPasswordActivity changeNetworkPasswordActivity, WifiConfiguration wifiConfiguration, SecurityType securityType)
    {
        super();
        activity = changeNetworkPasswordActivity;
        configuration = wifiConfiguration;
        this.securityType = securityType;
    }

    final WifiConfiguration configuration;
    final SecurityType securityType;
    final ChangeNetworkPasswordActivity activity;
}
