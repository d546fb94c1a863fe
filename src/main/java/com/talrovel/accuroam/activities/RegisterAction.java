/*
 * When completed, hides the blocking progress dialog and opens RegisterActivity for a result.
 */
package com.talrovel.accuroam.activities;

import android.content.Intent;

import com.talrovel.accuroam.activities.ui.BlockingProgressDialog;
import com.talrovel.accuroam.tasks.ActionItem;

final class RegisterAction extends ActionItem {
    private final StatusActivity        activity;
    private final BlockingProgressDialog dialog;

    @Override
    protected void onCompleted() {
        dialog.hide();
        Intent intent = new Intent(activity, RegisterActivity.class);
        // 1024 is sent both as an extra and as the request code, so RegisterActivity can read
        // which code started it and StatusActivity can match it on return.
        intent.putExtra("extraRequestCode", 1024);
        activity.startActivityForResult(intent, 1024);
    }

    RegisterAction(StatusActivity statusActivity, BlockingProgressDialog blockingProgressDialog) {
        super();
        activity = statusActivity;
        dialog = blockingProgressDialog;
    }
}
