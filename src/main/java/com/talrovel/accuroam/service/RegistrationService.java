/*
 * Registers the device through an SMS followed by an HTTP request, with progress and results
 * reported to a Messenger client. An "init" intent sends the registration SMS. The sent-status
 * broadcast comes back as an "smsSent" intent. A successful send leads to registerDevice, and a
 * failed one is retried up to a configured count. registerDevice obtains a key pair, posts the
 * registration request with retries, then stores keys, server values and any whitelist hotspots.
 * If the hotspot update fails, a full update through CallHomeService is requested. The Messenger
 * is static because the broadcast intents that start later runs do not carry it.
 */
package com.talrovel.accuroam.service;

import android.app.Activity;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import com.talrovel.accuroam.AppPreferences;
import com.talrovel.accuroam.R;
import com.talrovel.accuroam.activities.RegistrationFailure;
import com.talrovel.accuroam.database.HotSpotDao;
import com.talrovel.accuroam.model.GeoLocation;
import com.talrovel.accuroam.model.RegistrationSms;
import com.talrovel.accuroam.model.UserAgentHelper;
import com.talrovel.accuroam.model.api.ErrorResponse;
import com.talrovel.accuroam.model.api.RegistrationRequest;
import com.talrovel.accuroam.service.http.ResourceFetcher;
import com.talrovel.accuroam.util.LocationUtils;
import com.talrovel.accuroam.util.NetworkUtils;
import com.talrovel.accuroam.util.RsaKeyStore;
import com.talrovel.accuroam.util.WifiUtils;
import com.brisanix.wispr.util.StringUtils;

import java.net.URL;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Service that performs device registration against a server.
 */
public class RegistrationService extends IntentService {
	
	/**
	 * Set by the intent carrying the "messanger" extra and used by every later run, including the
	 * "smsSent" runs started by the broadcast, which do not carry it.
	 */
	private static Messenger messenger;
	public static final String LOG_TAG = AppPreferences.getTag(RegistrationService.class);
	
	
	/**
	 * Default constructor. Used by Android to instantiate object during runtime.
	 */
	public RegistrationService() {
		super(RegistrationService.class.getSimpleName());
	}

	/**
	 * Performs device registration operation using the specified intent parameter data. Called on headless thread {@link IntentService}.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if(intent == null) {
			throw new IllegalArgumentException("Service cannot be invoked with null intent.");
		}
		
		// The key is "messanger" exactly as spelled; callers must use the same key.
		if(intent.hasExtra("messanger")){
			messenger = (Messenger) intent.getExtras().get("messanger");
		}
		
		// Checks are ordered: "init" first, then "smsSent". An intent with only "test" is accepted
		// without doing anything, and any other intent throws.
		if (intent.hasExtra("init")) {
			try {
				sendRegistrationSms(intent);
			} catch (ImsiNotDetectedException e) {
				Log.w(LOG_TAG, e.getMessage());
				Message msg = Message.obtain();
				msg.what = RegistrationFailure.NO_SIM_CARD_PRESENT.ordinal();
				msg.arg1 = 1;
				try {
					messenger.send(msg);
				} catch (RemoteException e1) {
					Log.e(LOG_TAG, e.getMessage(), e);
				}
			}
		} else if (intent.hasExtra("smsSent")) {
			// Activity.RESULT_OK is -1, so a missing result code defaults to 1 and is treated as a
			// failed send.
			int sentResultCode = intent.getIntExtra("smsSentResultCode", 1);
			Message message;
			
			switch (sentResultCode) {
			case Activity.RESULT_OK:
				message = registerDevice(intent);
				break;
				
			default:
				message = handleSmsSendResult(intent, sentResultCode);
				break;
			}

			// A null message means the SMS was sent again, and the client waits for the next
			// result.
			if (message != null) {
				try {
					messenger.send(message);
				} catch (RemoteException e) {
					Log.e(LOG_TAG, e.getMessage(), e);
				} 
			}
		} else if (!intent.hasExtra("test")) {
			throw new IllegalStateException("Service invoked without proper intent. This case is not supported.");
		}

	}
	
	/**
	 * Performs actual device registration against the server.
	 * 
	 * @param intent - intent that should contain following extras: UUID, IMSI, deviceId
	 * @return A message containing registration result data that can be send using {@link Messenger} to client.
	 */
	private Message registerDevice(Intent intent) {
		sendProgress(messenger, getString(R.string.registration_dialog_sms_sent));
		
		Message msg = Message.obtain();
		// The generic failure code is a starting value; each branch of the response handling below
		// replaces it.
		msg.what = RegistrationFailure.MESSAGE_REGISTRATION_FAILED_GENERIC.ordinal();
		
		final String uuid = intent.getStringExtra("uuid");
		@SuppressWarnings("unused")
		final String deviceId = intent.getStringExtra("deviceId");
		final String imsi = intent.getStringExtra("imsi");
		
		sendProgress(messenger, getString(R.string.registration_dialog_generating_keys));

		KeyPair keyPair = null;
		try {
			// The key pair is tied to the IMSI. Only a missing algorithm is handled here, and it
			// returns at once with a key generation failure.
			keyPair = RsaKeyStore.getOrCreateKeyPair(this, imsi);
		} catch (NoSuchAlgorithmException e) {
			Log.e(LOG_TAG, e.getMessage(), e);
			msg.what = RegistrationFailure.MESSAGE_KEY_GENERATION_FAILED.ordinal();
			return msg;
		}
		
		// The configured value counts retries, so a value of 2 gives 3 attempts with 2 sleeps
		// between them.
		final int totalAttempts = getResources().getInteger(R.integer.config_registration_http_retry_attempts) + 1;
		final int retryDelay = getResources().getInteger(R.integer.config_registration_http_retry_delay);
		
		ErrorResponse response = null;
		
		// An attempt is repeated when there is no response, the response lacks "result", the
		// result is 101, or an exception is thrown. Any other result code, including error codes
		// such as 102, ends the loop.
		for (int i = 0; i < totalAttempts; ++i) {
			sendProgress(messenger, getString(R.string.registration_dialog_retrieving_certificate)
					+ " (" + (i + 1) + "/" + totalAttempts + ")");
			// Missing response, missing result, result code 101 and errors are retried
			boolean httpOrServerError = true;
			try {
				final int timeout = getResources().getInteger(R.integer.config_http_timeout);
				final URL url = new URL(getString(R.string.config_registration_certificate_url));
				final String userAgent = getResources().getString(R.string.config_http_client_user_agent);
				final String appVersion = AppPreferences.getVersionName(this);
				final String groupId = AppPreferences.getString(this, "group_id");
				final ResourceFetcher httpRequest =
					new ResourceFetcher(
						timeout,
						url,
						userAgent,
						appVersion);
				
				RegistrationRequest registrationRequest = new RegistrationRequest(
					UserAgentHelper.getUserAgent(this),
					AppPreferences.getInt(this, "sid_list_rev", 1),
					imsi,
					uuid,
					Base64.encodeToString(keyPair.getPublic().getEncoded(), Base64.URL_SAFE | Base64.NO_WRAP),
					groupId);
				
				response = httpRequest.fetchDocument(registrationRequest);
				
				if (response != null && response.hasParam("result")) {
					final int resultCode = response.getResultCode();
					
					if (resultCode != 101) {
						httpOrServerError = false;
					}
				}
			} catch (Exception e) {
				Log.e(LOG_TAG, e.getMessage(), e);
				// Clearing the response stops a failed attempt from being evaluated after the
				// loop.
				response = null;
			}

			if (!httpOrServerError) {
				break;
			}

			// No sleep follows the final attempt.
			if (i + 1 < totalAttempts) {
				// We don't sleep for last iteration
				try {
					Thread.sleep(retryDelay);
				} catch (InterruptedException e1) {
					Log.w(LOG_TAG, e1.getMessage(), e1);
				}
			}
		}
		
		// Outcome ladder: no response gives a retrieval failure, and a missing "result" gives a
		// protocol error. Result 0 is success only with both group_id and working_username
		// present. Result 201 maps to 254. Results 101 and 102 get fixed messages. Anything else
		// shows the server's error text, or else the numeric code.
		if (response != null) {
			if (response.hasParam("result")) {
				int resultCode = response.getResultCode();
				if (resultCode == 0) {
					if (response.hasParam("group_id")) {
						if(response.hasParam("working_username"))
						{
							sendProgress(messenger, getString(R.string.registration_dialog_storing_data));
							
							try {
								// The key pair is stored together with the server key before any
								// preferences are written. A storage failure returns immediately.
								RsaKeyStore.saveKeyPair(this, keyPair, response.getServerKey(), imsi);
							} catch (Exception e) {
								Log.e(LOG_TAG, e.getMessage(), e);
								msg.what = RegistrationFailure.MESSAGE_KEY_STORAGE_FAILED.ordinal();
								return msg;
							}

							// server_key_rev and the working UUID are both required. If either is
							// missing, a fixed failure is returned, although the key pair is
							// already saved.
							if (response.getServerKeyRev() != null) {
								AppPreferences.setInt(this, "server_key_rev", response.getServerKeyRev());
							} else {
								Log.e(LOG_TAG, "No server_key_rev");
								msg.what = RegistrationFailure.MESSAGE_SERVER_RESPONSE_FIXED_FAILURE.ordinal();
								msg.obj = getString(R.string.registration_failed_protocol_or_storage_error);
								return msg;
							}

							if (response.getWorkingUuid() != null) {
								AppPreferences.setString(this, "working_uuid", response.getWorkingUuid());
								// lastUuid records the UUID that was sent in this registration.
								AppPreferences.setString(this, "lastUuid", uuid);
							} else {
								Log.e(LOG_TAG, "No working UUID");
								msg.what = RegistrationFailure.MESSAGE_SERVER_RESPONSE_FIXED_FAILURE.ordinal();
								msg.obj = getString(R.string.registration_failed_protocol_or_storage_error);
								return msg;
							}

							if(response.getGroupId() != null){
								AppPreferences.setString(this, "group_id", response.getGroupId());
							}
							
							if(response.getWorkingUsername() != null){
								AppPreferences.setString(this, "working_username", response.getWorkingUsername());
							}
							
							boolean hotSpotUpdateFailed = false;
							
							if (response.hasWhitelist()) {
								// Server may have returned a whitelist, we go ahead with parsing it.
								// Whitelist is not required for a valid registration response.
								// If storing fails, a full hotspot update is requested via call home.
								try {
									HotSpotDao dao = new HotSpotDao(this);
									// A previous revision of 0 means a full list: updateHotspots
									// is first called with true and no entries, and the batches
									// below are then added with false.
									if (response.getWhitelist().getPreviousRevision() == 0) {
										dao.updateHotspots(true, new ArrayList());
									}
									int totalHotSpotsParsed = 0;
									do
									{
										// Entries are read batch by batch from the response until
										// an empty batch ends the loop; the running total is used
										// only for logging.
										List hotSpots = response.getWhitelistEntries();
										totalHotSpotsParsed += hotSpots.size();
										Log.d(LOG_TAG, "Parsed " + totalHotSpotsParsed + " hotspots. ");
										
										if (hotSpots.size() > 0) {
											dao.updateHotspots(false, hotSpots);
										} else {
											break;
										}
									} while (true);

									// The stream is closed on the success path here and in each
									// catch block below.
									response.closeStream();
									
									long dbHotSpots = dao.countHotSpots();
									// The checksum is compared with the hotspot row count. For
									// example, a checksum of 1200 with 1200 rows succeeds, while
									// 1199 rows flags a failure. sid_list_rev is advanced only on
									// a match, so after a failure the next request still sends the
									// old revision.
									if (dbHotSpots == response.getWhitelist().getChecksum()) {
										// The hidden Wi-Fi service is started only after the
										// stored list has been verified.
										HotSpotDao.startHiddenWifiService(this);
										final String defaultTestUrl = response.getWhitelist().getDefaultTestUrl();
										AppPreferences.setInt(this, "sid_list_rev", response.getWhitelist().getCurrentRevision());
										
										if (defaultTestUrl != null) {
											// The preference key is "defultTestUrl" exactly as
											// spelled; readers must use the same key.
											AppPreferences.setString(this, "defultTestUrl", defaultTestUrl);
										}
										
										Log.i(LOG_TAG, "Registration whitelist update success: previous rev: "
												+ response.getWhitelist().getPreviousRevision()
												+ ", current rev: " 
												+ response.getWhitelist().getCurrentRevision()
												+ ", checksum: "
												+ response.getWhitelist().getChecksum());
									} else {
										hotSpotUpdateFailed = true;
										Log.w(LOG_TAG, "Registration whiteList update checksum error: previous rev: "
												+ response.getWhitelist().getPreviousRevision()
												+ ", current rev: " 
												+ response.getWhitelist().getCurrentRevision()
												+ ", checksum: "
												+ response.getWhitelist().getChecksum()
												+ ", hotspots in the database: " + dbHotSpots);
									}
								} catch (SQLException e) {
									Log.e(LOG_TAG, e.getMessage(), e);
									hotSpotUpdateFailed = true;
									response.closeStream();
								} catch (Exception e) {
									Log.e(LOG_TAG, e.getMessage(), e);
									hotSpotUpdateFailed = true;
									response.closeStream();
								}
								
							} else if (response.hasParseFailed()) {
								hotSpotUpdateFailed = true;
								Log.e(LOG_TAG, "Error during whitelist parsing. A new "
										+ "call home request with ssid_lis_rev=0 will be scheduled ASAP.");
							}
							
							// The update time is recorded even when the hotspot update failed.
							AppPreferences.setLong(this, "lastHotspotUpdate",
									new Date().getTime());
							
							if (hotSpotUpdateFailed) {
								// The full-update flag is set before CallHomeService is started
								// with the hotspot list trigger.
								AppPreferences.setBoolean(this, "performFullHotSpotUpdate", true);
								Intent commandCallHome = new Intent(this, CallHomeService.class);
								commandCallHome.putExtra("callHomeAlarmTrigger", CallHomeTrigger.HOTSPOT_LIST_UPDATE.toString());
								this.startService(commandCallHome);
							}
							
							// 255 is the success code sent to the client, alongside 254 for result
							// 201 and 170 for progress.
							msg.what = 255;
						} else {
							msg.what = RegistrationFailure.MESSAGE_SERVER_RESPONSE_FIXED_FAILURE.ordinal();
							msg.obj = getString(R.string.registration_failed_protocol_or_storage_error);
						}
					} else {
						msg.what = RegistrationFailure.MESSAGE_SERVER_RESPONSE_FIXED_FAILURE.ordinal();
						msg.obj = getString(R.string.registration_failed_protocol_or_storage_error);
					}
				} else if (resultCode == 201) {
					msg.what = 254;
				} else if (resultCode == 101) {
					msg.what = RegistrationFailure.MESSAGE_SERVER_RESPONSE_FIXED_FAILURE.ordinal();
					// Reached only when the last attempt still returned 101.
					msg.obj = getString(R.string.registration_failed_service_unavailable);
				} else if (resultCode == 102) {
					msg.what = RegistrationFailure.MESSAGE_SERVER_RESPONSE_FIXED_FAILURE.ordinal();
					msg.obj = getString(R.string.registration_failed_protocol_or_storage_error);
				} else if (!StringUtils.isBlank(response.getErrorText())) {
					msg.what = RegistrationFailure.MESSAGE_SERVER_RESPONSE_FIXED_FAILURE.ordinal();
					msg.obj = response.getErrorText();
				} else { 
					msg.what = RegistrationFailure.MESSAGE_SERVER_RESPONSE_FIXED_FAILURE.ordinal();
					msg.obj = String.format(getString(R.string.registration_failed_generic_with_result_code), resultCode);
				}
			} else {
				msg.what = RegistrationFailure.MESSAGE_SERVER_RESPONSE_FIXED_FAILURE.ordinal();
				msg.obj = getString(R.string.registration_failed_protocol_or_storage_error);
			}
		} else {
			msg.what = RegistrationFailure.MESSAGE_SERVER_RESPONSE_FIXED_FAILURE.ordinal();
			msg.obj = getString(R.string.registration_failed_server_response_retrival);
		}

		return msg;
	}

	/**
	 * Performs actions dependent on SMS sent status.
	 * 
	 * @param intent - Intent that has smsCounter extra.
	 * @param sentResultCode - Android result code for SMS sent operation.
	 * @return A message for the client, or null when the SMS was sent again.
	 */
	private Message handleSmsSendResult(Intent intent, int sentResultCode) {
		Message msg = null;
		// smsCounter holds the number of sends already made, because sendRegistrationSms stores it
		// incremented.
		final int sentCount = intent.getIntExtra("smsCounter", 0);

		// With 2 retries configured, failed sends with counts 1 and 2 are resent. A failure at
		// count 3 exceeds 2 and is reported, so 3 sends are made in total, matching the attempt
		// count shown in progress.
		if (sentCount <= getResources().getInteger(R.integer.config_registration_sms_sent_retries)) {
			sendProgress(messenger, getString(R.string.registration_dialog_sms_sent_failed));
			try {
				// Waits the configured time before sending again.
				Thread.sleep(getResources().getInteger(R.integer.config_registration_sms_sent_timeout));
			} catch (InterruptedException e) {
				Log.e(LOG_TAG, e.getMessage(), e);
			}

			try {
				sendRegistrationSms(intent);
			}catch (ImsiNotDetectedException e) {
				Log.w(LOG_TAG, e.getMessage());
				msg = Message.obtain();
				msg.what = RegistrationFailure.NO_SIM_CARD_PRESENT.ordinal();
				// arg1 carries the Android SMS result code to the client.
				msg.arg1 = sentResultCode;
			}
		} else {
			// We were not able to send SMS after configured attempts
			msg = Message.obtain();
			msg.what = RegistrationFailure.MESSAGE_SMS_SEND_ERROR.ordinal();
			msg.arg1 = sentResultCode;
		}
		return msg;
	}

	/**
	 * Method builds {@link RegistrationSms} to be used in SMS send.
	 * 
	 * @return Build {@link RegistrationSms} that can be directly send as SMS
	 * @throws ImsiNotDetectedException
	 */
	private RegistrationSms buildSmsPayload() throws ImsiNotDetectedException {
		final TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);

		String imsi = "";

		try {
			// The IMSI is read before the change check, so a swallowed ImsiChangedException still
			// leaves the current IMSI in the payload. A missing IMSI propagates to the caller.
			imsi = NetworkUtils.getImsi(this);
			NetworkUtils.checkImsiChanged(this, false);
		} catch (ImsiChangedException e) {
			// An IMSI change is ignored here
		} catch (ImsiNotDetectedException e) {
			throw e;
		}

		// Each send, resends included, gets a new random UUID. The sent-status intent carries that
		// same UUID, so registerDevice always uses the one from the last SMS.
		final String uuid = UUID.randomUUID().toString();
		final String deviceId = telephonyManager.getDeviceId();

		return new RegistrationSms(
				getString(R.string.registration_sms_configurable_lead_text),
				uuid,
				imsi,
				deviceId);
	}

	/**
	 * Sends Message to UI for progress dialog update purpose.
	 * 
	 * @param messenger
	 * @param text
	 */
	private static void sendProgress(Messenger messenger, String text) {
		// Progress messages use what 170 with the text in obj. A RemoteException is only logged,
		// so progress failures never stop registration.
		Message msg = Message.obtain();
		msg.obj = text;
		msg.what = 170;
		try {
			messenger.send(msg);
		} catch (RemoteException e) {
			Log.e(LOG_TAG, e.getMessage(), e);
		} 
	}

	/**
	 * Method responsible for sending the registration SMS to SMS center.
	 * 
	 * @param intent Intent parameter. Should have "smsCounter" extra.
	 */
	private void sendRegistrationSms(Intent intent) throws ImsiNotDetectedException {
		final int sentCount = intent.getIntExtra("smsCounter", 0);
		final int totalAttempts = getResources().getInteger(R.integer.config_registration_sms_sent_retries) + 1;

		sendProgress(messenger, getString(R.string.registration_dialog_sending_sms) + " (" + (sentCount + 1) + "/" + totalAttempts + ")");
		// Build payload for registration request.
		final RegistrationSms smsPayload = buildSmsPayload();

		// Broadcast delivered once the SMS has been sent
		final Intent intentObj = new Intent("com.mobily.accuroam.receivers.REGISTRATION_SMS_SENT");
		// The extras repeat the SMS payload values, so the later "smsSent" run registers with
		// exactly what was sent.
		intentObj.putExtra("smsSent", true);
		intentObj.putExtra("uuid", smsPayload.getUuid());
		intentObj.putExtra("imsi", smsPayload.getImsi());
		intentObj.putExtra("deviceId", smsPayload.getDeviceId());
		intentObj.putExtra("smsCounter", sentCount + 1);

		// A fixed request code with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
		// extras with those of the latest send.
		final PendingIntent smsSentIntent = PendingIntent.getBroadcast(this, 1280, intentObj,
				PendingIntent.FLAG_UPDATE_CURRENT);

		//Sending SMS.
        final SmsManager smsManager = SmsManager.getDefault();
        
        // Only a sent-status intent is given; no delivery intent is requested.
        smsManager.sendTextMessage(getString(R.string.config_registration_shortcode), null, smsPayload.getMessage(),
                smsSentIntent, null);
        
        // The roaming question is re-evaluated after every send.
        this.recordRoamingQuestion();
    }
	
	/**
	 * Stores whether the user should be asked about roaming, based on the
	 * currently connected network being a known hotspot nearby.
	 */
	private void recordRoamingQuestion()
	{
		final WifiManager wifiMgr = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
		final WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
		// roamingQuestion is written as true only when Wi-Fi is on, connection info exists, a
		// current SSID is known, a hotspot with that SSID lies near the last location, and
		// allowRoaming is false.
		boolean question = false;
		if(wifiMgr.isWifiEnabled())
		{
			if(wifiInfo!=null)
			{
				String ssid = WifiUtils.getCurrentSsid();

				if (ssid != null) {
					final HotSpotDao hotSpotDao = new HotSpotDao(this);
					//Checking hot spot DB for the current SSID near the last location
					final int minLocationAccuracyMeters = getResources().getInteger(R.integer.config_call_home_min_location_accuracy_meters);
					GeoLocation geoLocation = LocationUtils.getValidLastLocation(this);
					final List<?> hotSpots = hotSpotDao.findBySsidNear(wifiInfo.getSSID(), geoLocation,
							minLocationAccuracyMeters);

					// With no matching hotspot nearby, the method returns without writing, so the
					// previous roamingQuestion value is kept.
					if (hotSpots.isEmpty()) {
						return;
					}

					//Roaming was not enabled
					if(!AppPreferences.getBoolean(this, "allowRoaming"))
					{
						question = true;
					}
				}
			}
		}
		
		AppPreferences.setBoolean(this, "roamingQuestion", question);

	}

}
