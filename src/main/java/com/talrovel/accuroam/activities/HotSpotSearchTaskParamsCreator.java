/*
 * Rebuilds `HotSpotSearchTaskParams` from a `Parcel` in which every field was written as a string.
 * The writing side must write the fields in the same order: text, latitude, longitude, start
 * index, page size, accuracy, limited, search type.
 */
package com.talrovel.accuroam.activities;

import android.os.Parcel;
import android.os.Parcelable;

import com.brisanix.wispr.util.StringUtils;
import com.google.android.maps.GeoPoint;

final class HotSpotSearchTaskParamsCreator implements Parcelable.Creator<HotSpotSearchTaskParams>
	{
	@Override
	public HotSpotSearchTaskParams createFromParcel(final Parcel source)
		{
		// Reads the reply header first and throws if the parcel carries an exception, so the
		// writer must have written a no-exception header ahead of the fields.
		source.readException();
		String searchText = source.readString();
		String latitude = source.readString();
		String longitude = source.readString();
		String startIndex = source.readString();
		String pageSize = source.readString();
		String accuracyMeters = source.readString();
		String limited = source.readString();
		String searchType = source.readString();
		// A point is built only when both coordinates are present; they must parse as integers, or
		// NumberFormatException is thrown.
		GeoPoint location = (StringUtils.isEmpty(latitude)||StringUtils.isEmpty(longitude))?null:new GeoPoint(Integer.parseInt(latitude),Integer.parseInt(longitude));
		// Empty numbers become 0, and limited is true only for the text "true" in any case.
		return new HotSpotSearchTaskParams(searchText,location,(StringUtils.isEmpty(startIndex)?0:Integer.valueOf(startIndex)),(StringUtils.isEmpty(pageSize)?0:Integer.valueOf(pageSize)),(StringUtils.isEmpty(accuracyMeters)?0:Integer.parseInt(accuracyMeters)),Boolean.valueOf(limited),SearchMode.valueOf(searchType));
		}

	@Override
	public HotSpotSearchTaskParams[] newArray(final int size)
		{
		// Required by `Parcelable.Creator`; the array slots start as null.
		return new HotSpotSearchTaskParams[size];
		}
	}
