// Stand-in for the Google Maps API's CameraPosition (the maps library is served only for AndroidX,
// which the app's support-library code does not compile against): where the map looks, and how
// close.
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
