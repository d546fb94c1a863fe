/*
 * Declining sets result code 0, which is RESULT_CANCELED. It marks the activity to finish when it
 * resumes and then finishes it at once with that result.
 */
package com.talrovel.accuroam.activities;

import android.view.View;

final class SocDeclineClickListener implements View.OnClickListener {

    final RegistrationSocActivity activity;

    SocDeclineClickListener(final RegistrationSocActivity activity) {
       this.activity = activity;
    }


    @Override
    public final void onClick(final View v) {
        this.activity.resultCode = 0;
        RegistrationSocActivity.markFinishOnResume(this.activity);
        this.activity.finishWithResult();
    }
}
