/*
 * Country-list callback for the networks map. On start it empties the address field and drops the
 * search params. When cells load, it centers and zooms on the first cell and clears the pins. On a
 * result it adds the hotspots to the map, then either opens the list or messages the activity's
 * handler.
 */
package com.talrovel.accuroam.activities;

import com.talrovel.accuroam.model.GeoCell;
import com.talrovel.accuroam.util.NavigationUtils;
import com.talrovel.accuroam.util.SearchFeedback;

import java.util.List;

final class NetworksMapResultsCallback extends CountryListCallback
	{
	final NetworksMapActivity activity;

	NetworksMapResultsCallback(final NetworksMapActivity activity)
		{
		this.activity = activity;
		}

	@Override
    public final void onStart()
		{
		activity.addressField.setText("");
		activity.searchParams = null;
		}

	@Override
    public final void onItemsLoaded(final GeoCell[] input)
		{
		/**
		 * Place map on location of the first item from the result set.
		 */
		activity.mapView.getController().animateTo(input[0].getPoint());
		activity.mapView.getController().setZoom(input[0].getPrecision());
		/**
		 * Clear the old pins.
		 */
		activity.markerOverlay.clearItems();
		}

	@Override
    public final void onResult(final List result)
		{
		activity.removeDialog(NetworksMapActivity.SEARCH_LOCATION_PROGRESS_DIALOG);
		final MapUpdateResult counts = NetworksMapActivity.addHotSpotsToMap(activity,result);
		// Example: 12 results, 0 visible and 0 nearby open the list with the no-results feedback;
		// 0 results, or any visible or nearby hotspot, stay on the map.
		if (counts.visibleCount==0 && counts.resultCount!=0 && counts.nearbyCount==0)
			{
			NavigationUtils.openNetworksListWithSource(activity,activity.searchParams,activity.locationSpinnerController.getSearchParams(),SearchFeedback.NO_SEARCH_RESULTS_ON_MAP_VIEW);
			}
		else
			{
			// Otherwise sends empty message 0 to the activity's handler.
			activity.messageHandler.sendEmptyMessage(0);
			}
		}
	}
