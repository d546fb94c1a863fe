/*
 * Web view client for the license activity. It shows dialog 0 while a page loads and removes it
 * when loading ends. A load error, HTTP authentication request or SSL error each blank the page,
 * log the details and show dialog 1. Links are not followed inside the view but handed to other
 * apps.
 */
package com.talrovel.accuroam.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.util.Log;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class LicenseWebViewClient extends WebViewClient
	{
	/**
	 * Parent activity.
	 */
	final LicenseActivity activity;
	
	/**
	 * Instantiates a new license activity client.
	 *
	 * @param activity activity
	 */
	LicenseWebViewClient(final LicenseActivity activity)
		{
		this.activity = activity;
		}

	@Override
    public final void onPageFinished(final WebView view, final String url)
		{
        // Called when the browser finishes loading a page.
		activity.removeDialog(0);
		}

	@Override
    public final void onPageStarted(final WebView view, final String url, final Bitmap favicon)
		{
		// Removed again either in `onPageFinished` or by one of the error handlers below.
		activity.showDialog(0);
		}

	@Override
    public final void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl)
		{
		// The loading dialog is taken down before the error dialog, so the two are not stacked.
		activity.removeDialog(0);
		// Loading an empty URL replaces the failed page in the view.
		activity.webView.loadUrl("");
		Log.e(LicenseActivity.logTag,"Code:"+errorCode+" desc: "+description+" url:"+failingUrl);
		activity.showDialog(1);
		}

	@Override
    public final void onReceivedHttpAuthRequest(final WebView view, final HttpAuthHandler handler, final String host, final String realm)
		{
		activity.removeDialog(0);
		activity.webView.loadUrl("");
		// Cancelling means no credentials are sent and the protected page is not loaded.
		handler.cancel();
		Log.e(LicenseActivity.logTag,"Auth error["+host+"]:"+realm);
		activity.showDialog(1);
		}

	@Override
    public final void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error)
		{
		activity.removeDialog(0);
		activity.webView.loadUrl("");
		// Cancelling refuses the certificate, so the page behind it is not loaded.
		handler.cancel();
		Log.e(LicenseActivity.logTag,"SSL Error: "+error.toString());
		activity.showDialog(1);
		}

	@Override
    public final boolean shouldOverrideUrlLoading(final WebView view, final String url)
		{
		// Returning true sends every link to whatever app handles ACTION_VIEW. A URL with no
		// handler is only logged.
		final Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
		try
			{
			activity.startActivity(intent);
			}
		catch (final ActivityNotFoundException e)
			{
			Log.e(LicenseActivity.logTag,e.getMessage(),e);
			}
		return true;
		}
	}
