package com.talrovel.accuroam.activities;

/**
 * Counts of one pass that put search results on the map.
 */
final class MapUpdateResult {

    /** Markers newly added in this pass. */
    final int hotSpotCount;

    /** Hotspots looked at in this pass. */
    final int resultCount;

    /** Markers on both layers after this pass. */
    final int visibleCount;

    /** Markers on the in-range layer after this pass. */
    final int nearbyCount;

    /** 1 while a country and city are selected, else 0. */
    final int selectedCount;

    MapUpdateResult(NetworksMapActivity activity, int processed, int added, int removed, int inRangeSize,
            int outOfRangeSize) {
        this.resultCount = processed;
        this.hotSpotCount = added;
        this.nearbyCount = inRangeSize;
        this.visibleCount = inRangeSize + outOfRangeSize;
        this.selectedCount = CountryCityLocator.hasSelection() ? 1 : 0;
    }
}
