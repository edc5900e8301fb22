// Stand-in for Google Play services' location LocationListener (the services need their app on
// the device, which no host here has): hears the fixes of the fused location provider.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
