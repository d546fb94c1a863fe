package com.talrovel.accuroam;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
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
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
    public static boolean runNextService() throws Exception {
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
            Activity top = top();
            if (runNextService() || sendSms() || loadPages(top.getWindow().getDecorView())) {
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
