/*
 * Catches every navigation inside a message dialog's web view, so the dialog's own page never
 * changes while it is open.
 */
package com.talrovel.accuroam.activities.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Opens a link of a message dialog in the browser and closes the dialog.
 */
final class MessageWebViewClient extends WebViewClient {

    private final WebViewMessageDialog dialog;

    private final Activity activity;

    MessageWebViewClient(final WebViewMessageDialog dialog, final Activity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        // The dialog is dismissed before the view intent starts, so it is gone whether or not
        // another app handles the link.
        this.dialog.dismiss();
        this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        // Returning true tells the WebView the URL was handled, so it does not load it itself.
        return true;
    }
}
