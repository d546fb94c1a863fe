/*
 * Builds one list row per NetworkItem from the status_screen_network_item layout, showing the
 * SSID, a status icon and a signal icon. An item with priority 0 counts as the current network.
 * That draws its SSID in the v1_current_network color and takes its signal icon from the second
 * icon set. The status icon is set only for expanded or locked items; for any other item the
 * layout's own image stays.
 */
package com.talrovel.accuroam.activities.ui;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrovel.accuroam.AppPreferences;
import com.talrovel.accuroam.R;
import com.brisanix.android.accordion.utils.FontUtils;

public class NetworkItemViewFactory {
    /**
     * Four signal icons indexed by the level getSignalLevel returns; the array length is passed in
     * as the number of levels.
     */
    public static final int[] SIGNAL_ICONS =
            new int[] {
                    R.drawable.v1_signal_s1, R.drawable.v1_signal_s2,
                    R.drawable.v1_signal_s3, R.drawable.v1_signal_s4
            };

    /**
     * The same four levels, used for the current network.
     */
    public static final int[] SIGNAL_ICONS_CURRENT =
            new int[] {
                    R.drawable.v1_signal_sg_1, R.drawable.v1_signal_sg_2,
                    R.drawable.v1_signal_sg_3, R.drawable.v1_signal_sg_4
            };

    private static final String TAG =
            AppPreferences.getTag(NetworkItemViewFactory.class);

    private final Context context;

    private final int itemLayoutRes;

    private final int signalViewId;

    private final int statusViewId;

    private final int ssidViewId;

    public NetworkItemViewFactory(Context context) {
        this.context = context;
        this.itemLayoutRes = R.layout.status_screen_network_item;
        this.ssidViewId = R.id.network_item_ssid;       
        this.statusViewId = R.id.network_item_status;
        this.signalViewId = R.id.network_item_signal;
    }

    public final View createView(NetworkItem item) {
        LayoutInflater inflater =
                ((LayoutInflater)context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE));

        // Inflated with no parent, so the caller attaches the returned view itself.
        View view = inflater.inflate(itemLayoutRes, null);
        TextView textView = (TextView)view.findViewById(ssidViewId);
        textView.setText(item.getSsid());

        ImageView typeImageView = (ImageView)view.findViewById(statusViewId);

        Log.d(TAG, "Formating item: " + item.getSsid() + ", " + (item.getScanResult() != null));
        
        boolean isCurrentNetwork = item.getPriority() == 0;
        Log.d(TAG, "Current Network: " + isCurrentNetwork);        
        // Expanded is checked first, so an item that is both expanded and locked gets the
        // current-network icon.
        if (item.isExpanded()) {
            Log.d(TAG, "Marking as current authenticated network.");
            typeImageView.setImageResource(R.drawable.v1_current_network);
        } else if (item.isLocked()) {
            Log.d(TAG, "Marking as banned hotspot.");
            typeImageView.setImageResource(R.drawable.v1_current_network_auth_failed);
        } 
        
        if(isCurrentNetwork) {
            Log.d(TAG, "Marking all green.");            
            textView.setTextColor(context.getResources().getColor(R.color.v1_current_network));
        }

        ImageView signalImageView = (ImageView)view.findViewById(signalViewId);
        int[] icons = SIGNAL_ICONS;
        if(isCurrentNetwork) {
            icons = SIGNAL_ICONS_CURRENT; 
        }
        // getSignalLevel must return 0 to length minus 1; with four icons, a level of 2 picks the
        // third drawable.
        signalImageView
                .setImageDrawable(context.getResources()
                        .getDrawable(icons[item.getSignalLevel(icons.length)]));
        // Runs after all texts are set and covers the whole inflated row.
        FontUtils.applyFonts(view, context.getAssets());
        return view;

    }

}
