/*
 * Parcelable creator that rebuilds HotSpotOfflineSearchTaskParams by calling readException on the
 * parcel and then reading two strings in order, and that makes typed arrays of that class.
 */
package com.talrovel.accuroam.activities;

import android.os.Parcel;
import android.os.Parcelable;

final class HotSpotOfflineSearchTaskParamsCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel source) {
        source.readException();
        return new HotSpotOfflineSearchTaskParams(source.readString(), source.readString());
    }

    @Override
    public final Object[] newArray(int size) {
        return new HotSpotOfflineSearchTaskParams[size];
    }
}
