/*
 * Shows the terms and conditions page in a JavaScript-enabled WebView whose loading is handled by
 * TermsWebViewClient. The accept and decline buttons are wired to TermsAcceptClickListener and
 * TermsDeclineClickListener. Dialog 1 is a loading dialog and dialog 2 an error dialog. The
 * activity finishes with resultCode, which is RESULT_CANCELED until changed, and the WebView state
 * is saved and restored across recreation so the page is not fetched again.
 */
package com.talrovel.accuroam.activities;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.talrovel.accuroam.R;
import com.talrovel.accuroam.activities.ui.LoadingDialog;
import com.brisanix.android.accordion.utils.FontUtils;

public class TermsAndConditionsActivity extends Activity {

    WebView webView;

    /**
     * Returned by finishWithResult; it stays RESULT_CANCELED unless code in this package sets it
     * before finishing.
     */
    int resultCode = RESULT_CANCELED;

    static void finishWithResult(TermsAndConditionsActivity activity) {
        activity.setResult(activity.resultCode);
        activity.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.terms_and_conditions_view);

        TextView title = (TextView) findViewById(R.id.terms_eula_header).findViewById(R.id.foldText);
        title.setText(getString(R.string.terms_and_conditions_title));
        title.setTextSize(20);
        FontUtils.applyFonts(title, getAssets());

        webView = (WebView) findViewById(R.id.web_view);

        // enable JavaScript in the web view
        webView.getSettings().setJavaScriptEnabled(true);

        // transparent background
        webView.setBackgroundColor(Color.TRANSPARENT);

        // set the client that handles the page loading
        webView.setWebViewClient(new TermsWebViewClient(this));

        // A non-null bundle means the activity is being recreated, and it holds what
        // onSaveInstanceState wrote.
        if (savedInstanceState != null) {
            // restore the saved WebView state instead of loading the T & C again
            webView.restoreState(savedInstanceState);
        } else {
            String eulaUrl = getResources().getString(R.string.config_registration_eula_url);
            webView.loadUrl(eulaUrl);
        }

        // the buttons start disabled
        Button acceptButton = (Button) TermsAndConditionsActivity.this.findViewById(R.id.accept_button);
        Button declineButton = (Button) TermsAndConditionsActivity.this.findViewById(R.id.decline_button);
        acceptButton.setEnabled(false);
        declineButton.setEnabled(false);

        // and set listeners so it can be dismissed
        acceptButton.setOnClickListener(new TermsAcceptClickListener(this));
        declineButton.setOnClickListener(new TermsDeclineClickListener(this));
    }

    @Override
    protected Dialog onCreateDialog(int dialogId) {
        Dialog dialog;
        switch (dialogId) {
            case 1:
                dialog = new LoadingDialog(this);
                break;

            case 2:
                dialog = new TermsErrorDialog(this, this);
                break;

            default:
                // Ids other than 1 and 2 go to the platform default, which returns null.
                dialog = super.onCreateDialog(dialogId);
                break;
        }
        return dialog;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Pairs with restoreState in onCreate; webView is assigned in onCreate before this can
        // run.
        super.onSaveInstanceState(outState);
        // save the WebView state so the T & C don't have to be loaded again
        webView.saveState(outState);
    }
}
