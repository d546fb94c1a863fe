/*
 * Click handler that starts the activity's registration progress again on every click.
 */
package com.talrovel.accuroam.activities;

import android.view.View;

final class RegisterRetryListener implements View.OnClickListener {

    final RegisterActivity activity;
    
    
    RegisterRetryListener(final RegisterActivity activity) {
        this.activity = activity;
    }


    @Override
    public final void onClick(final View v) {
        this.activity.startRegistrationProgress();
    }
}
