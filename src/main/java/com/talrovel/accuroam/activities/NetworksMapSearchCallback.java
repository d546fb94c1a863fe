package com.talrovel.accuroam.activities;

import android.location.Address;
import android.util.Log;
import android.widget.Toast;

import com.talrovel.accuroam.R;
import com.talrovel.accuroam.model.GeoLocation;
import com.talrovel.accuroam.model.map.BalloonItem;
import com.talrovel.accuroam.model.map.BalloonStyle;
import com.talrovel.accuroam.model.map.MoveCause;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

import java.util.List;

final class NetworksMapSearchCallback extends AddressCallback
	{
	/**
	 * Parent handler.
	 */
	final NetworksMapMoveHandler handler;

	/**
	 * Instantiates a new networks map search callback.
	 *
	 * @param handler the handler
	 */
	NetworksMapSearchCallback(final NetworksMapMoveHandler handler)
		{
		this.handler = handler;
		}

	/**
	 * Flag to signal forced cancellation.
	 */
	private boolean cancelled = false;

	@Override
    public final void onStart()
		{
		// Reset per search, so one geocoding failure does not hide later results.
		cancelled = false;
		/**
		 * Do not show the progress dialog on a finishing activity.
		 */
		if (!handler.activity.isFinishing())
			{
			handler.activity.showDialog(NetworksMapActivity.COUNTRY_CITY_PICK_DIALOG);
			}
		else
			{
			// Logs only; no dialog is shown on a finishing activity.
			Log.i(NetworksMapActivity.TAG,"Woof");
			}
		}

	@Override
    public final void onAddressListReady(final List list)
		{
		// The country and city dialog is removed at the end in every case, even when results are skipped.
		handler.activity.removeDialog(NetworksMapActivity.SEARCH_ADRESS_PROGRESS_DIALOG);
		if (!cancelled)
			{
			final MapUpdateResult counts = NetworksMapActivity.addHotSpotsToMap(handler.activity,list);
			// Selection is cleared only if the last move or the move in progress came from a user
			// gesture and something was selected or visible.
			if ((!handler.activity.mapView.isMapChanged() && handler.activity.mapView.getLastMoveCause()==MoveCause.BY_USER_GESTURE) || (handler.activity.mapView.isMapChanged() && handler.activity.mapView.getMoveCause()==MoveCause.BY_USER_GESTURE))
				{
				if (counts.selectedCount>0 || counts.visibleCount>0)
					{
					Log.v(NetworksMapActivity.TAG,"Clearing user selection because map was changed (or is changing) by user gesture.");
					handler.activity.locationSpinnerController.resetIndices();
					handler.activity.locationSpinnerController.resetSelection();
					}
				}
			}
		handler.activity.removeDialog(NetworksMapActivity.COUNTRY_CITY_PICK_DIALOG);
		}

	@Override
    public final void onAddressesFound(final Address[] result)
		/**
        called with new Address(es) found when doing a search
		 */
	    {
		super.onAddressesFound(result);
		// A null or empty result means geocoding failed; cancelled makes onAddressListReady skip
		// display.
		if (result!=null && result.length>0)
			{
			final Address addr = result[0];
			final GeoPoint geo = GeoLocation.toGeoPointFromAddress(addr);
			// The map centers on the first address, and the overlay is replaced by one pin titled
			// with its first address line and country.
			handler.activity.mapView.getController().animateTo(geo);
			handler.activity.markerOverlay.clearItems();
			handler.activity.markerOverlay.addBalloonItem(new BalloonItem(new OverlayItem(geo,addr.getAddressLine(0),addr.getCountryName()),BalloonStyle.SIMPLE_TITLE));
			}
		else
			{
			Toast.makeText(handler.activity,R.string.search_geocoding_failed,Toast.LENGTH_SHORT).show();
			cancelled = true;
			}
	    }
	}
