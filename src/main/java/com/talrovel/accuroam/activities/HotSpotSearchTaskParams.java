package com.talrovel.accuroam.activities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.maps.GeoPoint;

/**
 * Represents a set of parameters used for searching the WiFi map 
 * to obtain a list of access point hosts on the network reachable with the selected location. 
 */
public class HotSpotSearchTaskParams
    implements Parcelable {

	/** The creator used for parcel delivery. */
    public static final Creator CREATOR = new HotSpotSearchTaskParamsCreator();

    private final String searchText;

    private final GeoPoint location;

    private final int startIndex;

    private final int pageSize;

    private final int accuracyMeters;

    private final boolean limited;
    
    private final SearchMode searchType;

    /**
     * -1 means no cap; the constructor sets 10 when the search is limited.
     */
    private int maxResults = -1;

    /**
     * Creates a new search parameters instance representing a search request.
     * @param searchText the text to look for
     * @param location the closest location to hotspots desired
     * @param startIndex the first result to provide in the results window
     * @param pageSize the paging window size
     * @param accuracyMeters the accuracy in meters
     * @param limited whether the search should consider a fixed amount of maxResults or return unlimited matching hotspots
     * @param searchType the type of search to perform
     * @see HotSpotSearchTask#execute(Object...)
     */
    public HotSpotSearchTaskParams(String searchText, GeoPoint location, int startIndex, int pageSize, int accuracyMeters, boolean limited,
            SearchMode searchType) {
        super();
        this.searchText = searchText;
        this.location = location;
        this.startIndex = startIndex;
        this.pageSize = pageSize;
        this.accuracyMeters = accuracyMeters;
        this.limited = limited;
        this.searchType = searchType;
        // A limited search is capped at 10 results whatever pageSize is.
        if (limited){
        	maxResults = 10;
        }
    }

    /**
     * Returns the accuracy of the map results.
     * @return the accuracy value in meters
     */
    public final int getAccuracyMeters() {
        return accuracyMeters;
    }

    /**
     * Returns the offset index of the first result to consider in the collection.
     * @return the first result index
     */
    public final int getStartIndex() {
        return startIndex;
    }

    /**
     * Returns the text to look for.
     * @return the search text
     */
    public final String getSearchText() {
        return searchText;
    }

    /**
     * Returns the window size for results paging.
     * @return the page size
     */
    public final int getPageSize() {
        return pageSize;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns the location for which the search results will be bound by.
     * @return a geographical point with latitude and longitude coordinates expressed in micro-degrees
     */
    public final GeoPoint getLocation() {
        return location;
    }

    /**
     * Returns whether the search is limited to a certain amount of results
     * @return true if the search should return a limited amount of results
     */
    public final boolean isLimited() {
        return limited;
    }

    /**
     * Returns how many map results should be returned as a maximum at once for this search.
     * @return a integer value expressing the maximum amount of network results this search should return,
     * -1 means unlimited results. 
     */
    public final int getMaxResults() {
		return maxResults;
	}

    /**
     * Returns the search mode given to the constructor.
     */
    public final SearchMode getSearchType() {
		return searchType;
	}

    
	@Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel holds an exception header followed by eight strings in this order, and a
        // reader must consume them the same way.
        dest.writeNoException();
        dest.writeString(searchText == null ? "" : searchText);
        // Coordinates are written as micro-degree text, e.g. latitude 51.5 becomes "51500000";
        // with no location both strings are empty.
        dest.writeString(location == null ? "" : String.valueOf(location.getLatitudeE6()));
        dest.writeString(location == null ? "" : String.valueOf(location.getLongitudeE6()));
        // Numbers and the flag are written as text, e.g. startIndex 20 as "20" and limited as
        // "true" or "false".
        dest.writeString(String.valueOf(startIndex));
        dest.writeString(String.valueOf(pageSize));
        dest.writeString(String.valueOf(accuracyMeters));
        dest.writeString(String.valueOf(limited));
        dest.writeString(searchType.name());
    }

}
