package com.talrovel.accuroam.tasks;

import android.app.Activity;
import android.os.AsyncTask;

import com.talrovel.accuroam.util.NetworkUtils;

/**
 * Resets the application (purges the registration and its data) off the main thread, then runs
 * onCompleted on it.
 */
public abstract class ActionItem extends AsyncTask<Activity, Void, Void> {

    @Override
    protected Void doInBackground(Activity... params) {
        NetworkUtils.purgeUserData(params[0]);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        onCompleted();
    }

    protected abstract void onCompleted();
}
