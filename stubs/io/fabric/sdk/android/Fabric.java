// Stand-in for Fabric, the kit initializer of Crashlytics (not served): no crash reports leave
// the device, so there is nothing to start.
package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

public class Fabric {

    public static void with(Context context, Crashlytics... kits) {
    }
}
