/*
 * Keeps the device awake while a subclass handles an intent. A caller acquires a per-class partial
 * wake lock through acquireStaticLock before the work is queued, and onHandleIntent releases one
 * hold on that same lock after handleIntent returns or throws. Locks live in one static map keyed
 * by class name.
 */
package com.talrovel.accuroam.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

import com.talrovel.accuroam.AppPreferences;

import java.util.HashMap;
import java.util.Map;

public abstract class WakefulIntentService extends IntentService {

    public static final String TAG = AppPreferences.getTag(WakefulIntentService.class);
    protected final String logTag;
    public final String className;
    /**
     * Shared by all subclasses. It holds one lock per concrete class name, is filled lazily by
     * getWakeLock, and no entry is ever removed.
     */
    private static Map wakeLocks = new HashMap();

    public WakefulIntentService(String name) {
        super(name);
        this.logTag = AppPreferences.getTag(this.getClass());
        this.className = getClass().getName();
    }

    abstract void handleIntent(Intent intent);

    @Override
    protected final void onHandleIntent(Intent intent) {
        try {
            handleIntent(intent);
        } catch(RuntimeException e) {
            Log.e(logTag, "Uncaught exception", e);
            // Rethrown after logging so IntentService still sees the failure; the finally block
            // below still releases the lock.
            throw e;
        } finally {
            // Looked up by this.getClass(), so this is the same lock acquireStaticLock took when
            // it was passed the subclass's Class.
            PowerManager.WakeLock lock = getWakeLock(this, this.getClass());
            Log.v(TAG, "Releassing lock: " + lock + ", " + lock.isHeld() + ".");
            // The lock is reference-counted, so each release undoes one acquire; the isHeld check
            // skips release when no acquire is outstanding.
            if (lock.isHeld()){
                lock.release();
                Log.v(TAG, "Lock released: " + lock + ".");
            }
        }
    }

    /**
     * Synchronized and static, so concurrent callers cannot create two locks for one class name.
     */
    private static synchronized PowerManager.WakeLock getWakeLock(Context context, Class clazz) {
        String className = clazz.getName();
        if ( !wakeLocks.containsKey(className) ) {
            PowerManager mgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock lock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, className);
            lock.setReferenceCounted(true);
            wakeLocks.put(className, lock);
        }
        return ((PowerManager.WakeLock) wakeLocks.get(className));
    }

    public static void acquireStaticLock(Context context, Class clazz) {
        Log.v(TAG, "Acquiring static lock: " + clazz.getName() + ".");
        getWakeLock(context, clazz).acquire();
        Log.v(TAG, "Static lock acquired: " + clazz.getName() + ".");
    }

}
