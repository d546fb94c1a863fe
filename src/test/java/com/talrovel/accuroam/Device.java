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
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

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

    public static <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        controllers.put(controller.get(), controller);
        return controller.get();
    }

    /** Starts the launcher activity as a tap on the app's icon does. */
    public static Activity tapIcon() throws Exception {
        Application app = install();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return settle(launch(launcher, intent));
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

    /**
     * Lets the app run until it is idle: the main looper, started services, and the started
     * activities, each of which becomes the top. Returns the top activity.
     */
    public static Activity settle(Activity top) throws Exception {
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper();
            if (runNextService()) {
                continue;
            }
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null || next.getComponent() == null
                    || !next.getComponent().getPackageName().equals(top.getPackageName())) {
                if (next == null) {
                    return top;
                }
                continue;
            }
            Class<? extends Activity> nextClass =
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            if (nextClass == top.getClass() && (next.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                // Already on top: the platform hands the intent to it instead of a new instance.
                controllers.get(top).newIntent(next);
            } else {
                top = launch(nextClass, next);
            }
        }
        return top;
    }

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
