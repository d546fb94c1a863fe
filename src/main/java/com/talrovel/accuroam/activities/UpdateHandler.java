/*
 * Turns a posted country and city pair into an offline hotspot search. It stores new search
 * parameters on the locator, shows dialog 37268 and runs an OfflineHotSpotSearchTask, which is
 * given the callback.
 */
package com.talrovel.accuroam.activities;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

final class UpdateHandler extends Handler {

    final CountryCityLocator controller;
    final Activity activity;
    final CountryListCallback callback;


    UpdateHandler(final CountryCityLocator controller, final Activity activity, final CountryListCallback callback) {
        this.controller = controller;
        this.activity = activity;
        this.callback = callback;
    }


    @Override
    public final void handleMessage(Message message) {
        // A message without obj is ignored. Otherwise obj must be a String array with at least two
        // elements.
        if(message.obj != null) {
            String country = ((String[]) message.obj)[0];
            String city = ((String[]) message.obj)[1];
            HotSpotOfflineSearchTaskParams newSearchParams = new HotSpotOfflineSearchTaskParams(country, city);
            this.controller.searchParams = newSearchParams;
            this.activity.showDialog(37268);
            OfflineHotSpotSearchTask task = new OfflineHotSpotSearchTask(this.activity, this.callback);
            task.execute(new HotSpotOfflineSearchTaskParams[]{newSearchParams});
        }
    }
}
