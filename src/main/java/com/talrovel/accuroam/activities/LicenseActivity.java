/*
 * Shows the licence page, whose URL comes from a string resource, in a WebView with JavaScript on
 * and a transparent background. On first creation the page is loaded from that URL; after
 * recreation the WebView's saved history is restored instead, from the state that
 * onSaveInstanceState writes. The back key steps back through the page history until the licence
 * page itself is showing, and dialog ids 0 and 1 give the loading and error dialogs.
 */
package com.talrovel.accuroam.activities;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebView;

import com.talrovel.accuroam.AppPreferences;
import com.talrovel.accuroam.R;
import com.talrovel.accuroam.activities.ui.LoadingDialog;

public class LicenseActivity
    extends Activity {
    static final String logTag = AppPreferences.getTag(LicenseActivity.class);

    WebView webView;

    private String eulaUrl;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.help_view);
        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setWebViewClient(new LicenseWebViewClient(this));
        
        // Read before the load or restore, because onKeyUp compares the current page against it.
        eulaUrl = this.getResources().getString(R.string.config_registration_eula_url);
        if (savedInstanceState != null) {
        	webView.restoreState(savedInstanceState);
        }
        else {
        	webView.loadUrl(eulaUrl);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 0: // loading page
                dialog = new LoadingDialog(this);
                break;
            case 1: // error
                dialog = new LicenseErrorDialog(this, this);                
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
        	// go back in the page history unless the licence page itself is shown
        	if (!eulaUrl.equals(webView.getUrl())) {
        		webView.goBack();
        		return true;
        	}
        }
        return super.onKeyUp(keyCode, event);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	// Stores the WebView's history in the bundle that onCreate later hands to restoreState.
    	webView.saveState(outState);
    }
    
    
}
