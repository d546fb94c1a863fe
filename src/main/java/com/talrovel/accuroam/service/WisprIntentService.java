/*
 * Handles two kinds of intents: a WISPr login to the hotspot named by the SSID extra, and a logoff
 * with optional Wi-Fi disconnect when EXTRA_LOG_OFF_URL is present. A login runs only from an
 * allowed stored connection state: it broadcasts AUTHENTICATING, builds encrypted credentials,
 * picks a test URL from the hotspot database and drives the WisprFacade set up in onCreate. Each
 * exception maps to a result state and notification, and the result is published only if the
 * stored state is still AUTHENTICATING afterwards. handleIntent depends on httpClient and
 * wisprClient, which are created in onCreate.
 */
package com.talrovel.accuroam.service;

import android.content.Intent;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.talrovel.accuroam.AppPreferences;
import com.talrovel.accuroam.Notifications;
import com.talrovel.accuroam.R;
import com.talrovel.accuroam.database.HotSpotDao;
import com.talrovel.accuroam.exception.HttpRequestException;
import com.talrovel.accuroam.model.ConnectionState;
import com.talrovel.accuroam.model.hotspot.Hotspot;
import com.talrovel.accuroam.receivers.OnNetworkStateChangeReceiver;
import com.talrovel.accuroam.util.NetworkUtils;
import com.talrovel.accuroam.util.LocationUtils;
import com.talrovel.accuroam.util.RsaKeyStore;
import com.talrovel.accuroam.util.WifiUtils;
import com.talrovel.accuroam.util.WisprHttpClient;
import com.brisanix.wispr.client.HttpConnector;
import com.brisanix.wispr.client.WisprFacade;
import com.brisanix.wispr.exception.NoWisprXmlException;
import com.brisanix.wispr.exception.WisprException;
import com.brisanix.wispr.util.StringUtils;

import java.security.MessageDigest;
import java.security.PublicKey;
import java.util.List;

import javax.crypto.Cipher;

public class WisprIntentService extends WakefulIntentService {
    /**
     * States from which a login may start; AUTHENTICATED is accepted only when
     * EXTRA_ALLOW_AUTHENTICATED is true.
     */
    private static final ConnectionState[] allowedStates = {ConnectionState.CONNECTED_ACCUROAM,
            ConnectionState.AUTHENTICATION_ABORTED,
            ConnectionState.AUTHENTICATION_FAILED};
    /**
     * Used directly for the logoff request and also set as the connector of wisprClient.
     */
    private WisprHttpClient httpClient;
    private WisprFacade wisprClient;

    public WisprIntentService() {
        super("WisprIntentService");
    }

    @Override
    protected final void handleIntent(Intent intent) {
        // An unregistered user gets no broadcast, notification or state change.
        if (!AppPreferences.getBoolean(this, "registered")) {
            Log.i(logTag, "User not registered. Skipping. Maybe has just re-registered or his account has been wiped out.");
            return;
        }

        String wifiSsid = intent.getStringExtra("SSID");
        // Defaults when extras are absent: success notification shown, AUTHENTICATED not accepted,
        // no call home.
        boolean showNotify = intent.getBooleanExtra("EXTRA_NOTIFY_SUCCESS", true);
        boolean overrideAuthenticated = intent.getBooleanExtra("EXTRA_ALLOW_AUTHENTICATED", false);
        boolean triggerCH = intent.getBooleanExtra("EXTRA_TRIGGER_CALL_HOME", false);

        // An SSID means authentication to that hotspot is requested.
        if (wifiSsid != null) {
            // CONNECTING is passed as the default, and it is not among allowedStates, so with that
            // value the login is refused.
            ConnectionState connectionState = (ConnectionState) AppPreferences.getEnum(this, ConnectionState.CONNECTING);

            if (connectionState.isAnyOf(allowedStates)
                    || (overrideAuthenticated && connectionState.equals(ConnectionState.AUTHENTICATED))) {
                // We broadcast our intention to authenticate.
                OnNetworkStateChangeReceiver.broadcastConnectionState(this,
                        ConnectionState.AUTHENTICATING, wifiSsid);

                // -1 means no error notification; only the failure catch blocks set title and
                // message.
                int title = -1;
                int message = -1;
                // Stays AUTHENTICATION_FAILED for WisprException, HttpRequestException and any
                // other exception; only IllegalStateException and the two IMSI exceptions change
                // it to AUTHENTICATION_ABORTED, and only a completed login or NoWisprXmlException
                // gives AUTHENTICATED.
                ConnectionState postConnectionState = ConnectionState.AUTHENTICATION_FAILED;
                try {
                    // Built first, so an IMSI problem or key failure stops the attempt before any
                    // network request.
                    WisprCredentials credentials = buildCredentials();

                    HotSpotDao dao = new HotSpotDao(this);
                    int minAccuracy = getResources().getInteger(R.integer.config_call_home_min_location_accuracy_meters);
                    // Hotspots for this SSID are filtered by the last valid location and the
                    // minimum accuracy in meters.
                    List<Hotspot> list = dao.findHotSpotsForSsid(LocationUtils.getValidLastLocation(this), minAccuracy, wifiSsid);

                    String finalTestUrl = null;

                    // The hotspot's own test URL is used only when exactly one hotspot matches;
                    // with zero or, say, two matches, or a null test URL, the defultTestUrl
                    // preference is used.
                    if (0 == list.size() || list.size() > 1) {
                        finalTestUrl = AppPreferences.getString(this, "defultTestUrl", null);
                    } else {
                        finalTestUrl = list.get(0).getTestUrl();
                        if (null == finalTestUrl) {
                            finalTestUrl = AppPreferences.getString(this, "defultTestUrl", null);
                        }
                    }

                    // The credentials above were computed from the counter read before this
                    // increment, so each attempt advances the counter used by the next one.
                    AppPreferences.incrementWisprLoginCounter(this);

                    // activate returns the login URL, and login returns the logoff URL, which is
                    // kept under logoutUrl for a later logoff.
                    String wisprLoginUrl = wisprClient.activate(finalTestUrl);

                    String logoffUrl = wisprClient.login(wisprLoginUrl,
                            credentials.username,
                            credentials.password);
                    AppPreferences.setString(this, "logoutUrl", logoffUrl);
                    if (showNotify) {
                        Notifications.showNotification(this,
                                R.string.notification_connected_title,
                                R.string.notification_connected_message,
                                1,
                                new Object[]{wifiSsid});
                    }
                    postConnectionState = ConnectionState.AUTHENTICATED;
                    Log.i(logTag, "WISPR: successfuly authenticated to " + wifiSsid + " hotspot.");

                }
                catch (NoWisprXmlException e) {
                    // No WISPr XML is treated as an already open session: the result is
                    // AUTHENTICATED and the success notification is shown if requested.
                    Log.e(logTag, "WISPR: We got already authenticated response from " + wifiSsid + " hotspot.");
                    if (showNotify) {
                        Notifications.showNotification(this,
                                R.string.notification_connected_title,
                                R.string.notification_connected_message,
                                1, new Object[]{wifiSsid});
                    }
                    postConnectionState = ConnectionState.AUTHENTICATED;

                }
                catch (WisprException e) {
                    Log.e(logTag, e.getMessage(), e);
                    title = R.string.notification_wispr_error_title;
                    message = R.string.notification_wispr_error_message;
                }
                catch (HttpRequestException e) {
                    Log.e(logTag, e.getMessage(), e);
                    title = R.string.notification_wispr_error_title;
                    message = R.string.notification_wispr_error_message;
                }
                catch (IllegalStateException e) {
                    Log.e(logTag, e.getMessage(), e);
                    postConnectionState = ConnectionState.AUTHENTICATION_ABORTED;
                    title = R.string.notification_internal_error_title;
                    message = R.string.notification_internal_error_message;
                }
                catch (ImsiChangedException e) {
                    postConnectionState = ConnectionState.AUTHENTICATION_ABORTED;
                    Log.e(logTag, e.getMessage());
                    title = R.string.notification_imsi_changed_title;
                    message = R.string.notification_imsi_changed_message;
                }
                catch (ImsiNotDetectedException e) {
                    postConnectionState = ConnectionState.AUTHENTICATION_ABORTED;
                    Log.e(logTag, e.getMessage());
                    title = R.string.notification_imsi_not_detected_title;
                    message = R.string.notification_imsi_not_detected_message;
                } catch (Exception e) {
                    Log.e(logTag, e.getMessage(), e);
                    title = R.string.notification_wispr_error_title;
                    message = R.string.notification_wispr_error_message;
                } finally {
                    // Logs the outcome state whether the attempt succeeded or failed.
                    Log.i(logTag, "WISPR: current connection state is " +
                            postConnectionState.toString() +
                            " afterr connection try to " +
                            wifiSsid + " hotspot.");
                }



                // Publish the result only if we are still authenticating.
                if (AppPreferences.getEnum(this, ConnectionState.NOT_CONNECTED) == ConnectionState.AUTHENTICATING) {

                    // The stored state is read again with default NOT_CONNECTED because it may
                    // have changed while the login was running; if it is no longer AUTHENTICATING
                    // the result is dropped, with no notification, broadcast or call home.
                    if (title != -1) {
                        // Uses the same id argument 1 as the success notifications.
                        Notifications.showNotification(this, title, message, 1, new Object[]{wifiSsid});
                    }
                    OnNetworkStateChangeReceiver.broadcastConnectionState(this,
                            postConnectionState, wifiSsid);

                    if (postConnectionState.equals(ConnectionState.AUTHENTICATED)) {
                        // Call home starts only after a successful login and only when
                        // EXTRA_TRIGGER_CALL_HOME was set.
                        if (triggerCH) {
                            Intent i = new Intent(this, CallHomeService.class);
                            i.putExtra("callHomeAlarmTrigger", CallHomeTrigger.SUCCESSFUL_AUTHORIZATION.toString());
                            startService(i);
                        }
                        Notifications.showStatusNotification(this);
                    }

                }

            }
            else {
                Log.e(logTag, "Invalid state: " + connectionState + ". Aborting authetication");
            }

        }

        else if (intent.hasExtra("EXTRA_LOG_OFF_URL")) {
            // Reached only when no SSID extra is present.
            String logoffUrl = intent.getStringExtra("EXTRA_LOG_OFF_URL");

            // Without DO_DISCONNECT the branch only shows the notification and resets the state.
            boolean doLogoffEtc = intent.getBooleanExtra("DO_DISCONNECT", false);

            // The notification and the NOT_CONNECTED state are set in every case of this branch,
            // before any logoff is tried.
            Notifications.showNotification(this, R.string.notification_disconnected_title,
                    R.string.notification_disconnected_message,
                    7, new Object[0]);

            // Wi-Fi connectivity is read before the state is reset and decides whether a logoff is
            // attempted.
            boolean isConnected = WifiUtils.isWifiConnected(this);
            AppPreferences.setEnum(this, ConnectionState.NOT_CONNECTED);
            if (doLogoffEtc && isConnected) {
                if (!StringUtils.isBlank(logoffUrl)) {
                    try {
                        Log.i(logTag, "WISPR: logoff from current hotspot by hiting the following url: " + logoffUrl);
                        // Failures are only logged, so the Wi-Fi disconnect below still runs.
                        httpClient.fetch(logoffUrl, HttpConnector.defaultRedirect);
                    } catch (Exception e) {
                        Log.w(logTag, "WISPR: Error during log off", e);
                    }
                }
                else {
                    Log.i(logTag, "WISPR: logoff attempt not performed from current hotspot because of blank logoff url.");
                }


                // The disconnect runs after the logoff attempt even when the logoff URL was blank.
                WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
                Log.i(logTag, "Disconnecting remove not set NOT_CONNECTED...");
                if (wifiManager.disconnect()) {
                    Log.i(logTag, "disconnect returned true");
                }

            }
            else if (!isConnected) {
                Log.i(logTag, "Not connected, not doing logoff to " + logoffUrl);
            } else {
                Log.i(logTag, "doDisconnect false, not doing logoff to " + logoffUrl);
            }
        }


        else {
            Log.e(logTag, "Unkown intent passed to WisprIntentService");
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Timeout, user agent and version name for every request come from resources and
        // preferences.
        httpClient = new WisprHttpClient(getResources().getInteger(R.integer.config_http_timeout), getResources().getString(R.string.config_http_client_user_agent), AppPreferences.getVersionName(this));
        // WisprErrorHandler serves as the facade; its activation and login limits, connector and
        // retry count are all set here before any intent is handled.
        wisprClient = new WisprErrorHandler(this);
        wisprClient.setActivationLimit(getResources().getInteger(R.integer.config_wispr_proxy_limit));
        wisprClient.setLoginLimit(getResources().getInteger(R.integer.config_wispr_polling_limit));
        wisprClient.setConnector(httpClient);
        wisprClient.setRetries(getResources().getInteger(R.integer.config_wispr_retries));
    }

    /**
     * Username is X followed by the working_username preference and the login domain. Password is
     * the SHA-1 of the RSA-encrypted counter and working UUID, interleaved with the counter in
     * hex.
     */
    private WisprCredentials buildCredentials() throws ImsiChangedException, ImsiNotDetectedException {
        try {
            // Both IMSI exceptions are rethrown unchanged so the caller can show their own
            // notifications; every other failure becomes an IllegalStateException, which the
            // caller reports as aborted.
            NetworkUtils.checkImsiChanged(this, false);

            String loginDomain = getResources().getString(R.string.config_login_domain);

            // Both key files are read, but only the server public key is used for the encryption.
            PublicKey publicKey = RsaKeyStore.readKeyPair(openFileInput("server_public.key"), openFileInput("my_private.key")).getPublic();
            Cipher cipher = Cipher.getInstance("RSA/NONE/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            String workingUuid = AppPreferences.getString(this, "working_uuid", null);
            long login = AppPreferences.getWisprLoginCounter(this);

            // With counter 5 and UUID abc the text is 5,abc, then padded with 59 spaces to 64
            // characters; longer text is left unpadded.
            StringBuilder builder = new StringBuilder(login + "," + workingUuid);
            // Pad with spaces to at least 64 characters.
            while (builder.length() < 64){
                builder.append(' ');
            }
            byte[] usernameRawData = builder.toString().getBytes("UTF8");
            byte[] encryptedUsername = cipher.doFinal(usernameRawData);

            Log.d(logTag, "Encrypted username raw data length: "+ encryptedUsername.length);

            // SHA-1 gives 20 bytes, which become 40 hex characters below.
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] sha1Hash = digest.digest(encryptedUsername);


            // Eight uppercase, zero-padded hex digits; counter 5 gives 00000005.
            String loginHex = String.format("%08X", login);
            StringBuilder sb = new StringBuilder(64);
            for(int i = 0; i < sha1Hash.length; i++){
                // A negative byte still gives two digits, so -1 formats as FF and each byte adds
                // exactly two characters.
                String hex = String.format("%02X", sha1Hash[i]);
                sb.append(hex);
            }
            String sha1Hex = sb.toString();

            // Hash hex interleaved with the login counter hex, two digits at a time.
            String password = sha1Hex.substring(0, 8) + loginHex.substring(0, 2) + 
                              sha1Hex.substring(8, 16) + loginHex.substring(2, 4) + 
                              sha1Hex.substring(16, 24) + loginHex.substring(4, 6) + 
                              sha1Hex.substring(24, 32) + loginHex.substring(6, 8) + 
                              sha1Hex.substring(32, 40);

            String username = "X" + AppPreferences.getString(this, "working_username", null) + loginDomain;

            // Debug logging only on non-production builds.
            if (getResources().getInteger(R.integer.production_build) == 0) {
                Log.d(logTag, "Login: " + login + " " + username);
            }
            return new WisprCredentials(username, password);
        }
        catch (ImsiChangedException ex) {
            throw ex;
        }
        catch (ImsiNotDetectedException ex) {
            throw ex;
        }
        catch (Exception e) {
            Log.e(logTag, "Error during crendetials generation", e);
            // Wrapping here routes key, cipher and hash failures to the caller's
            // IllegalStateException handling.
            throw new IllegalStateException("Can't generate username or password", e);
        }
    }
}
