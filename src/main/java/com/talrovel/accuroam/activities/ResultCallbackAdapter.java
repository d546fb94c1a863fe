/*
 * Closes dialog 37268 when the country list result arrives, whatever the list holds, even if it is
 * empty; starting does nothing.
 */
package com.talrovel.accuroam.activities;

import java.util.List;

final class ResultCallbackAdapter extends CountryListCallback {
    private final StatusActivity activity;

    @Override
    public void onResult(List list) {
        activity.removeDialog(37268);
    }

    @Override
    public void onStart() {
    }

    ResultCallbackAdapter(StatusActivity statusActivity) {
        activity = statusActivity;
    }
}
