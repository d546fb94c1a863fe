package com.talrovel.accuroam.activities.ui;

import android.app.Activity;

import com.talrovel.accuroam.R;

/**
 * Progress dialog showing a loading title and message.
 */
public final class LoadingDialog extends BlockingProgressDialog {

    /**
     * Constructor.
     * 
     * @param activity The calling activity.
     */
    public LoadingDialog(Activity activity) {
        super(activity);
        this.setTitle(R.string.dialog_loading_title);
        // Fixed loading title and message, so callers only need to show and dismiss the dialog.
        this.setMessageRes(R.string.dialog_loading_message);
    }

}
