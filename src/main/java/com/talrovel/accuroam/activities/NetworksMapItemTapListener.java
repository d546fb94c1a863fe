/*
 * Balloon tap listener that opens `HotSpotInfoActivity` for the tapped map item, passing the
 * item's key and group as the hotspot unique ID and network ID extras.
 */
package com.talrovel.accuroam.activities;

import android.content.Intent;

import com.talrovel.accuroam.model.map.BalloonItem;
import com.talrovel.accuroam.model.map.BalloonTapListener;
import com.talrovel.accuroam.model.map.IdentifiedItem;

final class NetworksMapItemTapListener implements BalloonTapListener
	{
	final NetworksMapActivity activity;

	NetworksMapItemTapListener(final NetworksMapActivity activity)
		{
		this.activity = activity;
		}

	@Override
    public final void onBalloonTap(final BalloonItem item)
		{
		// Every balloon given to this listener must be an `IdentifiedItem`; any other item throws
		// ClassCastException.
		final IdentifiedItem identifiedItem = (IdentifiedItem)item;
		final Intent hotSpotIntent = new Intent(activity,HotSpotInfoActivity.class);
		hotSpotIntent.putExtra(HotSpotInfoActivity.EXTRA_HOT_SPOT_UNIQUE_ID_KEY,identifiedItem.getItemKey());
		hotSpotIntent.putExtra(HotSpotInfoActivity.EXTRA_HOT_SPOT_NETWORK_ID_KEY,identifiedItem.getGroup());
		activity.startActivity(hotSpotIntent);
		}
	}
