/*
 * Drives the terms web view of TermsAndConditionsActivity. Progress dialog 1 covers each load, the
 * accept and decline buttons are enabled once a page finishes, and load or SSL errors switch to
 * error dialog 2. Each page and error callback first checks isFinishing, so nothing is shown or
 * changed on an activity that is closing.
 */
package com.talrovel.accuroam.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talrovel.accuroam.R;

final class TermsWebViewClient extends WebViewClient
{
    @Override
    public final void onPageFinished(WebView webview, String url)
    {
        if(!activity.isFinishing())
        {
            activity.removeDialog(1);
            // Enabling the buttons here ties accept and decline to a page having finished loading.
            activity.findViewById(R.id.accept_button).setEnabled(true);
            activity.findViewById(R.id.decline_button).setEnabled(true);
        }
    }

    @Override
    public final void onPageStarted(WebView webview, String url, Bitmap bitmap)
    {
        if(!activity.isFinishing())
            activity.showDialog(1);
    }

    @Override
    public final void onReceivedError(WebView webview, int errorCode, String description, String failingUrl)
    {
        if(!activity.isFinishing())
        {
            activity.webView.loadUrl("");
            activity.removeDialog(1);
            activity.showDialog(2);
        }
    }

    @Override
    public final void onReceivedSslError(WebView webview, SslErrorHandler sslErrorHandler, SslError sslError)
    {
        if(!activity.isFinishing())
        {
            // An SSL error is handled exactly like a load error: loadUrl, then progress dialog 1
            // removed and error dialog 2 shown.
            activity.webView.loadUrl("");
            activity.removeDialog(1);
            activity.showDialog(2);
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webview, String url)
    {
        // Every link opens in an external ACTION_VIEW handler, and returning true keeps the web
        // view on the current page.
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
        activity.startActivity(intent);
        return true;
    }

    TermsWebViewClient(TermsAndConditionsActivity termsAndConditionsActivity)
    {
        super();
        activity = termsAndConditionsActivity;
    }

    final TermsAndConditionsActivity activity;
}
