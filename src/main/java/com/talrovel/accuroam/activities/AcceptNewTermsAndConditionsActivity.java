/*
 * Shows the updated terms and conditions kept in preferences inside a WebView and lets the user
 * accept or decline them through click listeners. While the screen is created it sets the
 * "stopWispr" preference to true. The WebView's page is saved in onSaveInstanceState and restored
 * in onCreate. The back key opens the dialog that onCreateDialog builds for id 103043.
 */
package com.talrovel.accuroam.activities;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.talrovel.accuroam.AppPreferences;
import com.talrovel.accuroam.R;
import com.talrovel.accuroam.util.NavigationUtils;

public class AcceptNewTermsAndConditionsActivity extends Activity {

	@Override
	public void onBackPressed() {
		// Back does not close the screen; this id must match the case in onCreateDialog, which
		// builds the declined-terms dialog.
		showDialog(103043);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.terms_and_conditions_view);

		// Stopping wispr from connecting while showing new terms and conditions
		AppPreferences.setBoolean(this, "stopWispr", true);

		Button acceptButton = (Button)findViewById(R.id.accept_button);
		acceptButton.setOnClickListener(new AcceptNewTermsClickListener(this));

		Button declineButton = (Button)findViewById(R.id.decline_button);
		declineButton.setOnClickListener(new DeclineNewTermsClickListener(this));

		final WebView webView = (WebView)findViewById(R.id.web_view);

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webView.setBackgroundColor(0x00000000);
		webView.setWebViewClient(new NewTermsWebViewClient(this));

		// After recreation the saved page is restored, so the stored terms are read and styled
		// only on the first create.
		if(savedInstanceState != null) {
			//Restore previous state
			webView.restoreState(savedInstanceState);
		} else {
			// If no updated terms are stored, the built-in error page is shown instead.
			String newTermsAndConditionsHtml = AppPreferences.getString(this, "updateTermsAndConditions", "<html><head><title>Application Error</title><body><p>Application Error</p></body></html>");
			String htmlThemedData = NavigationUtils.injectDefaultStyle(newTermsAndConditionsHtml);
			webView.loadDataWithBaseURL(null, htmlThemedData, "text/html", "UTF-8", null);
		}

	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		final WebView webView = (WebView)findViewById(R.id.web_view);
		// Pairs with restoreState in onCreate, so a rotated or recreated screen keeps the page it
		// had.
		webView.saveState(outState);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
        switch(id) {
        case 103043:
            dialog = new DeclinedTermsDialog(this, this);
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
		}
		return dialog;
	}

}
