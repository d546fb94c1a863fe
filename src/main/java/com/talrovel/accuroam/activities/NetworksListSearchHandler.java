/*
 * Handler that turns a message into a plain text search on the networks list: it stores new search
 * params on the activity and runs them.
 */
package com.talrovel.accuroam.activities;

import android.os.Handler;
import android.os.Message;

final class NetworksListSearchHandler extends Handler
	{
	final NetworksListActivity activity;

	NetworksListSearchHandler(final NetworksListActivity activity)
		{
		this.activity = activity;
		}

	@Override
	public final void handleMessage(final Message msg)
		{
		super.handleMessage(msg);
		// A null message or object gives null search text; location null, start index and page
		// size 0, and limited false.
		activity.searchParams = new HotSpotSearchTaskParams((msg!=null && msg.obj!=null)?(String)msg.obj:null,null,0,0,(activity).minAccuracyMeters,false,SearchMode.NORMAL);
		activity.runSearch(activity.searchParams);
		}
	}
