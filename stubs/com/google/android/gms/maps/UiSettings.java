// Stand-in for the Google Maps API's UiSettings (the maps library is served only for AndroidX,
// which the app's support-library code does not compile against). No map controls are drawn here.
package com.google.android.gms.maps;

public final class UiSettings {

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setCompassEnabled(boolean enabled) {
    }
}
