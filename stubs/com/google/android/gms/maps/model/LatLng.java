// Stand-in for the Google Maps API's LatLng (the maps library is served only for AndroidX, which
// the app's support-library code does not compile against): a point in degrees.
package com.google.android.gms.maps.model;

public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
