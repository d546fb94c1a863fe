/*
 * Plain stand-in for the Google Maps v1 add-on, which no registry serves: no tiles; the view keeps
 * a centre and zoom, works out its spans from them and its size, draws overlay markers and hands
 * taps to the overlays. Only the members the app calls.
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

    protected abstract boolean isRouteDisplayed();
}
