package com.talrovel.accuroam.activities;

import android.content.Intent;
import android.net.Uri;
import android.util.Pair;
import android.view.View;

/**
 * Opens a hotspot's website in the browser; http:// is added when the address has no scheme.
 */
final class HotSpotWebsiteClickListener implements View.OnClickListener {

    private final HotSpotInfoActivity activity;

    private final Pair item;

    HotSpotWebsiteClickListener(final HotSpotInfoActivity activity, final Pair item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onClick(final View v) {
        String url = (String) this.item.second;
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }
        this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
