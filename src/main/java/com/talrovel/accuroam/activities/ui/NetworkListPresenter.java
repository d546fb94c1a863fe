/*
 * Fills the search-result section of the networks accordion with one row per matched hotspot.
 * setNetworksSorted looks up the saved Wi-Fi configuration for each scan match and builds items
 * through buildItems. It then sorts them by search mode, caps the list at 100 and renders each row
 * with NetworkItemRenderer, attaching a HotSpotClickListener. portalFound is reset on each call,
 * so hasPortalNetworks is meaningful only after setNetworksSorted.
 */
package com.talrovel.accuroam.activities.ui;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.talrovel.accuroam.R;
import com.talrovel.accuroam.activities.HotSpotClickListener;
import com.talrovel.accuroam.activities.SearchMode;
import com.talrovel.accuroam.model.ScanMatch;
import com.talrovel.accuroam.model.hotspot.Hotspot;
import com.talrovel.accuroam.util.NetworkOrderComparator;
import com.talrovel.accuroam.util.WifiUtils;
import com.brisanix.android.accordion.widget.AccordionView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public final class NetworkListPresenter {
	/**
	 * Package-visible because DistanceComparator reads the application context through it.
	 */
	final Activity activity;
	private final NetworkItemRenderer renderer;
	private final ViewGroup container;
	private final NetworkOrderComparator defaultComparator = new NetworkOrderComparator();
	private final Comparator nearAreaComparator = new DistanceComparator(this);
	private boolean portalFound = false;
	private WifiManager wifiManager;

	public NetworkListPresenter(Activity activity) {
		super();
		this.wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		this.renderer = new NetworkItemRenderer(activity);
		// The activity's layout must already contain the accordion when the presenter is built,
		// since the container is looked up once here.
		AccordionView accordion = (AccordionView) activity.findViewById(R.id.networks_list_accordion);
		final View section = accordion.getSection(R.id.networks_list_section_search_result);
		container = (ViewGroup) section.findViewById(R.id.section_content);
		this.activity = activity;
	}

	private List buildItems(ScanMatch match, int forceToConnectedNetwork) {
		List items = new ArrayList();
		Iterator iterator = match.getMatchedHotspots().iterator();
		
		while(iterator.hasNext()) {
			Hotspot hotspot = (Hotspot)iterator.next();
			// Each hotspot becomes its own item with a one-element list, which DistanceComparator
			// reads via get(0); priority -1 and a null scan result mean no current-network
			// highlight and no signal icon.
			items.add(new NetworkItem(hotspot.getSsid(), null, hotspot.getType(), -1, hotspot.isBanned(),
					Arrays.asList(new Hotspot[]{hotspot}), forceToConnectedNetwork));
			
			if(hotspot.getCoordinates() != null){
				portalFound = true;
			}
		}
		return items;
	}
	
	private void showItems(List items, SearchMode searchMode) {
		container.removeAllViews();
		for (Iterator iter = items.iterator(); iter.hasNext();) {
			final NetworkItem item = (NetworkItem) iter.next();
			View itemContainer = renderer.createItemView(item, searchMode);
			itemContainer.setOnClickListener(new HotSpotClickListener(activity, item));
			container.addView(itemContainer);
		}
	}
	
	public final void setNetworks(List networks) {
		setNetworksSorted(networks, SearchMode.NORMAL);
	}

	public final void setNetworksSorted(List networks, SearchMode searchMode) {
		List items = new ArrayList();
		portalFound = false;
		// Fetched once and shared by every match in the loop.
		List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
		
		for (Iterator iter = networks.iterator(); iter.hasNext();) {
			ScanMatch match = (ScanMatch) iter.next();
			
			WifiConfiguration configuration = null;
			// The saved configuration is found by the first hotspot's SSID and its id goes to
			// every item of that match; an empty match keeps -1 but adds no items.
			if(!match.getMatchedHotspots().isEmpty()){
				configuration = WifiUtils.findConfigurationBySsid(
						configuredNetworks,
						match.getMatchedHotspots().get(0).getSsid());
			}
			int networkId = (configuration == null ? -1 : configuration.networkId);
			
			items.addAll(buildItems(match, networkId));
		}
		
		// Modes other than NORMAL and NEAR_AREA leave the items in build order.
		switch (searchMode) {
			case NORMAL:
				Collections.sort(items, defaultComparator);
				break;
			case NEAR_AREA:
				Collections.sort(items, nearAreaComparator);
				break;
		}
		
		int sizeOfResult = items.size();
		
		// warn the user when the result reaches 100 hotspots
		if(sizeOfResult >= 100){
			Toast.makeText(activity, activity.getString(R.string.search_list_to_many_hotspots_found, 100) , Toast.LENGTH_LONG).show();
		}
		
		// trim the result to at most 100 hotspots
		if(sizeOfResult > 100){
			// For 150 items the size becomes 149 and subList keeps the first 100; for 101 it
			// becomes 100, again keeping 100. At exactly 100 the warning shows but nothing is
			// trimmed.
			sizeOfResult = sizeOfResult - 1;
			items = items.subList(0, Math.min(sizeOfResult, 100));
		}
		
		showItems(items, searchMode);
	}
	
	public final boolean hasPortalNetworks() {
		return portalFound;
	}
}
