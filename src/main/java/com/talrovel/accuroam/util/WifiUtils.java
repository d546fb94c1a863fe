/*
 * Static helpers over Android's WifiManager and ConnectivityManager that build, match and rank
 * saved Wi-Fi configurations against scan results and the app's hotspot database. Saved
 * configurations keep their SSID in quotes while scan results and hotspot records use the plain
 * name, so quote and unquote sit between the two in most lookups. Connecting runs through
 * connectOrAddNetwork, which enables a saved open network via enableNetwork and then calls
 * reconnectToSsid, which can itself call connectOrAddNetwork again. Hotspot lookups go through
 * HotSpotDao using the last valid location and minimum accuracy from LocationUtils. The only
 * shared state is the log tag and one stateless comparator.
 */
package com.talrovel.accuroam.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import com.talrovel.accuroam.AccuROAMApp;
import com.talrovel.accuroam.AppPreferences;
import com.talrovel.accuroam.Notifications;
import com.talrovel.accuroam.activities.ui.NetworkItem;
import com.talrovel.accuroam.exception.InvalidPasswordException;
import com.talrovel.accuroam.database.HotSpotDao;
import com.talrovel.accuroam.model.GeoLocation;
import com.talrovel.accuroam.model.SecurityType;
import com.talrovel.accuroam.model.hotspot.Hotspot;
import com.talrovel.accuroam.model.hotspot.SsidType;
import com.brisanix.wispr.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WifiUtils {
	final static String tag = AppPreferences.getTag(WifiUtils.class);
	/**
	 * Stateless, so a single instance is shared; removeDuplicateScanResults uses it reversed.
	 */
	private static final Comparator levelComparator = new ScanLevelComparator();

	/**
	 * Returns every other saved configuration with exactly the same quoted SSID and a compatible
	 * security type; a null SSID gives an empty list.
	 */
	public static List findDuplicateConfigurations(
			WifiConfiguration configuration, List configurations) {
		String ssid = configuration.SSID;
		List result = new ArrayList();
		if (ssid != null) {
			SecurityType securityType2 = SecurityType
					.fromWifiConfiguration(configuration);
			for (Object conf2 : configurations) {
				WifiConfiguration configuration2 = (WifiConfiguration) conf2;
				if (ssid.equals(configuration2.SSID)) {
					SecurityType conf2SecurityType = SecurityType
							.fromWifiConfiguration(configuration2);
					if (securityType2.isCompatibleWith(conf2SecurityType)) {
						// The configuration itself is usually in the list too, so an equal network
						// id is skipped rather than reported as its own duplicate.
						if (configuration2.networkId != configuration.networkId) {
							Log.w(tag, "Found duplicated configuration: "
									+ configuration);
							result.add(configuration2);
						}
					}
				}
			}
		}
		return result;
	};

	/**
	 * Only an open configuration can match; its SSID is unquoted because hotspot records hold the
	 * plain name, e.g. "\"Cafe\"" matches a hotspot with SSID Cafe.
	 */
	public static List findMatchingHotspots(WifiConfiguration configuration,
			List hotspots) {
		List result = new ArrayList();
		if (configuration.SSID != null) {
			SecurityType conf = SecurityType
					.fromWifiConfiguration(configuration);
			if (conf.isOpen()) {
				String ssid = unquote(configuration.SSID);
				for (Object hotspot : hotspots) {
					Hotspot hotspot2 = (Hotspot) hotspot;
					if (ssid.equals(hotspot2.getSsid())) {
						result.add(hotspot2);
					}
				}
			}
		}
		return result;
	};

	public static void disableWifi(Context context) {
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		wifiManager.setWifiEnabled(false);
		Notifications.cancelStatusMessage(context);
		Notifications.showStatusNotification(context);
	}

	public static void enableWifi(Context context) {
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		wifiManager.setWifiEnabled(true);
		Notifications.cancelStatusMessage(context);
		Notifications.showStatusNotification(context);
	}

	/**
	 * Only acts while the supplicant is idle, to avoid disturbing a connection in progress. A null
	 * displaySsid lets WifiManager reconnect to whatever it picks; a name goes through
	 * connectOrAddNetwork.
	 */
	public static final void reconnectToSsid(Context context, String displaySsid) {
		NetworkInfo networkInfo = getWifiNetworkInfo(context);
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		if (wifiInfo != null) {
			Log.d(tag, "Supplicant state: " + wifiInfo.getSupplicantState());
			// Associating, handshake and completed states fall to default and leave the connection
			// alone.
			switch (wifiInfo.getSupplicantState()) {
				case DISCONNECTED:
				case DORMANT:
				case INACTIVE:
				case SCANNING:
					if (displaySsid == null) {
						Log.i(tag, "wifiManager.reconnect()");
						wifiManager.reconnect();
					} else {
						Log.i(tag, "WifiUtils.connectToSSID(" + displaySsid
								+ ")");
						connectOrAddNetwork(context, displaySsid);
					}
					break;
				default:
					break;
			}
		} else if (networkInfo != null && networkInfo.isAvailable()
				&& networkInfo.getState() == NetworkInfo.State.DISCONNECTED) {
			Log.d(tag, "WiFi network state: " + networkInfo.getState() + "/ "
					+ networkInfo.getDetailedState());
			if (displaySsid == null) {
				Log.i(tag, "wifiManager.reconnect()");
				wifiManager.reconnect();
			} else {
				Log.i(tag, "WifiUtils.connectToSSID(" + displaySsid + ")");
				connectOrAddNetwork(context, displaySsid);
			}
		}
	}

	/**
	 * WEP needs at least one character, WPA and WPA2 at least eight; other types accept any
	 * passphrase. For those three types the passphrase must not be null, because length() is read.
	 */
	public static void checkPassphrase(SecurityType securityType,
			String passphrase) throws InvalidPasswordException {
		if ((securityType == SecurityType.WEP && passphrase.length() == 0)
				|| (securityType == SecurityType.WPA && passphrase.length() < 8)
				|| (securityType == SecurityType.WPA2 && passphrase.length() < 8)) {
			throw new InvalidPasswordException();
		}
	}

	/**
	 * The passphrase is checked first, so a short key throws before any configuration is built.
	 * Example: WPA2 with secret12 stores the quoted value "\"secret12\"" as preSharedKey.
	 */
	public static WifiConfiguration createConfiguration(
			SecurityType securityType, String ssid, String passphrase)
			throws InvalidPasswordException {
		checkPassphrase(securityType, passphrase);
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = quote(ssid);
		switch (securityType) {
			// The configuration built above is replaced, so an open network gets exactly what
			// createOpenConfiguration produces.
			case OPEN:
				config = createOpenConfiguration(ssid);
				break;
			case WPA:
			case WPA2:
				config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
				config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
				config.allowedKeyManagement
						.set(WifiConfiguration.KeyMgmt.WPA_PSK);
				config.allowedPairwiseCiphers
						.set(WifiConfiguration.PairwiseCipher.CCMP);
				config.allowedPairwiseCiphers
						.set(WifiConfiguration.PairwiseCipher.TKIP);
				config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
				config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
				config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
				config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
				if (passphrase.length() != 0) {
					// a 64 digit hex key is used as is, anything else as a quoted passphrase
					if (passphrase.matches("[0-9A-Fa-f]{64}")) {
						config.preSharedKey = passphrase;
					} else {
						config.preSharedKey = "\"" + passphrase + "\"";
					}
				}
				break;
			case WEP:
				config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
				config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
				config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
				config.allowedAuthAlgorithms
						.set(WifiConfiguration.AuthAlgorithm.OPEN);
				config.allowedAuthAlgorithms
						.set(WifiConfiguration.AuthAlgorithm.SHARED);
				config.allowedPairwiseCiphers
						.set(WifiConfiguration.PairwiseCipher.CCMP);
				config.allowedPairwiseCiphers
						.set(WifiConfiguration.PairwiseCipher.TKIP);
				config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
				config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
				config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
				config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
				if (passphrase.length() != 0) {
					// Example: 0123456789 (10 hex digits) is stored unquoted, while abcde becomes
					// "\"abcde\"".
					int length = passphrase.length();
					// hex keys of known lengths are used as is, anything else is quoted
					if ((length == 10 || length == 26 || length == 58)
							&& passphrase.matches("[0-9A-Fa-f]*")) {
						config.wepKeys[0] = passphrase;
					} else {
						config.wepKeys[0] = "\"" + passphrase + "\"";
					}
				}
				// Transmits with slot 0, the only key set above.
				config.wepTxKeyIndex = 0;
				break;
			// Any other type returns a configuration with just the quoted SSID.
			default:
				break;
		}
		return config;
	}

	public static boolean isOpenScanResult(ScanResult sr) {
		return SecurityType.fromScanResult(sr).isOpen();
	}

	public static boolean isOpenConfiguration(WifiConfiguration wc) {
		return SecurityType.fromWifiConfiguration(wc).isOpen();
	}

	/**
	 * Strips every quote character from both sides before comparing, so "\"Cafe\"" matches Cafe;
	 * isTheSame instead needs the exact quoted form.
	 */
	public static boolean isOpenNetworkWithSsid(WifiConfiguration configuration,
			String ssid) {
		return (configuration != null && configuration.SSID != null)
				&& ssid != null && isOpenConfiguration(configuration)
				&& configuration.SSID.replaceAll("\"", "").equals(
						ssid.replaceAll("\"", ""));
	}

	/**
	 * The scan SSID is quoted to match the stored form. The first compatible entry in list order
	 * wins, and null means no match.
	 */
	public static WifiConfiguration findMatchingConfiguration(ScanResult sr,
			List configurations) {
		String ssid = quote(sr.SSID);
		SecurityType type = SecurityType.fromScanResult(sr);
		for (Object configuration : configurations) {
			WifiConfiguration wc = (WifiConfiguration) configuration;
			if (ssid.equals(wc.SSID)) {
				SecurityType secType2 = SecurityType.fromWifiConfiguration(wc);
				if (type.isCompatibleWith(secType2)) {
					return wc;
				}
			}
		}
		return null;
	}

	/**
	 * networkId -1 means the result carries no id of a saved network; connectOrAddNetwork passes
	 * it to addNetwork to obtain a real one.
	 */
	public static WifiConfiguration createOpenConfiguration(String ssid) {
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = quote(ssid);
		config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
		config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
		config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
		config.allowedAuthAlgorithms.clear();
		config.allowedPairwiseCiphers
				.set(WifiConfiguration.PairwiseCipher.CCMP);
		config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
		config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
		config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
		config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
		config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
		config.networkId = -1;
		return config;
	}

	public static WifiConfiguration createHiddenConfiguration(String ssid) {
		WifiConfiguration config = createOpenConfiguration(ssid);
		// Same open settings, plus the flag telling the supplicant to probe for a network that
		// does not broadcast its name.
		config.hiddenSSID = true;
		return config;
	}

	/**
	 * Checks only the first character, then drops the first and last ones, e.g. "\"Cafe\"" gives
	 * Cafe; null is returned as is.
	 */
	public static String unquote(String s) {
		if ((s != null) && (s.charAt(0) == '"')) {
			return s.substring(1, s.length() - 1);
		}
		return s;
	}

	public static String quote(String s) {
		// Java string concatenation turns null into "\"null\"", which matches no real saved SSID.
		return "\"" + s + "\"";
	}

	public static String formatIpAddress(int ip) {
		// the address is stored with its first octet in the lowest byte
		return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff)
				+ "." + (ip >> 24 & 0xff);
	}

	/**
	 * May return null; getWifiConnectionInfo and reconnectToSsid check for that.
	 */
	private static NetworkInfo getWifiNetworkInfo(Context context) {
		ConnectivityManager networkManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return networkManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	}

	/**
	 * Linear search; returns the first configuration with the id, or null.
	 */
	private static WifiConfiguration findConfigurationById(List configurations,
			int id) {
		for (Object configuration : configurations) {
			WifiConfiguration wc2 = (WifiConfiguration) configuration;
			if (wc2.networkId == id) {
				return wc2;
			}
		}
		return null;
	}

	/**
	 * Through isTheSame this finds only open configurations whose SSID is the quoted displaySsid;
	 * a secured network with the same name is passed over. A null list gives null.
	 */
	public static WifiConfiguration findConfigurationBySsid(
			List configurations, String displaySsid) {
		if (configurations != null) {
			for (Object configuration : configurations) {
				WifiConfiguration wc = (WifiConfiguration) configuration;
				if (isTheSame(wc, displaySsid)) {
					return wc;
				}
			}
		}
		return null;
	}

	/**
	 * Scan SSIDs are unquoted, so ssid must be the plain name; the first match wins.
	 */
	private static ScanResult findScanResultBySsid(List scanResults,
			String ssid) {
		if ((ssid != null) && (scanResults != null)) {
			for (Object scanResult : scanResults) {
				ScanResult scanResult2 = (ScanResult) scanResult;
				if (ssid.equals(scanResult2.SSID)) {
					return scanResult2;
				}
			}
		}
		return null;
	}

	/**
	 * Starts the enabling thread and polls it every 200 ms up to five times, then waits up to 500
	 * ms more with join, so the caller blocks for about 1.5 s at most; the thread may still be
	 * running afterwards.
	 */
	public static Boolean enableNetwork(WifiManager wifiManager,
			int networkId, boolean disableOthers) {
		Log.d(tag, "Enabling network: " + networkId);
		EnableNetworkThread enabler = new EnableNetworkThread(wifiManager,
				networkId, disableOthers);
		int i = 0;
		try {
			enabler.start();
			boolean alive = enabler.isAlive();
			while (alive && i < 5) {
				Thread.sleep(200L);
				alive = enabler.isAlive();
				i++;
			}
			if (!alive) {
				Log.e(tag, "Enabler thread as completed.");
			} else {
				enabler.join(500L);
			}
		} catch (Exception e) {
			Log.e(tag, e.getMessage(), e);
			// After a failure, the thread gets one more 500 ms to finish, then Wi-Fi is switched
			// off, paused for 500 ms and switched back on.
			if (enabler.isAlive() && !enabler.isInterrupted()) {
				try {
					enabler.join(500L);
				} catch (InterruptedException e2) {
					Log.e(tag, e2.getMessage(), e2);
				}
			}
			try {
				boolean disabled = wifiManager.setWifiEnabled(false);
				Log.d(tag, "Wifi disabled: " + disabled);
				Thread.sleep(500L);
			} catch (InterruptedException e2) {
				Log.e(tag, e2.getMessage(), e2);
			}
			boolean enabled = wifiManager.setWifiEnabled(true);
			Log.d(tag, "Wifi enabled: " + enabled);
		}
		return null;
	}

	/**
	 * Only lifts the ban in the hotspot database, through banNetwork with no end date; WifiManager
	 * is not touched here.
	 */
	public static void connectToSsid(Context context, String rawSsid) {
		banNetwork(context, rawSsid, null);
	}

	/**
	 * Updates the ban end of the hotspots with this SSID near the last valid location. Only a real
	 * end date also removes the saved open configuration and disconnects current networks.
	 */
	public static void banNetwork(Context context, String ssid,
			Date bannedTill) {
		if (ssid != null) {
			Date effectiveBannedTill = bannedTill;
			if (bannedTill == null) {
				// One millisecond before now, less the ClockOffset value, so the stored ban has
				// already ended when this runs.
				effectiveBannedTill = new Date(System.currentTimeMillis() - 1
						- ClockOffset.getOffsetMillis(context));
			}
			HotSpotDao hotspotDao = new HotSpotDao(context);
			int updated = hotspotDao.updateBannedTill(ssid,
					LocationUtils.getValidLastLocation(context),
					LocationUtils.getMinAccuracyMeters(context), effectiveBannedTill);
			Log.d(tag, "Ban/Unban, updated " + updated + " hotspots with "
					+ effectiveBannedTill + ".");

			if (bannedTill != null) {
				WifiManager wifiManager = (WifiManager) context
						.getSystemService(Context.WIFI_SERVICE);
				WifiConfiguration wifiConfig = findConfigurationBySsid(
						wifiManager.getConfiguredNetworks(), ssid);
				if (wifiConfig == null) {
					Log.w(tag, "No wifi configuration found for: " + ssid);
				} else {
					// removeNetwork deletes the saved entry rather than only disabling it, so
					// reconnecting later needs connectOrAddNetwork to add it again.
					wifiManager.removeNetwork(wifiConfig.networkId);
					Log.d(tag,
							"WifiConfiguration dissabled: "
									+ wifiConfig.networkId);
				}
				NetworkUtils.disableConnectedNetworks(context);
			}
		}
	}

	/**
	 * Adds the current connection to the network list when the scan results
	 * missed it and it is an open AccuROAM network.
	 */
	public static void ensureCurrentNetworkListed(Context context,
			List networkList, String connectedSsid) {
		if (connectedSsid != null) {
			boolean listed = false;
			for (Object network : networkList) {
				NetworkItem item = (NetworkItem) network;
				// Exact match, so connectedSsid must be the plain name from getConnectedSsid, as
				// NetworkItem holds it.
				if (item.getSsid().equals(connectedSsid)) {
					listed = true;
					break;
				}
			}
			// Each check below returns without adding anything in these cases: no connection info,
			// no saved configuration or a secured one, or hasHotspot returning false.
			if (!listed) {
				WifiInfo wifiInfo = getWifiConnectionInfo(context);
				if (wifiInfo == null) {
					Log.w(tag,
							"Current ssid "
									+ connectedSsid
									+ " has not been returned in getScanResults(), now wifiInfo is null... user must be disconnecting. Skipping.");
					return;
				}
				WifiManager wifiManager = (WifiManager) context
						.getSystemService(Context.WIFI_SERVICE);
				List configurations = wifiManager.getConfiguredNetworks();
				configurations = AppPreferences.emptyIfNull(configurations);
				WifiConfiguration myCurrent = findConfigurationById(
						configurations, wifiInfo.getNetworkId());
				boolean wasOpen = false;
				if (myCurrent == null) {
					Log.w(tag,
							"This should never happen, connected to network X but cannot find WifiConfiguration? Assuming it is NOT open.");
				} else {
					wasOpen = SecurityType.fromWifiConfiguration(myCurrent)
							.isOpen();
				}
				if (!wasOpen) {
					Log.w(tag,
							"Current ssid "
									+ connectedSsid
									+ " has not been returned in getScanResults(), it matches database but is NOT open network, skipping.");
					return;
				}
				HotSpotDao hotspotDao = new HotSpotDao(context);
				GeoLocation location = LocationUtils.getValidLastLocation(context);
				int accMeters = LocationUtils
						.getMinAccuracyMeters(context);
				boolean notAccuroamNetwork = !hotspotDao.hasHotspot(
						connectedSsid, location, accMeters, false,
						SsidType.values());
				if (notAccuroamNetwork) {
					Log.w(tag, "Current ssid " + connectedSsid
							+ " is not accuroam network, skipping.");
					return;
				} else {
					Log.w(tag,
							"Current ssid "
									+ connectedSsid
									+ " has not been returned in getScanResults() - fixing... or hidden network feature: "
									+ AppPreferences
											.isHiddenHotspotsOnly(context)
									+ ".");
					// Placed first in the list, typed as HOME_OPEN, and linked to the hotspot
					// record found near the current location.
					networkList.add(
							0,
							new NetworkItem(
									connectedSsid,
									null,
									SsidType.HOME_OPEN,
									0,
									false,
									hotspotDao.findBySsidNear(connectedSsid, location,
											accMeters),
									wifiInfo == null ? -1 : wifiInfo
											.getNetworkId()));
				}
			}
		}
	}

	/**
	 * True only for an open configuration whose SSID equals the quoted ssid; an incomplete
	 * configuration without an SSID is logged and rejected.
	 */
	public static boolean isTheSame(WifiConfiguration configuration, String ssid) {
		if (configuration.SSID == null) {
			Log.w(tag, "Uncomplete wifiConf found on isTheSame check:"
					+ configuration.toString());
			return false;
		} else if (configuration.SSID.equals("\"" + ssid + "\"")
				&& SecurityType.fromWifiConfiguration(configuration)
						.isOpen()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Null unless Wi-Fi is connected and the current SSID is non-empty. The SSID itself comes from
	 * the application context, not the one passed in.
	 */
	public static String getConnectedSsid(Context context) {
		WifiInfo info = getWifiConnectionInfo(context);
		return info != null &&
				!StringUtils.isEmpty(WifiUtils.getCurrentSsid()) ? WifiUtils.getCurrentSsid() : null;
	}

	/**
	 * From API 17 on WifiInfo reports the name in quotes, so one leading and one trailing quote
	 * are removed, e.g. "\"Cafe\"" becomes Cafe; older versions return the name unchanged.
	 */
	public static String getCurrentSsid() {
		WifiInfo info = getWifiConnectionInfo(AccuROAMApp.getContext());
		String ssid = info == null ? null : info.getSSID();
		if (ssid != null && Build.VERSION.SDK_INT >= 17) {// jelly hack
			String uq = ssid.replaceAll("^\"|\"$", "");
			Log.w(tag, "JellyBean replacing [" + ssid + "] with [" + uq + "]");
			ssid = uq;
		}
		return ssid;
	}

	public static void connectOrAddNetwork(Context context, String ssid) {
		// Skips null and these two placeholder values, which name no real network.
		if (ssid != null && !"<unknown ssid>".equals(ssid)
				&& !"0x".equals(ssid)) {
			WifiManager wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiConfiguration wifiConfig = findConfigurationBySsid(
					wifiManager.getConfiguredNetworks(), ssid);
			Log.w(tag, "ssid [" + ssid + "]");
			{
				try {
					if (wifiConfig != null) {
						Log.w(tag, "config is != null");
						// Enables the saved network and disables the others, then reconnects
						// without a name, which acts only if the supplicant is idle.
						enableNetwork(wifiManager, wifiConfig.networkId, true);
						reconnectToSsid(context, null);
					} else {
						Log.w(tag, "config is null");
						// The lookup above only sees open configurations, so an open one is added
						// even when a secured network with this name is saved.
						WifiConfiguration otherConfig = createOpenConfiguration(ssid);
						int added = wifiManager.addNetwork(otherConfig);
						// Persists the new entry before the recursive call looks it up again.
						wifiManager.saveConfiguration();
						// Recurses so the lookup finds the configuration just added and takes the
						// enable branch; a refused add ends here.
						if (added != -1) {
							connectOrAddNetwork(context, ssid);
						}
					}
				} catch (StackOverflowError soe) {
					// adding the network kept failing, give up
				}
			}
		}
	}

	/**
	 * Null unless the Wi-Fi NetworkInfo reports connected; connecting or disconnected states give
	 * null too.
	 */
	public static WifiInfo getWifiConnectionInfo(Context context) {
		NetworkInfo networkInfo = getWifiNetworkInfo(context);
		Log.d(tag, "Network info: " + networkInfo + ".");
		WifiInfo wInfo = null;
		if (networkInfo != null) {
			if (networkInfo.isConnected()) {
				WifiManager wManager = (WifiManager) context
						.getSystemService(Context.WIFI_SERVICE);
				wInfo = wManager.getConnectionInfo();
			}
		}
		return wInfo;
	}

	/**
	 * Looks only at the active network, so with both radios up this reports whichever the system
	 * routes through.
	 */
	public static boolean isMobileDataActive(Context context) {
		ConnectivityManager connectivityManager = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE));
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
			return networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
		}
		return false;
	}

	/**
	 * Checks the Wi-Fi network even when it is not the active one, unlike isWifiActive.
	 */
	public static boolean isWifiConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
				.isConnected();
	}

	public static boolean isWifiActive(Context context) {
		ConnectivityManager connectivityManager = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE));
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
			return networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
		}
		return false;
	}
	
	 /**
	  * Turns the supplicant state into a readable name for log lines such as the one in
	  * PriorityScanResult.isValid; states not listed give "UNKNOWN ???".
	  */
	 public static String getSupplicantStateName(Context context) {    	
	    	WifiManager wManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo;
			wifiInfo = wManager.getConnectionInfo();
			String sState = null;
			if(wifiInfo == null) {
				sState = "connectionInfo null";
			} else {
				SupplicantState state = wifiInfo.getSupplicantState();
				if(SupplicantState.FOUR_WAY_HANDSHAKE.equals(state)) {
					sState = "FOUR WAY HANDSHAKE";
				} else if(SupplicantState.ASSOCIATED.equals(state)) {
					sState = "ASSOCIATED";
				} else if(SupplicantState.ASSOCIATING.equals(state)) {
					sState = "ASSOCIATING";
				} else if(SupplicantState.COMPLETED.equals(state)) {
					sState = "COMPLETED";
				} else if(SupplicantState.DISCONNECTED.equals(state)) {
					sState = "DISCONNECTED";
				} else if(SupplicantState.DORMANT.equals(state)) {
					sState = "DORMANT";
				} else if(SupplicantState.GROUP_HANDSHAKE.equals(state)) {
					sState = "GROUP HANDSHAKE";
				} else if(SupplicantState.INACTIVE.equals(state)) {
					sState = "INACTIVE";
				} else if(SupplicantState.INVALID.equals(state)) {
					sState = "INVALID";
				} else if(SupplicantState.SCANNING.equals(state)) {
					sState = "SCANNING";
				} else if(SupplicantState.UNINITIALIZED.equals(state)) {
					sState = "UNINITIALIZED";
				} else {
					sState = "UNKNOWN ???";
				}
			}
			return sState;
	   
	    }

	/**
	 * Logs the same choice that findHighestPriorityNetwork makes, without building a result. The
	 * first configuration seen in the scan sets the starting maximum; a later one replaces it only
	 * with a strictly higher priority, so ties keep the earlier entry.
	 */
	public static void logMaxPriority(Context context, List scanResults) {
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		List configuredNetworks = wifiManager.getConfiguredNetworks();
		if (configuredNetworks == null) {
			Log.i(tag, "No wifi configurations");
			return;
		}
		HotSpotDao hotspotDao = new HotSpotDao(context);
		GeoLocation location = LocationUtils.getValidLastLocation(context);
		int accMeters = LocationUtils.getMinAccuracyMeters(context);
		boolean inited = false;
		int previousPriority = 0;
		String previousSsid = null;
		for (Object configuredNetwork : configuredNetworks) {
			try {
				WifiConfiguration wifiConfig = (WifiConfiguration) configuredNetwork;
				if (wifiConfig.SSID != null) {

					String ssid = WifiUtils.unquote(wifiConfig.SSID);
					if (!StringUtils.isEmpty(ssid)) {
						ScanResult matchingResult = findScanResultBySsid(
								scanResults, ssid);
						if (matchingResult != null) {
							// Logged for every configuration the database knows, not just the
							// winner.
							if (hotspotDao.hasHotspot(matchingResult.SSID,
									location, accMeters, false, SsidType.values())) {
								Log.i(tag, "AccuROAM SSID [" + matchingResult.SSID + "], priority [" + wifiConfig.priority + "]");

							}
							if (!inited) {
								previousPriority = wifiConfig.priority;
								previousSsid = wifiConfig.SSID;
								inited = true;
							} else if (previousPriority < wifiConfig.priority) {
								previousPriority = wifiConfig.priority;
								previousSsid = wifiConfig.SSID;
							}
						}
					}
				}
			} catch (NullPointerException npe) {
				// skip incomplete configurations
			}
		}
		if (inited) {
			Log.i(tag, "Max priority was " + previousPriority + " for SSID ["
					+ previousSsid + "]");
		}
	}

	/**
	 * Walks saved configurations in list order and keeps the highest priority among those whose
	 * plain SSID is in the scan. Example: A at 3 and B at 5, both in the scan, gives B; a later C
	 * at 5 does not replace B.
	 */
	public static PriorityScanResult findHighestPriorityNetwork(
			Context context, List scanResults) {
		int previousPriority;
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		List configuredNetworks = wifiManager.getConfiguredNetworks();
		PriorityScanResult result = new PriorityScanResult();

		// No saved networks gives the untouched result, which isValid reports as invalid.
		if (configuredNetworks == null) {
			Log.i(tag, "No wifi configurations");
			return result;
		}
		HotSpotDao hotspotDao = new HotSpotDao(context);
		GeoLocation location = LocationUtils.getValidLastLocation(context);
		int accMeters = LocationUtils.getMinAccuracyMeters(context);

		for (Object configuredNetwork : configuredNetworks) {
			try {
				WifiConfiguration wifiConfig = (WifiConfiguration) configuredNetwork;
				if (wifiConfig.SSID != null) {

					String ssid = WifiUtils.unquote(wifiConfig.SSID);
					if (!StringUtils.isEmpty(ssid)) {
						ScanResult matchingResult = findScanResultBySsid(
								scanResults, ssid);
						if (matchingResult != null) {
							previousPriority = result.getPriority();
							if (previousPriority < wifiConfig.priority) {

								result.setResult(wifiConfig.priority,
										wifiConfig.networkId, ssid);
								// Rechecked on each replacement, so the flag always matches the
								// current winner.
								if (hotspotDao.hasHotspot(
										matchingResult.SSID, location, accMeters,
										false, SsidType.values())) {
									result.setAccuRoamNetwork(true);
								} else {
									result.setAccuRoamNetwork(false);
								}

							}
						}
					}
				}
			} catch (NullPointerException npe) {
				// skip incomplete configurations
			}
		}
		return result;
	}

	/**
	 * Groups results by SSID and then by security type, and keeps one result per group: the
	 * strongest. The list is changed in
	 * place. A null list only swaps the local reference, so the caller sees no change.
	 */
	public static void removeDuplicateScanResults(List scanResults) {
		// Groups by raw SSID and then security type, so an open and a WPA network with the same
		// name are both kept.
		scanResults = AppPreferences.emptyIfNull(scanResults);
		Map<String,Map<SecurityType,List<ScanResult>>> filtered = new HashMap<String, Map<SecurityType,List<ScanResult>>>();
		for(Object sr : scanResults) {
			ScanResult result = (ScanResult) sr; 
			if(!filtered.containsKey(result.SSID)) {
				filtered.put(result.SSID, new HashMap<SecurityType, List<ScanResult>>());
			}
			
			SecurityType type = SecurityType.fromScanResult(result);
			if(!filtered.get(result.SSID).containsKey(type)) {
				filtered.get(result.SSID).put(type, new ArrayList<ScanResult>());
			}
			filtered.get(result.SSID).get(type).add(result);
						
		}
		List toRemove = new ArrayList();
		for(String key : filtered.keySet()) {
			for(SecurityType key2 : filtered.get(key).keySet()) {
				List list = filtered.get(key).get(key2);
				// Reversed order puts the strongest level at index 0 and it stays; e.g. levels
				// -70, -50 and -60 keep -50. Collections.sort is stable, so equal levels keep
				// their scan order.
				Collections.sort(list, Collections.reverseOrder(levelComparator));
				if(list.size() > 1) {
					for(int i = 1; i < list.size(); i++) {
						toRemove.add(list.get(i));
					}
				}				
			}
		}
		for(Object r : toRemove) {
			Log.d(tag, "Removing duplicate: " + r);
		}
		// Removing after the walk avoids changing the list while the groups built from it are
		// still being read.
		scanResults.removeAll(toRemove);
	}
}
