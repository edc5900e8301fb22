// Stand-in for the Google Maps API's Marker (the maps library is served only for AndroidX, which
// the app's support-library code does not compile against): a marker its GoogleMap keeps.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {

    private final String mId;
    private final MarkerOptions mOptions;
    private final GoogleMap mMap;

    public Marker(String id, MarkerOptions options, GoogleMap map) {
        mId = id;
        mOptions = options;
        mMap = map;
    }

    public String getId() {
        return mId;
    }

    public LatLng getPosition() {
        return mOptions.mPosition;
    }

    public String getTitle() {
        return mOptions.mTitle;
    }

    public String getSnippet() {
        return mOptions.mSnippet;
    }

    public void showInfoWindow() {
        mMap.showInfoWindow(this);
    }
}
