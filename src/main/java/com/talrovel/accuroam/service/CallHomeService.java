/*
 * Runs the client's status exchange with the server. Each intent names a trigger; handleIntent
 * loads configuration from resources and saved state from AppPreferences into fields, acts on the
 * trigger, then writes the fields back. doCallHomeRequestTry builds and sends the request with
 * retries and passes the final response to handleCallHomeResponse. That method updates the
 * session, key, whitelist and account fields and sets flags that handleIntent later turns into
 * preferences, notifications and broadcasts. Repeat requests are posted on two static Handlers:
 * one while a session is authenticated, one on a multi-day timer for registered users. Fields are
 * reloaded on every intent, so state carries between intents only through preferences.
 */
package com.talrovel.accuroam.service;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.SQLException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.talrovel.accuroam.AppPreferences;
import com.talrovel.accuroam.Notifications;
import com.talrovel.accuroam.R;
import com.talrovel.accuroam.database.HotSpotDao;
import com.talrovel.accuroam.model.ConnectionState;
import com.talrovel.accuroam.model.GeoLocation;
import com.talrovel.accuroam.model.UserAgentHelper;
import com.talrovel.accuroam.model.api.AuthResponse;
import com.talrovel.accuroam.model.api.StatusRequest;
import com.talrovel.accuroam.service.http.ResourceFetcher;
import com.talrovel.accuroam.util.HotspotErrorCode;
import com.talrovel.accuroam.util.LocationUtils;
import com.talrovel.accuroam.util.NetworkUtils;
import com.talrovel.accuroam.util.RsaKeyStore;
import com.talrovel.accuroam.util.WifiUtils;

import java.io.IOException;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CallHomeService extends WakefulIntentService
{
  /**
   * Only every Nth login session gets in-session call homes: the login counter modulo this rate
   * must be 0. The rate must be nonzero, since % by zero throws.
   */
  private int sessionToTestRate;

  /**
   * Default spacing of in-session call homes, used when the server sent no positive
   * call_home_again value.
   */
  private int duringSessionTimerSeconds;

  /**
   * Minimum age of the last request, in days, before an outside-session call home is sent; the
   * check itself runs at one fifth of this interval.
   */
  private int outsideSessionTimerDays;

  private String serverUrl;

  private String userAgent;

  private String clientId;

  /**
   * Extra attempts after the first: the retry loop sends up to retryLimit + 1 requests.
   */
  private int retryLimit;

  private int httpTimeout;

  private int retryIntervalSeconds;

  private long sessionNumber;

  /**
   * Epoch millis of the last fetch that did not throw, whether or not its response was usable;
   * persisted so the outside-session timer spans service runs.
   */
  private long lastCallHomeRequestTime;

  private boolean inSession;

  private boolean registered;

  private String sessionTimeLeft;

  private String sessionBandwidthLeft;

  /**
   * Sent in every status request and replaced by the server's working_uuid when one is returned.
   */
  private String workingUuid;

  /**
   * Local whitelist revision, sent in normal requests and advanced only after a whitelist is
   * stored and its checksum matches.
   */
  private int sidListRev;

  /**
   * Revision sent by the last normal request; a full update sends it once and then drops it to 0.
   */
  private int prevSsidListRev;

  /**
   * Set when a whitelist could not be stored or parsed, so the next request is built as a full
   * update.
   */
  private boolean performFullHotSpotUpdate;

  public final int callHomeRetryCap = 100;

  /**
   * Server-requested spacing for the next in-session call home; 0 means duringSessionTimerSeconds
   * is used.
   */
  private int callHomeAgainSeconds = 0;

  /**
   * Static, so STARTUP scheduling happens once per process even though each intent reloads the
   * other fields.
   */
  private static boolean started = false;

  /**
   * This field and the ones up to attemptAuthorization are per-run outputs: handleIntent clears
   * them, the response handler sets them, and the end of handleIntent acts on them.
   */
  private String termsAndConditionsUpdate = null;

  private boolean logOffRequested = false;

  private String defaultTestUrl = null;

  /**
   * Epoch millis of this run's last hotspot success or failure; -1 means not set, and
   * recordHotspotUpdate keeps only one of the pair set.
   */
  private long lastHotspotUpdate = -1;

  private long lastHotspotUpdateFailure = -1;

  private HotspotErrorCode lastHotspotError = null;

  /**
   * Revision of the stored server key, sent with each request; -1 when none is stored.
   */
  private int serverKeyRev = -1;

  /**
   * Reply channel from the starting component, used only to report the result of a
   * HOTSPOT_LIST_UPDATE.
   */
  private Messenger notifyMessenger;

  private String groupId = null;

  private String workingUsername = null;

  private boolean attemptAuthorization = false;

  private static final String LOG_TAG = AppPreferences.getTag(CallHomeService.class);

  /**
   * Static so in-session tasks queued by one run can be removed by a later run.
   */
  private static Handler duringSessionHandler = new Handler();

  /**
   * Holds the periodic outside-session check tasks, shared across runs in the same way.
   */
  private static Handler outsideSessionHandler = new Handler();

  Context context = this;

  public CallHomeService()
  {
    super("CallHomeService");
  }

  /**
   * Handle response and return status code
   */
  private int handleCallHomeResponse(AuthResponse response)
  {
    // Marks a failure first; only the success paths below replace it with
    // recordHotspotUpdate(true), so every early return leaves the failure timestamp set.
    recordHotspotUpdate(false); // set current hotspot update time
    
    if (response == null)
    {
      lastHotspotError = HotspotErrorCode.HOTSPOT_SERVER_RESPONSE_RETRIEVAL;
      // -1 marks a missing response or one without a result, apart from any code the server sends.
      return -1;
    }

    if (!response.hasParam("result"))
    {
      lastHotspotError = HotspotErrorCode.HOTSPOT_PROTOCOL_OR_STORAGE_ERROR;
      return -1;
    }
    
    switch (response.getResultCode())
    {
      // Only result 0 is processed. Any other code skips every field, records an unknown error and
      // is still returned to the caller.
      case 0:
        // 0 = success
        if (response.hasParam("server_key") && response.hasParam("server_key_rev"))
        {
          try
          {
            // now save new server key and revision
            String lastImsi = AppPreferences.getString(this, "lastImsi");
            // Stores the server key with the loaded local key pair and the last IMSI. Any of the
            // three exceptions returns at once, so the session, whitelist and account fields of
            // this response are not applied.
            RsaKeyStore.saveKeyPair(this, RsaKeyStore.loadKeyPair(this), response.getServerKey(), lastImsi);
            // The revision is taken only after the save succeeds, so a failed save keeps the old
            // revision in later requests.
            serverKeyRev = response.getServerKeyRev();
          }
          catch (NoSuchAlgorithmException e)
          {
            Log.e(LOG_TAG, e.getMessage(), e);
            
            lastHotspotError = HotspotErrorCode.HOTSPOT_PROTOCOL_OR_STORAGE_ERROR;
            
            return response.getResultCode();
          }
          catch (IOException e)
          {
            Log.e(LOG_TAG, e.getMessage(), e);
            
            lastHotspotError = HotspotErrorCode.HOTSPOT_PROTOCOL_OR_STORAGE_ERROR;
            
            return response.getResultCode();
          }
          catch (InvalidKeySpecException e)
          {
            Log.e(LOG_TAG, e.getMessage(), e);
            
            lastHotspotError = HotspotErrorCode.HOTSPOT_PROTOCOL_OR_STORAGE_ERROR;
            
            return response.getResultCode();
          }
        }
        else if (response.hasParam("server_key"))
        {
          Log.e(LOG_TAG, "There was no server_key_rev");
        }

        if (response.hasParam("working_uuid"))
        {
          workingUuid = response.getWorkingUuid();
        }

        if (response.hasParam("session_time_left"))
        {
          sessionTimeLeft = response.getSessionTimeLeft();
        }

        if (response.hasParam("session_bandwidth_left"))
        {
          sessionBandwidthLeft = response.getSessionBandwidthLeft();
        }

        // Overwritten on each result 0; handleIntent broadcasts a server log-off request when it
        // is true.
        logOffRequested = response.isLogOffNow();

        // A missing value resets to 0, which makes getCallHomeDelayMillis fall back to the
        // configured timer.
        if (response.hasParam("call_home_again"))
        {
          callHomeAgainSeconds = response.getCallHomeAgain();
        }
        else
        {
          callHomeAgainSeconds = 0;
        }

        // Clears stored user data and notifies the user to register again.
        if (response.isWipeRegistration())
        {
          // TODO: re-check logic here - shouldn't we reset the inSession flag
          // and
          // any other state as well?
          NetworkUtils.purgeUserData(this);

          Notifications.showNotification(this,
              R.string.notification_call_home_title,
              R.string.notification_call_home_register_again, 3);
        }

        if (response.hasWhitelist())
        {
          try
          {
            HotSpotDao hotSpotDao = new HotSpotDao(this);

            // clear stored Hot Spot values
            if (response.getWhitelist().getPreviousRevision() == 0)
            {
              // With a previous revision of 0 the stored hotspots are cleared first, so the
              // batches below replace the table instead of adding to it.
              hotSpotDao.updateHotspots(true, new ArrayList());
            }

            // check if we have whitelist values, so we need to set them
            int totalReadCount = 0;
            int newReadCount;
            // Entries come from the response stream in batches until a batch is empty. For
            // example, batches of 500, 500 and 120 are stored and logged as totals 500, 1000 and
            // 1120, and an empty fourth read ends the loop.
            do
            {
              List storedHotSpots = response.getWhitelistEntries();

              newReadCount = storedHotSpots.size();
              totalReadCount += newReadCount;

              Log.d(LOG_TAG, "Parsed " + totalReadCount + " hotspots. ");

              if (newReadCount > 0)
              {
                //TODO - put something in these to return some success or failure
                hotSpotDao.updateHotspots(false, storedHotSpots);
              }
            } while (newReadCount > 0);

            // The stream is closed here on success and in each catch block below.
            response.closeStream();

            long addedHotspotCount = hotSpotDao.countHotSpots();

            // The checksum is compared with the whole table's row count after the update, not with
            // the number parsed from this response, so a partial update must leave the full table
            // at the checksum.
            if (addedHotspotCount == response.getWhitelist().getChecksum())
            {
              // starting hidden wifi service to monitor the newly added
              // hot-spots altogether
              HotSpotDao.startHiddenWifiService(this);

              defaultTestUrl = response.getWhitelist().getDefaultTestUrl();

              // Only a matched checksum advances the revision and clears the full-update flag;
              // attemptAuthorization then makes handleIntent broadcast a reinitialize with
              // authorization.
              sidListRev = response.getWhitelist().getCurrentRevision();
              performFullHotSpotUpdate = false;
              recordHotspotUpdate(true);

              attemptAuthorization = true;

              Log.i(LOG_TAG,
                  "Call home whitelist update success: previous rev: "
                      + response.getWhitelist().getPreviousRevision() + ", current rev: "
                      + response.getWhitelist().getCurrentRevision() + ", checksum: "
                      + response.getWhitelist().getChecksum());
            }
            else
            {
              Log.w(LOG_TAG,
                  "Call home whiteList update checksum error: previous rev: "
                      + response.getWhitelist().getPreviousRevision() + ", current rev: "
                      + response.getWhitelist().getCurrentRevision() + ", checksum: "
                      + response.getWhitelist().getChecksum()
                      + ", hotspots in the database: " + addedHotspotCount);

              // A mismatch keeps the old revision and builds the next request as a full update.
              performFullHotSpotUpdate = true;

              lastHotspotError = HotspotErrorCode.HOTSPOT_PROTOCOL_OR_STORAGE_ERROR;
            }
          }
          // catch hot-spot table related SQL exception
          catch (SQLException e)
          {
            Log.e(LOG_TAG, e.getMessage(), e);

            // Both catch blocks leave sidListRev unchanged and force a full update on the next
            // request.
            performFullHotSpotUpdate = true;

            response.closeStream();

            lastHotspotError = HotspotErrorCode.HOTSPOT_PROTOCOL_OR_STORAGE_ERROR;
          }
          // catch parsing and all generic exceptions
          catch (Exception e)
          {
            Log.e(LOG_TAG, e.getMessage(), e);

            performFullHotSpotUpdate = true;

            response.closeStream();
            
            lastHotspotError = HotspotErrorCode.HOTSPOT_PROTOCOL_OR_STORAGE_ERROR;
          }
        }
        else if (response.hasParseFailed())
        {
          // A whitelist that failed to parse is treated like a checksum mismatch.
          Log.e(LOG_TAG,
              "Error during whitelist parsing. A new call home request with ssid_lis_rev=0 will be scheduled ASAP.");

          performFullHotSpotUpdate = true;

          lastHotspotError = HotspotErrorCode.HOTSPOT_PROTOCOL_OR_STORAGE_ERROR;
        }
        else
        {
          // With no whitelist and no parse failure, the hotspot update counts as successful.
          performFullHotSpotUpdate = false;
          // TODO - is it right to say we successfully updated the
          // hotspotList
          recordHotspotUpdate(true);
        }

        if (response.hasParam("update_terms_and_conditions"))
        {
          termsAndConditionsUpdate = response.getUpdateTermsAndConditions();
        }

        if (response.hasParam("group_id"))
        {
          groupId = response.getGroupId();
        }

        if (response.hasParam("working_username"))
        {
          workingUsername = response.getWorkingUsername();
        }

        // The two usage values are stored only as a pair; if either is missing, neither preference
        // changes.
        if (response.hasParam("remaining_mb") && response.hasParam("total_mb"))
        {
          AppPreferences.setLong(this, "remaining_mb", response.getRemainingMb());
          AppPreferences.setLong(this, "total_mb", response.getTotalMb());
        }
        else
        {
          Log.e(LOG_TAG, "CallHomeResponse doesn't contain remaining_mb or total_mb");
        }
        break;
      default:
        lastHotspotError = HotspotErrorCode.HOTSPOT_UNKOWN_ERROR;
        break;
    }

    Log.i(LOG_TAG, "CallHomeService.handleCallHomeResponse() - finish with " + response.getResultCode());

    // For result 0 the server code is returned even when the key or whitelist step failed; those
    // failures show only in lastHotspotError and the hotspot timestamps.
    return response.getResultCode();
  }

  /**
   * Do call home with retry limit
   * 
   * @param trigger
   *          - call home trigger
   */
  private int doCallHomeRequestTry(CallHomeTrigger trigger)
  {
    Log.i(LOG_TAG, "CallHomeService.doCallHomeRequestTry(" + trigger.toString() + ") - start");

    int tryCount = 0;

    AuthResponse callHomeResponse = null;

    String connectedSsid = WifiUtils.getConnectedSsid(this);

    GeoLocation geoLocation = GeoLocation.parse(AppPreferences.getString(this, "lastKnownLocation", null));

    // A stale stored location is dropped so the request carries no location instead of an old one.
    if (!LocationUtils.isLocationFresh(this, geoLocation))
    {
      geoLocation = null;
    }

    // This user agent goes into the status request, while the field of the same name, read from
    // resources, goes to ResourceFetcher.
    String userAgent = UserAgentHelper.getUserAgent(this);

    int billingDay = AppPreferences.getInt(this, "billing_day", -1);
    boolean usageMeterEnabled = AppPreferences.getBoolean(this, "usageMeterEnabled");

    StatusRequest statusRequest;

    // compose status request
    if (performFullHotSpotUpdate)
    {
      // A full update sends the last normal revision with the extra 0 argument, then resets
      // prevSsidListRev to 0. With prevSsidListRev 12, the first full request carries 12 and a
      // repeated full request carries 0.
      statusRequest = new StatusRequest(workingUuid, prevSsidListRev, connectedSsid, geoLocation, serverKeyRev, groupId, userAgent, billingDay, usageMeterEnabled, (byte) 0);
      prevSsidListRev = 0;
    }
    else
    {
      statusRequest = new StatusRequest(workingUuid, sidListRev, connectedSsid, geoLocation, serverKeyRev, groupId, userAgent, billingDay, usageMeterEnabled);
      // Remembers the revision just sent for a later full update.
      prevSsidListRev = sidListRev;
    }

    if (AppPreferences.isSendWorkingUsername(this))
    {
      statusRequest.putParam("working_username", workingUsername);
    }

    // retry loop
    while (tryCount++ <= retryLimit)
    {
      // The post-increment test allows retryLimit + 1 attempts: with retryLimit 2, tryCount is
      // tested at 0, 1 and 2, so three requests are sent.
      try
      {
        // call home
        callHomeResponse = new ResourceFetcher(httpTimeout,
            new URL(serverUrl), this.userAgent, clientId).fetchModel(statusRequest);

        lastCallHomeRequestTime = Calendar.getInstance().getTimeInMillis();

        // break if response ok
        if (callHomeResponse != null && callHomeResponse.hasParam("result") && (callHomeResponse.getResultCode() != 101))
        {
          // Result 101 is retried like a missing response; any other result ends the loop and is
          // handled at once.
          return handleCallHomeResponse(callHomeResponse);
        }
      }
      catch (Exception e)
      {
        Log.e(LOG_TAG, e.getMessage(), e);
      }

      try
      {
        // The pause also follows the last failed attempt, before the fallback below.
        Thread.sleep(retryIntervalSeconds * 1000);
      }
      catch (InterruptedException e)
      {
        Log.w(LOG_TAG, e.getMessage(), e);
      }
    }

    // After all attempts the last response, possibly null, still reaches the handler: null or no
    // result gives -1, and 101 takes the unknown-error path.
    return handleCallHomeResponse(callHomeResponse);
  }

  private void doInsideCallHomeRequestIfNeeded()
  {
    // With rate 3, login counts 3 and 6 give remainder 0 and get in-session call homes; 4 and 5 do
    // not.
    long remainder = sessionNumber % sessionToTestRate;

    // only schedule service to re-run if we are in a session & have determined
    // this is a sessionToTest
    if (inSession && remainder == 0)
    {

      // remove queued call homes and trigger another one
      duringSessionHandler.removeCallbacksAndMessages(null);

      // Queued tasks are removed before the request. The delay is read after it, so a
      // call_home_again value from this response sets the next interval.
      doCallHomeRequestTry(CallHomeTrigger.DURING_SESSION_TIMER);

      // schedule a call home every duringSessionTimer seconds
      Runnable runnable = new DuringSessionTimerTask(this);
      duringSessionHandler.postDelayed(runnable, getCallHomeDelayMillis());
    }
    else
    {
      // Outside a session, or in a session not selected for testing, pending in-session tasks are
      // cancelled.
      doDisconnectedFromSession();

      // some logging
      if (!inSession)
      {
        Log.i(LOG_TAG,
            "CallHomeService.doInsideCallHomeRequestIfNeeded() - not in Examplenet session. Disabling during session call homes.");
      }
      else if (remainder != 0)
      {
        Log.i(LOG_TAG, "CallHomeService.doInsideCallHomeRequestIfNeeded() - not in Nth (" + remainder + "/" + sessionToTestRate + ") session. Disabling during session call homes.");
      }
    }
  }
  
  /**
   * Sets one timestamp to now and the other to -1. The HOTSPOT_LIST_UPDATE reply reads success
   * from the failure field being -1.
   */
  private void recordHotspotUpdate(boolean success) {
    if (success) {
      this.lastHotspotUpdate = Calendar.getInstance().getTimeInMillis();
      this.lastHotspotUpdateFailure = -1;    
    } else {
      this.lastHotspotUpdateFailure = Calendar.getInstance().getTimeInMillis();
      this.lastHotspotUpdate = -1;
    }
  }

  private void doOutsideCallHomeRequestIfNeeded()
  {
    long days = outsideSessionTimerDays;
    long hours = days * 24L;
    long minutes = hours * 60L;
    long seconds = minutes * 60L;
    // 7 days give 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms; the long arithmetic keeps large day
    // counts from overflowing int.
    long timerMillis = seconds * 1000;

    if (registered)
    {
      // lastCallHomeRequestTime loads as 0 when none was saved, so the first check after install
      // sends a request.
      if ((Calendar.getInstance().getTimeInMillis() - lastCallHomeRequestTime) >= timerMillis)
      {
        // remove queued call homes and trigger another one
        outsideSessionHandler.removeCallbacksAndMessages(null);

        doCallHomeRequestTry(CallHomeTrigger.OUTSIDE_SESSION_TIMER);
      }

      // The check is rescheduled whether or not a request was sent. At one fifth of the interval,
      // 7 days give a check every 120,960,000 ms, about 1.4 days.
      Runnable runnable = new OutsideSessionTimerTask(this);
      long checkDelay = timerMillis / 5;
      outsideSessionHandler.postDelayed(runnable, checkDelay);
    }
    else
    {
      Log.i(LOG_TAG, "CallHomeService.doOutsideCallHomeRequestIfNeeded() - not registered yet - skipping call home request");
    }
  }

  /**
   * Cancels pending in-session tasks and forgets the server's requested delay, so the next
   * schedule uses the configured timer unless a new response sets one.
   */
  private void doDisconnectedFromSession()
  {
    Log.i(LOG_TAG, "CallHomeService.doDisconnectedFromSession(DISCONNECTED_FROM_SESSION) - start");

    duringSessionHandler.removeCallbacksAndMessages(null);

    callHomeAgainSeconds = 0;

    Log.i(LOG_TAG, "CallHomeService.doDisconnectedFromSession(DISCONNECTED_FROM_SESSION) - finish");
  }

  /**
   * A positive call_home_again wins: 30 gives 30,000 ms, while 0 with a 300-second timer gives
   * 300,000 ms.
   */
  private long getCallHomeDelayMillis()
  {
    return (callHomeAgainSeconds > 0) ? callHomeAgainSeconds * 1000 : duringSessionTimerSeconds * 1000;
  }

  /**
   * Only positive timestamps and a set error are written, so this run's -1 markers never overwrite
   * values saved by an earlier run.
   */
  private void saveHotspotUpdateState() {
    if (lastHotspotUpdate > 0) {
      AppPreferences.setLong(this, "lastHotspotUpdate", lastHotspotUpdate);
    }
    
    if (lastHotspotUpdateFailure > 0) {
      AppPreferences.setLong(this, "lastHotspotUpdateFailure", lastHotspotUpdateFailure);
    }
    
    if (lastHotspotError != null) {
      AppPreferences.setString(this, "lastHotspotUpdateFailureDesc", lastHotspotError.toString());
    }
  }
  
  /**
   * The trigger extra must hold a CallHomeTrigger constant name; valueOf throws for an unknown
   * name and for null, before any state is loaded.
   */
  @Override
  protected final void handleIntent(Intent intent)
  {

    // get this intent's call home trigger
    CallHomeTrigger callHomeTrigger = CallHomeTrigger.valueOf(intent.getStringExtra("callHomeAlarmTrigger"));

    // try to obtain the activity's Messenger for later use
    Bundle extras = intent.getExtras();
    // Without extras the messenger field is left unchanged.
    if (extras != null)
    {
      this.notifyMessenger = (Messenger) extras.get("notifyMessenger");
    }

    Resources resources = getResources();
    // Configuration is reread from resources on every intent.
    sessionToTestRate = resources.getInteger(R.integer.config_call_home_session_to_test_rate);
    duringSessionTimerSeconds = resources.getInteger(R.integer.config_call_home_during_session_timer_seconds);
    outsideSessionTimerDays = resources.getInteger(R.integer.config_call_home_outside_session_timer_days);
    retryLimit = resources.getInteger(R.integer.config_call_home_retry_limit);
    serverUrl = resources.getString(R.string.config_call_home_server_url);
    httpTimeout = resources.getInteger(R.integer.config_http_timeout);
    retryIntervalSeconds = resources.getInteger(R.integer.config_call_home_retry_interval_seconds);
    userAgent = resources.getString(R.string.config_http_client_user_agent);

    // get state information from preferences
    sessionNumber = AppPreferences.getWisprLoginCounter(this);
    // A default of 0 makes the outside-session check send on its first run.
    lastCallHomeRequestTime = AppPreferences.getLong(this, "callHomeLastCallHomeRequestTimestamp", 0L);

    callHomeAgainSeconds = AppPreferences.getInt(this, "callHomeCallHomeAgain", 0);

    // TODO: is this a good way to determine if we are in a session?
    inSession = AppPreferences.getEnum(this, ConnectionState.NOT_CONNECTED) == ConnectionState.AUTHENTICATED;
    registered = AppPreferences.getBoolean(this, "registered");

    sessionTimeLeft = AppPreferences.getString(this, "sessionTimeLeft", null);
    sessionBandwidthLeft = AppPreferences.getString(this, "sessionBandwidthLeft", null);
    workingUuid = AppPreferences.getString(this, "working_uuid", null);
    // Both revisions default to 1 when nothing is stored.
    sidListRev = AppPreferences.getInt(this, "sid_list_rev", 1);
    prevSsidListRev = AppPreferences.getInt(this, "prev_ssid_list_rev", 1);
    performFullHotSpotUpdate = AppPreferences.getBoolean(this, "performFullHotSpotUpdate");
    serverKeyRev = AppPreferences.getInt(this, "server_key_rev", -1);

    clientId = AppPreferences.getVersionName(this);

    groupId = AppPreferences.getString(this, "group_id");
    workingUsername = AppPreferences.getString(this, "working_username");

    // These outputs are cleared so only the response from this intent can trigger their actions
    // below.
    logOffRequested = false;
    lastHotspotError = null;
    defaultTestUrl = null;
    attemptAuthorization = false;
    termsAndConditionsUpdate = null;

    switch (callHomeTrigger) {
      case STARTUP:
        // The first STARTUP in a process clears both queues and starts both schedules; later
        // STARTUP intents do nothing.
        if (!started) {
          // Remove any currently scheduled during or outside session call homes.
          duringSessionHandler.removeCallbacksAndMessages(null);
          outsideSessionHandler.removeCallbacksAndMessages(null);

          doOutsideCallHomeRequestIfNeeded();
          doInsideCallHomeRequestIfNeeded();
          started = true;
        } else {
          Log.i(LOG_TAG, "CallHomeService.doCallHomeService(" + callHomeTrigger.toString() + ") - alreadyStarted");
        }
        break;
  
      case SUCCESSFUL_AUTHORIZATION:
        // Uses the same Nth-session test as doInsideCallHomeRequestIfNeeded but does not check the
        // stored connection state.
        long remainder = sessionNumber % sessionToTestRate;
        if (remainder == 0) {
          // this shouldn't be necessary but check here, too, just in case since
          // there are a few things that are part of call home process that we
          // want to stop
          doDisconnectedFromSession();
  
          // Queued tasks and the old requested delay were just cleared, so the delay read below is
          // either this response's call_home_again or the configured timer.
          doCallHomeRequestTry(CallHomeTrigger.SUCCESSFUL_AUTHORIZATION);
  
          // The task is posted only for a positive delay; if both the response value and the
          // configured timer are 0, no in-session schedule remains.
          if (getCallHomeDelayMillis() > 0) {
            // schedule a call home every during session delay seconds
            Runnable inSessionCallHomeRunnable = new DuringSessionTimerTask(this);
            duringSessionHandler.postDelayed(inSessionCallHomeRunnable, getCallHomeDelayMillis());
          }
        } else {
          Log.i(LOG_TAG, "CallHomeService - not in Nth (" + remainder + "/" + sessionToTestRate + ") session. Disabling during session call homes.");
          doDisconnectedFromSession();
        }
        break;
  
      case DURING_SESSION_TIMER:
        doInsideCallHomeRequestIfNeeded();
        break;
  
      case OUTSIDE_SESSION_TIMER:
        doOutsideCallHomeRequestIfNeeded();
        break;
  
      case DISCONNECTED_FROM_SESSION:
        doDisconnectedFromSession();
        break;
  
      case HOTSPOT_LIST_UPDATE:
        // The result goes back through notifyMessenger: arg1 is the handler's code, and arg2 is 1
        // only when recordHotspotUpdate last recorded success.
        int retCode = doCallHomeRequestTry(CallHomeTrigger.HOTSPOT_LIST_UPDATE);
  
        saveHotspotUpdateState();

        AppPreferences.setInt(this, "sid_list_rev", sidListRev);

        if (this.notifyMessenger != null) {
          try {
            Message msg = Message.obtain();
            msg.arg1 = retCode;
          
            // returning success only if the hotspot update did not fail
            msg.arg2 = (this.lastHotspotUpdateFailure == -1) ? 1 : 0;
            
            this.notifyMessenger.send(msg);
          }
          catch (RemoteException e) {
            Log.e(LOG_TAG, e.getMessage(), e);
          }
        }
        break;
    }

    // State is persisted for every trigger, including ones that sent no request, so the next
    // intent reloads the same values.
    AppPreferences.setLong(this, "callHomeLastCallHomeRequestTimestamp", lastCallHomeRequestTime);

    AppPreferences.setInt(this, "callHomeCallHomeAgain", callHomeAgainSeconds);

    AppPreferences.setString(this, "sessionTimeLeft", sessionTimeLeft);
    AppPreferences.setString(this, "sessionBandwidthLeft", sessionBandwidthLeft);
    AppPreferences.setString(this, "working_uuid", workingUuid);
    AppPreferences.setInt(this, "sid_list_rev", sidListRev);
    AppPreferences.setInt(this, "prev_ssid_list_rev", prevSsidListRev);
    AppPreferences.setBoolean(this, "performFullHotSpotUpdate", performFullHotSpotUpdate);
    AppPreferences.setInt(this, "server_key_rev", serverKeyRev);

    // Stored and announced only when this run's response carried a terms update.
    if (termsAndConditionsUpdate != null) {
      AppPreferences.setString(this, "updateTermsAndConditions", termsAndConditionsUpdate);

      // Give the user a small warning about terms and conditions update
      Notifications.showWarningNotification(context,
          R.string.notification_new_terms_and_conditions_title,
          R.string.notification_new_terms_and_conditions_message);
    }

    if (logOffRequested) {
      sendBroadcast(new Intent("com.mobily.accuroam.receivers.ACTION_SERVER_LOG_OFF_REQUEST"));
    }

    // Written only when a checksum-matched whitelist supplied it, so a stored URL survives other
    // runs.
    if (defaultTestUrl != null) {
      AppPreferences.setString(this, "defultTestUrl", defaultTestUrl);
    }

    // Null values are not written, so a missing group or username keeps the stored preference.
    if (groupId != null) {
      AppPreferences.setString(this, "group_id", groupId);
    }

    if (workingUsername != null) {
      AppPreferences.setString(this, "working_username", workingUsername);
    }

    saveHotspotUpdateState();

    // do authorization, if it is needed
    if (attemptAuthorization) {
      // Set only after a whitelist whose checksum matched. It broadcasts a reinitialize action
      // with the authorization extra, then a country/city list update action.
      Intent reinitIntent = new Intent("com.mobily.accuroam.receivers.ACTION_REINITIALIZE");
      reinitIntent.putExtra("EXTRA_ATTEMPT_AUTHORIZATION", true);
      sendBroadcast(reinitIntent);

      // notify the app, that it can update its country/city list data
      sendBroadcast(new Intent("com.mobily.accuroam.receivers.ACTION_UPDATE_COUNTRY_CITY_LIST"));
    }
  }
}
