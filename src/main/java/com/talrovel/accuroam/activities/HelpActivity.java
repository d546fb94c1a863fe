package com.talrovel.accuroam.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.talrovel.accuroam.AppPreferences;
import com.talrovel.accuroam.R;
import com.talrovel.accuroam.activities.ui.LoadingDialog;
import com.talrovel.accuroam.util.NavigationUtils;

/**
 * Shows the help page named in the intent's "URL" extra in a WebView. Back steps through the page history until the
 * initial help page is reached.
 */
public class HelpActivity extends Activity {
	final static String TAG = AppPreferences.getTag(HelpActivity.class);
	WebView webView;
	String baseUrl;

	private String helpUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.help_view);

		webView = (WebView)findViewById(R.id.web_view);

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webView.setBackgroundColor(0x00000000);
		webView.setWebViewClient(new HelpWebViewClient(this));

		// Read on every create, so a recreated screen still knows its page.
		helpUrl = getIntent().getStringExtra("URL");
		// baseUrl is everything before the last '/': "a/b/help.html" gives "a/b".
		// The page's URL must contain a '/', or substring throws.
		baseUrl = helpUrl.substring(0, helpUrl.lastIndexOf('/'));

		if(savedInstanceState != null) {
			//Restore previous state
			webView.restoreState(savedInstanceState);
		} else {
			webView.loadUrl(helpUrl);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id) {
			// Ids: 0 shows loading, 1 shows a load error, 2 shows an SSL error.
			case 0:
				dialog = new LoadingDialog(this);
				break;
			case 1:
				dialog = new HelpErrorDialog(this, this);
				break;
			case 2:
				dialog = new HelpSslErrorDialog(this, this);
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		// The menu without maps has no networks entry, so only the full menu gets that icon set.
		if (AppPreferences.isSearchSectionEnabled(this)) {
			menuInflater.inflate(R.menu.help_menu, menu);
			menu.findItem(R.id.menu_networks).setIcon(R.drawable.ic_menu_hotspots);
		} else {
			menuInflater.inflate(R.menu.help_menu_no_maps, menu);
		}
		menu.findItem(R.id.menu_status).setIcon(android.R.drawable.ic_menu_info_details);
		menu.findItem(R.id.menu_settings).setIcon(android.R.drawable.ic_menu_preferences);
		return true;
	}	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean processed = true;

		switch (item.getItemId()) {
			case R.id.menu_networks:
				NavigationUtils.openNetworksScreenAuto(this);
				break;

			case R.id.menu_status:
				Intent statusIntent = new Intent(this, StatusActivity.class);
				// CLEAR_TOP returns to a running StatusActivity and finishes the activities above
				// it.
				statusIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(statusIntent);
				break;

			case R.id.menu_settings:
				startActivity(new Intent(this, SettingsActivity.class));
				break;

			default:
				processed = super.onOptionsItemSelected(item);
				break;
		}
		
		return processed;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		//Back key goes back in the web history unless we're on the initial help page
		if(KeyEvent.KEYCODE_BACK == keyCode) {
			String url = webView.getUrl();

			// Off the initial page, back moves one step back in the web history. On the initial
			// page, back falls through to the default handling.
			if (!helpUrl.equals(url)) {
				webView.goBack();
				return true;
			} else {
				return super.onKeyUp(keyCode, event);
			}
		}

		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		webView.saveState(outState);
	}
}
