/*
 * Editor listener for the map search field. On a key-down event with non-blank text, it starts an
 * address search on the map activity.
 */
package com.talrovel.accuroam.activities;

import android.view.KeyEvent;
import android.widget.TextView;

final class NetworksMapEditorActionListener implements TextView.OnEditorActionListener
	{
	final NetworksMapActivity activity;

	NetworksMapEditorActionListener(final NetworksMapActivity activity)
		{
		this.activity = activity;
		}

	@Override
    public final boolean onEditorAction(final TextView v, final int actionId, final KeyEvent evt)
	    {
		boolean isSearch = false;
		if (evt!=null && (evt.getAction() == KeyEvent.ACTION_DOWN))
			{
			final String query = v.getText().toString();
			// Whitespace-only text returns false, so no search runs and the default handling
			// applies.
			if (query!=null && query.trim().length()>0)
				{
				NetworksMapActivity.searchAddress(activity,query);
				isSearch = true;
				}
			}
		return isSearch;
	    }
	}
