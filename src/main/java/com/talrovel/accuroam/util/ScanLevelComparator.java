/*
 * Orders scan results by signal level, weakest first; WifiUtils reverses it to put the strongest
 * first.
 */
package com.talrovel.accuroam.util;

import android.net.wifi.ScanResult;

import java.util.Comparator;

final class ScanLevelComparator implements Comparator {
	@Override
	public final int compare(Object o1, Object o2) {
		ScanResult sc1 = (ScanResult) o1;
		ScanResult sc2 = (ScanResult) o2;
		return sc1.level - sc2.level;
	}
}
