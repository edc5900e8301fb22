// Stand-in for the Google Maps API's BitmapDescriptor (the maps library is served only for
// AndroidX, which the app's support-library code does not compile against): the image a marker
// is drawn with, by resource id. No renderer draws it here.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    final int mResourceId;

    BitmapDescriptor(int resourceId) {
        mResourceId = resourceId;
    }
}
