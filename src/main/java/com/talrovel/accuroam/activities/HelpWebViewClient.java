/*
 * Drives HelpActivity's web view. Progress dialog 0 is shown when a page starts and removed when
 * it finishes or fails. Load errors, HTTP auth requests and SSL errors each remove the progress
 * dialog, call loadUrl on the view, log details and open an error dialog. Load errors use dialog
 * 1, while auth and SSL problems use dialog 2.
 */
package com.talrovel.accuroam.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.util.Log;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class HelpWebViewClient extends WebViewClient
{
    @Override
    public final void onPageFinished(WebView webview, String url)
    {
        activity.removeDialog(0);
    }

    @Override
    public final void onPageStarted(WebView webview, String url, Bitmap bitmap)
    {
        activity.showDialog(0);
    }

    @Override
    public final void onReceivedError(WebView webview, int errorCode, String description, String failingUrl)
    {
        activity.removeDialog(0);
        activity.webView.loadUrl("");
        Log.e(HelpActivity.TAG, "Code:" + errorCode + " desc: " + description + " url:" + failingUrl);
        activity.showDialog(1);
    }

    @Override
    public final void onReceivedHttpAuthRequest(WebView webview, HttpAuthHandler httpAuthHandler, String host, String realm)
    {
        activity.removeDialog(0);
        activity.webView.loadUrl("");
        // The auth request is cancelled, so pages behind HTTP authentication are never shown and
        // the user sees the same dialog as for SSL failures.
        httpAuthHandler.cancel();
        Log.e(HelpActivity.TAG, "Auth error[" + host + "]:" + realm);
        activity.showDialog(2);
    }

    @Override
    public final void onReceivedSslError(WebView webview, SslErrorHandler sslErrorHandler, SslError sslError)
    {
        activity.removeDialog(0);
        activity.webView.loadUrl("");
        // Cancelling refuses the page with the certificate problem instead of proceeding to load
        // it.
        sslErrorHandler.cancel();
        Log.e(HelpActivity.TAG, "SSL Error: " + sslError.toString());
        activity.showDialog(2);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webview, String url)
    {
        // Help pages stay in the web view, other links open externally
        if(url.startsWith(activity.baseUrl))
            return false;
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
        activity.startActivity(intent);
        return true;
    }

    HelpWebViewClient(HelpActivity helpActivity)
    {
        super();
        activity = helpActivity;
    }

    final HelpActivity activity;
}
