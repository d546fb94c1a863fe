/*
 * Shows the stored details of one hotspot, found by the unique id in the launching intent, and
 * only once the "registered" preference is set. onCreate collects label-resource and value pairs
 * into three lists (general, address and security details) and skips empty values. populateSection
 * then turns every pair into an inflated row inside the matching accordion section. Website rows
 * become tappable links, and phone and fax rows show their comma-separated numbers with a click
 * listener. onCreateDialog builds a chooser from a "numbers" array in its arguments, and onResume
 * sends an unregistered user to registration each time the activity comes back to the foreground.
 */
package com.talrovel.accuroam.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.talrovel.accuroam.AppPreferences;
import com.talrovel.accuroam.R;
import com.talrovel.accuroam.database.HotSpotDao;
import com.talrovel.accuroam.model.hotspot.Hotspot;
import com.talrovel.accuroam.util.NavigationUtils;
import com.brisanix.android.accordion.utils.FontUtils;
import com.brisanix.android.accordion.widget.AccordionView;
import com.brisanix.wispr.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class HotSpotInfoActivity
    extends Activity {
	/**
	 * Key of the string extra that onCreate reads to find the hotspot; the class-name prefix keeps
	 * it distinct from extras used by other components.
	 */
	public static final String EXTRA_HOT_SPOT_UNIQUE_ID_KEY = HotSpotInfoActivity.class.getName() + ".EXTRAS_HOT_SPOT_UNIQUE_ID";
	public static final String EXTRA_HOT_SPOT_NETWORK_ID_KEY = HotSpotInfoActivity.class.getName() + ".EXTRAS_HOT_SPOT_NETWORK_ID";

	/**
	 * Generates a selection dialog with the given set of values.
	 * @param title the title of the dialog
	 * @param values the values to choose from
	 * @return the newly created dialog instance
	 */
	private Dialog showChoiceDialog(String title, String[] values) {
		// Only builds the dialog; it appears because onCreateDialog returns it to the activity's
		// managed-dialog handling.
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle(title);
		// The listener gets the same array as the list items, so a tapped position is also that
		// entry's index in values.
		b.setItems(values, new DialNumberListener(this, values));
		return b.create();
	}

	/**
	 * Populates the given group view with the given group collection of key-value pairs.
	 * @param groupView the target view where the pairs will be added
	 * @param groupData the key-value pair collection to be displayed as views
	 */
	private void populateSection(ViewGroup groupView, List groupData) {
		// Each element must be a Pair of an Integer string resource id and a String value, as
		// addIfPresent builds them; rows are added in list order, and an empty list leaves the
		// section empty.
		for (Object groupItem : groupData) {
			Pair item = (Pair) groupItem;
            // Inflating with no parent attaches nothing, so the row is added explicitly further
            // down.
            View itemView = ((LayoutInflater) HotSpotInfoActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.hotspot_info_item, null);
            TextView titleText = (TextView) itemView.findViewById(R.id.title);
            titleText.setText(getString((Integer) item.first));
            TextView captionText = (TextView) itemView.findViewById(R.id.caption);            
            // The label resource id, not the value, picks the rendering: website link, phone or
            // fax link, or plain text.
            if (((Integer) item.first) == R.string.hotspot_info_view_website_label) {
            	// The stored value is used both as the link target and as the visible text.
            	captionText.setText(Html.fromHtml("<a href='" + (String) item.second +"'>" + (String) item.second +"</a>"));
            	itemView.setOnClickListener(new HotSpotWebsiteClickListener(this, item)
                );            	
            }
            else if (((Integer) item.first) == R.string.hotspot_info_view_phone_label || ((Integer) item.first) == R.string.hotspot_info_view_fax_label) {
            	// Numbers are stored as one comma-separated string; for example "111,222" splits
            	// into "111" and "222", which are joined again with a comma and space for display.
            	String numbers = (String) item.second;
            	// The href '#' only gives the text link styling; the tap is handled by the
            	// listener on the whole row, which receives the pair.
            	captionText.setText(Html.fromHtml("<a href='#'>" + NavigationUtils.joinStrings(numbers.split(","), ", ") + "</a>"));
            	itemView.setOnClickListener(new HotSpotPhoneClickListener(this, item)
                );
            }
            else {
            	// Every other label shows its value as plain text.
            	captionText.setText((CharSequence) item.second);
            }
            groupView.addView(itemView);
            // Fonts are applied to the whole group, including the row just added.
            FontUtils.applyFonts(groupView, getAssets());            
		}
	}
	
	/**
	 * Adds a label-value pair to the collection if the value is not empty.
	 * @param groupItems the accordion group membership collection 
	 * @param labelResId the label string resource identifier
	 * @param value the key-value pair second
	 */
	private static void addIfPresent(List groupItems, int labelResId, String value) {
		// Only non-empty values become pairs, so a missing field produces no row rather than a
		// blank one.
		if (!StringUtils.isEmpty(value)) {
			// The label is boxed as an Integer because populateSection casts first back to
			// Integer.
			groupItems.add(new Pair(
					Integer.valueOf(labelResId), value));
		}
		
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, which is why it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Without the "registered" preference no layout is set at all, and onResume then starts
        // registration.
        if (AppPreferences.getBoolean(this, "registered")) {
            setContentView(R.layout.hotspot_info_view);
            if (getIntent().hasExtra(EXTRA_HOT_SPOT_UNIQUE_ID_KEY)) {
            	String uniqueId = getIntent().getStringExtra(EXTRA_HOT_SPOT_UNIQUE_ID_KEY);
                // A missing or empty id, or an id with no stored hotspot, leaves the accordion
                // with its sections unfilled.
                if (!StringUtils.isEmpty(uniqueId)) {
	                HotSpotDao hotspotDao = new HotSpotDao(this);
	                Hotspot hotspot = hotspotDao.findByUniqueId(uniqueId);
	                if (hotspot != null) {
	                	AccordionView accordionView = (AccordionView) findViewById(R.id.accordion_view);
	                	List generalDetails = new ArrayList();
	                	// The display-name row uses the effective SSID while the next row shows
	                	// the raw SSID, so both can appear.
	                	addIfPresent(generalDetails, R.string.hotspot_info_display_name, hotspot.getEffectiveSsid());
	                	addIfPresent(generalDetails, R.string.hotspot_info_ssid, hotspot.getSsid());                
	                	addIfPresent(generalDetails, R.string.hotspot_info_view_business_name_label, hotspot.getBusinessName());
	                	addIfPresent(generalDetails, R.string.hotspot_info_view_website_label, hotspot.getWebSite());
	
	                	List addressDetails = new ArrayList();
	                	addIfPresent(addressDetails, R.string.hotspot_info_view_region_label, hotspot.getRegion());
	                	// The country row shows the hotspot's location value and the city row its
	                	// description value.
	                	addIfPresent(addressDetails, R.string.hotspot_info_view_country_label, hotspot.getLocation());
	                	addIfPresent(addressDetails, R.string.hotspot_info_view_city_label, hotspot.getDescription());
	                	addIfPresent(addressDetails, R.string.hotspot_info_view_address_label, hotspot.getAddress());
	                	addIfPresent(addressDetails, R.string.hotspot_info_view_phone_label, hotspot.getPhoneNumbers());
	                	addIfPresent(addressDetails, R.string.hotspot_info_view_fax_label, hotspot.getFaxNumbers());
	                	
	                	List securityDetails = new ArrayList();
	                	// getEapSim returns a Boolean that is unboxed here, so it must not be
	                	// null; the row text is the supported or not-supported string.
	                	addIfPresent(securityDetails, R.string.hotspot_info_view_eap_sim_label, hotspot.getEapSim().booleanValue() ? getString(R.string.eap_supported) : getString(R.string.eap_not_supported));
	                	
	                	// Each section is found by id inside the accordion and must be a ViewGroup
	                	// for the rows to be added.
	                	populateSection((ViewGroup) accordionView.getChildById(R.id.section_general), generalDetails);
	                	populateSection((ViewGroup) accordionView.getChildById(R.id.section_address), addressDetails);
	                	populateSection((ViewGroup) accordionView.getChildById(R.id.section_security), securityDetails);
	                }
                }
            }
        }
    }
    
    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
    	// args is read before the id is checked, so every showDialog call reaching this method
    	// must pass a Bundle; the number-choice ids expect their entries under "numbers".
    	String[] numbers = args.getStringArray("numbers");
    	Dialog dialog = null;
		switch (id) {
		// Both ids show the same number list and differ only in the dialog title.
		case 9667699: // choose a number to call
    		dialog = showChoiceDialog("Dial", numbers);
			break;
		case 9667700: // choose a fax number
			dialog = showChoiceDialog("Fax", numbers);
			break;
		default:
			dialog = super.onCreateDialog(id, args);
			break;
		}
    	return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // The menu resource must define the help, status and settings items, since each findItem
        // result is used without a null check.
        inflater.inflate(R.menu.networks_menu, menu);
        MenuItem menuItem = menu.findItem(R.id.menu_help);
        menuItem.setIcon(android.R.drawable.ic_menu_help);
        menuItem = menu.findItem(R.id.menu_status);
        menuItem.setIcon(android.R.drawable.ic_menu_info_details);
        menuItem = menu.findItem(R.id.menu_settings);
        menuItem.setIcon(android.R.drawable.ic_menu_preferences);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = null;

        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.menu_status:
                intent = new Intent(this, StatusActivity.class);
                // CLEAR_TOP brings an existing status activity forward and closes the activities
                // above it in the task.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.menu_settings:
                intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
                break;
            case R.id.menu_help:
                intent = new Intent(this, HelpActivity.class);
                // HelpActivity receives the page to load in the "URL" extra, here the networks
                // help page bundled in assets.
                intent.putExtra("URL", "file:///android_asset/help/networks.html");
                startActivity(intent);
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so a user who returns without registering is sent to
        // registration again; SINGLE_TOP with CLEAR_TOP reuses a registration activity already in
        // the task.
        if (!AppPreferences.getBoolean(this, "registered")) {
            Intent intent = new Intent(this, RegisterActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("extraRequestCode", 1024);
            startActivityForResult(intent, 1024);
        }
    }    
}
