/*
 * Screen shown while RegistrationService registers the user. onCreate sizes a progress bar, wraps
 * a RegistrationProgressHandler around it in a Messenger and starts the service with that
 * messenger, so the service can send progress messages back to the handler that holds the bar.
 */
package com.talrovel.accuroam.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Messenger;
import android.view.Window;
import android.widget.ProgressBar;

import com.talrovel.accuroam.R;
import com.talrovel.accuroam.service.RegistrationService;
import com.brisanix.android.accordion.utils.FontUtils;

/**
 * Shows the progress of the registration while the RegistrationService registers the user.
 */
public class RegistrationProgressActivity extends Activity {

    /**
     * Left empty so the back key cannot close the screen while registration runs.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.registration_progress_view);

        ProgressBar registrationProgress = (ProgressBar) findViewById(R.id.registrationProgressBar);
        // One step per HTTP retry and one per SMS retry, plus four fixed steps; with 3 and 2
        // configured, the bar's maximum is 9.
        registrationProgress.setMax(getResources().getInteger(R.integer.config_registration_http_retry_attempts) +
                getResources().getInteger(R.integer.config_registration_sms_sent_retries) +
                4);

        // set custom fonts
        FontUtils.applyFonts(findViewById(R.id.registration_progress_view_welcome_title), getAssets());
        FontUtils.applyFonts(findViewById(R.id.registration_progress_view_welcome_message), getAssets());

        RegistrationProgressHandler progressHandler = new RegistrationProgressHandler(this, registrationProgress);

        Intent myIntent = new Intent(this, RegistrationService.class);
        // The extra key is spelled messanger, and the service must read the same key to get the
        // handler; init true and smsCounter 0 mark this first start.
        myIntent.putExtra("messanger", new Messenger(progressHandler));
        myIntent.putExtra("init", true);
        myIntent.putExtra("smsCounter", 0);
        startService(myIntent);
    }
}
