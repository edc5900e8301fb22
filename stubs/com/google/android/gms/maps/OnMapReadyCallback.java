// Stand-in for the Google Maps API's OnMapReadyCallback (the maps library is served only for
// AndroidX, which the app's support-library code does not compile against).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
