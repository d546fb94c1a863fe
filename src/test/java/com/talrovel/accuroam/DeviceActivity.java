/*
 * A Robolectric shadow of Activity that keeps managed dialogs in a map by id and reaches the
 * protected Activity callbacks by reflection on the real activity. showDialog creates a dialog
 * once through the two-argument onCreateDialog, runs onPrepareDialog on every show, then shows it.
 * dismissDialog only hides the cached dialog, while removeDialog also drops it, so the next show
 * builds a fresh one.
 */
package com.talrovel.accuroam;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Managed dialogs as the platform runs them: Robolectric's Activity shadow creates a dialog
 * through onCreateDialog(int) only and forgets it on removeDialog without dismissing it, where
 * the platform calls onCreateDialog(int, Bundle) and dismisses.
 */
@Implements(Activity.class)
public class DeviceActivity extends ShadowActivity {

    /**
     * An entry lives from its first successful show until removeDialog; getDialogById returns null
     * for an id never shown or already removed.
     */
    private final Map<Integer, Dialog> dialogs = new HashMap<Integer, Dialog>();

    /**
     * The method is looked up on Activity by exact parameter types, and invoke dispatches
     * virtually, so a subclass override runs; reflection failures reach showDialog's catch and are
     * rethrown unchecked.
     */
    private Object call(String name, Class<?>[] types, Object... args) throws Exception {
        Method method = Activity.class.getDeclaredMethod(name, types);
        method.setAccessible(true);
        return method.invoke(realActivity, args);
    }

    @Implementation
    @Override
    protected boolean showDialog(int id, Bundle args) {
        try {
            Dialog dialog = dialogs.get(id);
            if (dialog == null) {
                // A null from onCreateDialog caches nothing and returns false, so a later show
                // tries creation again.
                dialog = (Dialog) call("onCreateDialog", new Class<?>[] {int.class, Bundle.class}, id, args);
                if (dialog == null) {
                    return false;
                }
                dialogs.put(id, dialog);
            }
            // Prepare runs on every show, cached or new, with the same args bundle, which is null
            // when reached through showDialog(int).
            call("onPrepareDialog", new Class<?>[] {int.class, Dialog.class, Bundle.class}, id, dialog, args);
            dialog.show();
            return true;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Implementation
    @Override
    protected void showDialog(int id) {
        showDialog(id, null);
    }

    @Implementation
    @Override
    protected void dismissDialog(int id) {
        // Dismissing an id never shown, or already removed, throws IllegalArgumentException.
        Dialog dialog = dialogs.get(id);
        if (dialog == null) {
            throw new IllegalArgumentException("no dialog with id " + id + " was ever shown");
        }
        dialog.dismiss();
    }

    @Implementation
    @Override
    protected void removeDialog(int id) {
        // The entry is removed before dismissing, so the next showDialog for this id calls
        // onCreateDialog again.
        Dialog dialog = dialogs.remove(id);
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public Dialog getDialogById(int id) {
        return dialogs.get(id);
    }
}
