package com.talrovel.accuroam.activities;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Opens the links of the updated terms in the browser, so the stored terms stay on screen.
 */
final class NewTermsWebViewClient extends WebViewClient {

    private final AcceptNewTermsAndConditionsActivity activity;

    NewTermsWebViewClient(final AcceptNewTermsAndConditionsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        return true;
    }
}
