/*
 * Handler that starts a hotspot search for the current map view. It builds search params from the
 * message text, the map center and the spans, keeps one copy on the activity and runs a
 * `HotSpotSearchTask` with an equal copy.
 */
package com.talrovel.accuroam.activities;

import android.os.Handler;
import android.os.Message;

final class NetworksMapMoveHandler extends Handler
	{
	/**
	 * Parent activity.
	 */
	final NetworksMapActivity activity;

	/**
	 * Instantiates a new networks map move handler.
	 *
	 * @param activity parent activity
	 */
	NetworksMapMoveHandler(final NetworksMapActivity activity)
		{
		this.activity = activity;
		}

	@Override
	public final void handleMessage(final Message msg)
		{
		super.handleMessage(msg);
		/**
		 * Search only once the map reports a visible span.
		 */
		if (activity.mapView.getLatitudeSpan()!=0 && activity.mapView.getLongitudeSpan()!=0)
			{
			// Stored on the activity so the directions listener can open the list with the same
			// search.
			activity.searchParams = new HotSpotSearchTaskParams((msg!=null && msg.obj!=null)?(String)msg.obj:null,activity.mapView.getMapCenter(),activity.mapView.getLatitudeSpan(),activity.mapView.getLongitudeSpan(),0,false,SearchMode.NORMAL);
			final HotSpotSearchTaskParams params = new HotSpotSearchTaskParams((msg!=null && msg.obj!=null)?(String)msg.obj:null,activity.mapView.getMapCenter(),activity.mapView.getLatitudeSpan(),activity.mapView.getLongitudeSpan(),0,false,SearchMode.NORMAL);
			// The callback gets this handler to reach the activity's map, overlay and dialogs.
			final HotSpotSearchTask searcher = new HotSpotSearchTask(activity,new NetworksMapSearchCallback(this));
			searcher.execute(new HotSpotSearchTaskParams[] {params});
			}
		}
	}
