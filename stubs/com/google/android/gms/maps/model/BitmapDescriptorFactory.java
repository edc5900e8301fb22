// Stand-in for the Google Maps API's BitmapDescriptorFactory (the maps library is served only for
// AndroidX, which the app's support-library code does not compile against).
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
