/*
 * Accepting sets result -1, which is RESULT_OK, and marks the activity to finish when it resumes.
 * It then opens the signup address from the configuration string with a VIEW intent.
 */
package com.talrovel.accuroam.activities;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.talrovel.accuroam.R;

final class SocLinkClickListener implements View.OnClickListener {

    final RegistrationSocActivity activity;

    SocLinkClickListener(final RegistrationSocActivity activity) {
       this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        String socURL;
        this.activity.resultCode = -1;
        RegistrationSocActivity.markFinishOnResume(this.activity);
        socURL = this.activity.getString(R.string.config_att_soc_url);
        if (!socURL.startsWith("http://") && !socURL.startsWith("https://")) {
            socURL = "http://" + socURL;
        }

        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(socURL));

        this.activity.startActivity(intent);
    }
}
