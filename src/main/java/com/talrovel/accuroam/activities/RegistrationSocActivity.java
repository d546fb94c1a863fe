/*
 * Subscription screen whose two buttons get SocLinkClickListener and SocDeclineClickListener. It
 * reports resultCode, which is RESULT_CANCELED unless changed, when it finishes. A listener can
 * call markFinishOnResume so that the next onResume ends the activity, and a back press ends it
 * the same way with the current result.
 */
package com.talrovel.accuroam.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;

import com.talrovel.accuroam.R;
import com.brisanix.android.accordion.utils.FontUtils;

public class RegistrationSocActivity extends Activity {

    int resultCode = RESULT_CANCELED;
    boolean finishOnResume = false;

    final void finishWithResult()  {
        setResult(resultCode);
        finish();
    }

    /**
     * Always returns true. Setting the flag only schedules the finish, which happens in onResume.
     */
    static boolean markFinishOnResume(RegistrationSocActivity activity) {
        activity.finishOnResume = true;
        return true;
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.subscription_view);

        ((Button) findViewById(R.id.subscription_signed_up_button)).setOnClickListener(new SocLinkClickListener(this));
        ((Button) findViewById(R.id.subscription_no_thanks_button)).setOnClickListener(new SocDeclineClickListener(this));

        // set some custom fonts
        FontUtils.applyFonts(findViewById(R.id.subscription_view_welcome_message), getAssets());
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(finishOnResume) {
           finishWithResult();
        }
    }
}
