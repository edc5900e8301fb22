// Stand-in for the Google Maps API's CameraUpdate (the maps library is served only for AndroidX,
// which the app's support-library code does not compile against): a move of the camera, to a
// target, a zoom or both (an unset zoom is NaN).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    final LatLng mTarget;
    final float mZoom;

    CameraUpdate(LatLng target, float zoom) {
        mTarget = target;
        mZoom = zoom;
    }
}
