package com.talrovel.accuroam;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Plays the platform around the app under Robolectric: grants the manifest's permissions (as an
 * install at the app's target SDK does), starts the services and activities the app asks for,
 * and hands activity results back.
 */
public final class Device {

    private Device() {
    }

    public static final String IMSI = "420031234567890";

    /** Installs the app on a device with a SIM card (IMSI above) and its permissions granted. */
    public static Application install() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        stack.clear();
        controllers.clear();
        loaded.clear();
        sentMessages.clear();
        startedElsewhere.clear();
        newProcess();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSubscriberId(IMSI);
        shadowOf(telephony).setDeviceId("356938035643809");
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        return app;
    }

    private static final Map<Activity, ActivityController<?>> controllers = new HashMap<Activity, ActivityController<?>>();

    /** The activities on the task, bottom first. */
    private static final List<Activity> stack = new ArrayList<Activity>();

    /**
     * Robolectric keeps one class loader across tests, so the app's static state outlives a test;
     * a freshly installed app starts in a new process, where it is empty.
     */
    private static void newProcess() throws Exception {
        setStatic("com.talrovel.accuroam.database.DatabaseHelper", "instance", null);
        setStatic("com.talrovel.accuroam.AppPreferences", "store", null);
        setStatic("com.talrovel.accuroam.service.RegistrationService", "messenger", null);
        setStatic("com.talrovel.accuroam.service.CallHomeService", "started", false);
        setStatic("com.talrovel.accuroam.service.WakefulIntentService", "wakeLocks", new HashMap<Object, Object>());
        setStatic("com.talrovel.accuroam.activities.CountryCityLocator", "selectedCountryIndex", 0);
        setStatic("com.talrovel.accuroam.activities.CountryCityLocator", "selectedCityIndex", 0);
        for (String list : new String[] {"countryItems", "cityItems"}) {
            Field field = Class.forName("com.talrovel.accuroam.activities.CountryCityLocator").getDeclaredField(list);
            field.setAccessible(true);
            ((List<?>) field.get(null)).clear();
        }
    }

    private static void setStatic(String className, String fieldName, Object value) throws Exception {
        Field field = Class.forName(className).getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(null, value);
    }

    public static <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
        if (!stack.isEmpty()) {
            controllers.get(top()).pause().stop();
        }
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        controller.windowFocusChanged(true);
        controllers.put(controller.get(), controller);
        stack.add(controller.get());
        return controller.get();
    }

    public static Activity top() {
        return stack.get(stack.size() - 1);
    }

    /** The screen turns: the top activity is made again from the state it saved. */
    public static Activity rotate() {
        ActivityController<?> controller = controllers.remove(stack.remove(stack.size() - 1)).recreate();
        controllers.put(controller.get(), controller);
        stack.add(controller.get());
        return controller.get();
    }

    /** Starts the launcher activity as a tap on the app's icon does. */
    public static Activity tapIcon() throws Exception {
        Application app = install();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        launch(launcher, intent);
        return settle();
    }

    /** Runs one started service the way the platform does: create, then handle its intent. */
    private static boolean runNextService() throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (intent == null) {
            return false;
        }
        Class<? extends Service> serviceClass =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
        Service service = Robolectric.buildService(serviceClass, intent).create().get();
        if (service instanceof IntentService) {
            Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
            handle.setAccessible(true);
            handle.invoke(service, intent);
            service.onDestroy();
        } else {
            service.onStartCommand(intent, 0, 1);
        }
        return true;
    }

    /** The radio: reports each text message the app sends as sent. */
    private static boolean sendSms() throws Exception {
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        ShadowSmsManager.TextSmsParams sent = sms.getLastSentTextMessageParams();
        if (sent == null) {
            return false;
        }
        sms.clearLastSentTextMessageParams();
        sentMessages.add(sent.getText());
        if (sent.getSentIntent() != null) {
            sent.getSentIntent().send(RuntimeEnvironment.getApplication(), Activity.RESULT_OK, null);
        }
        return true;
    }

    public static final List<String> sentMessages = new ArrayList<String>();

    /** WebViews: each page the top activity loads finishes loading. */
    private static boolean loadPages(View view) {
        if (view instanceof WebView) {
            ShadowWebView web = shadowOf((WebView) view);
            String url = web.getLastLoadedUrl();
            if (url != null && web.getWebViewClient() != null && !url.equals(loaded.get(view))) {
                loaded.put(view, url);
                web.getWebViewClient().onPageFinished((WebView) view, url);
                return true;
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (loadPages(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static final Map<View, String> loaded = new HashMap<View, String>();

    /**
     * Lets the app run until it is idle: the main looper, started services, the radio, page loads,
     * started activities (each becomes the top) and finished ones (their result goes back to the
     * activity below, which becomes the top again). Returns the top activity.
     */
    public static Activity settle() throws Exception {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            if (runNextService() || sendSms()) {
                continue;
            }
            if (stack.isEmpty()) {
                return null;
            }
            Activity top = top();
            if (loadPages(top.getWindow().getDecorView())) {
                continue;
            }
            if (top.isFinishing()) {
                controllers.get(top).pause().stop().destroy();
                stack.remove(top);
                if (stack.isEmpty()) {
                    return top;
                }
                Activity below = top();
                shadowOf(below).receiveResult(top.getIntent(), shadowOf(top).getResultCode(),
                        shadowOf(top).getResultIntent());
                controllers.get(below).restart().resume().windowFocusChanged(true);
                continue;
            }
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) {
                return top;
            }
            if (next.getComponent() == null || !next.getComponent().getPackageName().equals(top.getPackageName())) {
                startedElsewhere.add(next);
                continue;
            }
            Class<? extends Activity> nextClass =
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            if (nextClass == top.getClass() && (next.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                // Already on top: the platform hands the intent to it instead of a new instance.
                controllers.get(top).newIntent(next);
            } else {
                launch(nextClass, next);
            }
        }
        return top();
    }

    /** Registers the app as a user does: the registration screen, the terms, the success dialog. */
    public static Activity registerApp() throws Exception {
        tapIcon().findViewById(R.id.register_view_register_button).performClick();
        settle().findViewById(R.id.accept_button).performClick();
        settle();
        dialog(123456).findViewById(R.id.message_view_close_button).performClick();
        return settle();
    }

    /** The managed dialog with this id of the top activity. */
    public static Dialog dialog(int id) {
        return shadowOf(top()).getDialogById(id);
    }

    /** Wi-Fi joins a network (open, or with a WPA2 key) and the platform reports it connected. */
    public static void joinWifi(String ssid, boolean open) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        if (open) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            config.preSharedKey = "\"secret123\"";
        }
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID("00:11:22:33:44:55");
        shadowOf(info).setNetworkId(wifi.addNetwork(config));
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wifi).setConnectionInfo(info);
        reportWifi(NetworkInfo.DetailedState.CONNECTED, NetworkInfo.State.CONNECTED);
    }

    /** The saved Wi-Fi configuration of this SSID, or null. */
    public static WifiConfiguration configured(String ssid) {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        for (WifiConfiguration config : wifi.getConfiguredNetworks()) {
            if (("\"" + ssid + "\"").equals(config.SSID)) {
                return config;
            }
        }
        return null;
    }

    /** Wi-Fi drops its network and the platform reports it disconnected. */
    public static void leaveWifi() throws Exception {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance());
        reportWifi(NetworkInfo.DetailedState.DISCONNECTED, NetworkInfo.State.DISCONNECTED);
    }

    private static void reportWifi(NetworkInfo.DetailedState detailed, NetworkInfo.State state) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NetworkInfo network = ShadowNetworkInfo.newInstance(detailed, ConnectivityManager.TYPE_WIFI, 0, true, state);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        Intent intent = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intent.putExtra(WifiManager.EXTRA_NETWORK_INFO, network);
        app.sendBroadcast(intent);
        settle();
    }

    /** The user comes back from another app to the top activity. */
    public static Activity returnFromElsewhere() throws Exception {
        controllers.get(top()).pause().stop().restart().resume().windowFocusChanged(true);
        return settle();
    }

    /** The platform reports a Wi-Fi state change (Robolectric's setWifiEnabled reports none). */
    public static void reportWifiState(int state) throws Exception {
        Intent intent = new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intent.putExtra(WifiManager.EXTRA_WIFI_STATE, state);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        settle();
    }

    /** The device loses its data connection (Robolectric starts with mobile data on). */
    public static void goOffline() {
        ConnectivityManager connectivity = (ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }

    /**
     * The map reports a settled move from a timer thread 250 ms later; this lets such reports
     * arrive within the test that caused them.
     */
    public static void letMapMovesSettle() throws Exception {
        for (int i = 0; i < 3; i++) {
            Thread.sleep(300);
            settle();
        }
    }

    /** Lets time pass on the main thread, then lets the app settle. */
    public static Activity await(long millis) throws Exception {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
        return settle();
    }

    /** Wi-Fi's scan finds these networks (SSID and level, open networks). */
    public static void scan(Object... ssidsAndLevels) {
        List<ScanResult> results = new ArrayList<ScanResult>();
        for (int i = 0; i < ssidsAndLevels.length; i += 2) {
            ScanResult result = new ScanResult();
            result.SSID = (String) ssidsAndLevels[i];
            result.BSSID = "00:11:22:33:44:" + (10 + i);
            result.capabilities = "[ESS]";
            result.level = (Integer) ssidsAndLevels[i + 1];
            result.frequency = 2412;
            results.add(result);
        }
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(results);
    }

    /** Intents for other apps (browser, settings, dialer), in order. */
    public static final List<Intent> startedElsewhere = new ArrayList<Intent>();

    /** The texts of the visible text views under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
