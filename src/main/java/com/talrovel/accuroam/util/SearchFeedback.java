package com.talrovel.accuroam.util;

/**
 * Why the networks list was opened from another screen.
 */
public enum SearchFeedback {
    NO_SEARCH_RESULTS_ON_MAP_VIEW
}
