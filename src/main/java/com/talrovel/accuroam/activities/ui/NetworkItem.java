/*
 * Represents one entry of the network list: an SSID with its hotspots, an optional scan result, a
 * priority, a lock flag and a saved network id. A missing scan result is marked by a level of
 * Integer.MIN_VALUE, which getSignalLevel turns into 0. Natural order puts an item with priority 0
 * after the other one and otherwise compares by SSID.
 */
package com.talrovel.accuroam.activities.ui;

import android.net.wifi.ScanResult;

import com.talrovel.accuroam.model.hotspot.Hotspot;
import com.talrovel.accuroam.model.hotspot.SsidType;
import com.talrovel.accuroam.util.NavigationUtils;
import com.talrovel.accuroam.util.WifiUtils;

import java.util.Iterator;
import java.util.List;

public final class NetworkItem implements Comparable {
	private ScanResult scanResult;
	private boolean unsupported;
	private SsidType entry;
	private Integer level;
	private int priority = -1;
	private int sortOrder = 1;
	private boolean locked = false;
	private int networkId = -1;
	private boolean expanded = false;
	private List networks;
	private String ssid;
	
	public NetworkItem(String ssid, ScanResult scanResult, SsidType entry, int priority, boolean locked, List networks, int networkId) {
		super();
		this.scanResult = scanResult;
	    // Only a present, non-open scan result counts as unsupported; a null scan result leaves
	    // this false.
	    unsupported = scanResult != null && !WifiUtils.isOpenScanResult(scanResult);
	    this.entry = entry;
	    level = scanResult == null ? Integer.MIN_VALUE : Integer.valueOf(scanResult.level);
	    this.priority = priority;
	    this.locked = locked;
	    this.networks = networks;
	    this.ssid = ssid;
	    this.networkId = networkId;
	}
	
	public final List getNetworks() {
		return networks;
	}
	public final void setLevel(Integer level) {
		this.level = level;
	}
	public final void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}
	public final int getNetworkId() {
		return networkId;
	}
	public final ScanResult getScanResult() {
		return scanResult;
	}
	public final String getSsid() {
		return ssid;
	}
	public final int getPriority() {
		return priority;
	}
	public final SsidType getEntry() {
		return entry;
	}
	/**
	 * With no level this returns 0 instead of calling NavigationUtils.
	 */
	public final int getSignalLevel(int numLevels) {
	    return level.intValue() == Integer.MIN_VALUE ? 0 : NavigationUtils.calculateSignalLevel(level.intValue(), numLevels);
	}
	public final boolean isExpanded() {
		return expanded;
	}
	public final boolean isLocked() {
		return locked;
	}
	@Override
	public final int compareTo(Object o) {
		NetworkItem nitem = (NetworkItem)o;
		  // This item's priority is checked first, so when both items have priority 0 the result
		  // is still 1.
		  if (priority == 0) {
		    return 1;
		  } else if (nitem.priority == 0) {
		    return -1;
		  } else {
		    return ssid.compareTo(nitem.ssid);
		  }
	}
	public final long getLatestTimestamp() {
		// Yields the largest hotspot priority, starting from 0, so a null list, an empty list or
		// all-negative priorities give 0; for priorities 3, 7 and 5 the result is 7.
		long latest = 0;
		if(networks != null) {
			Hotspot hotspot;
			for(Iterator iter = networks.iterator(); iter.hasNext(); latest = (hotspot.getPriority() > latest)?
				hotspot.getPriority() : latest) {
				hotspot = (Hotspot)iter.next();
			}
		}
		return latest;
	}
}
