package com.talrovel.accuroam.activities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Represents a set of parameters used for offline searching the WiFi map 
 * to obtain a list of access points hosts on the network reachable with the selected location. 
 */
public class HotSpotOfflineSearchTaskParams
    implements Parcelable {

	/** The creator used for parcel delivery. */
    public static final Creator CREATOR = new HotSpotOfflineSearchTaskParamsCreator();

    /**
     * Both fields are final, so an instance does not change after construction.
     */
    private final String city;
    private final String country;

    /**
     * Creates a new search parameters instance representing a search request.
     * @param country the country from which the hotspots shall be looked up 
     * @param city the city closest to hotspots desired
     */
    public HotSpotOfflineSearchTaskParams(String country, String city) {
        super();
        this.country = country;
        this.city = city;
    }


    /**
     * Returns the country from which the hotspots shall be looked up.
     * @return the country value
     */
    public final String getCountry() {
        return country;
    }

    /**
     * Returns the city closest to hotspots desired.
     * @return the city value
     */
    public final String getCity() {
        return city;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeNoException();
        // Country is written before city and null is written as an empty string, so the parcel
        // never holds null; a reader must skip the exception header first and then read in this
        // order.
        dest.writeString(country != null ? country : "");
        dest.writeString(city != null ? city : "");
    }

}
