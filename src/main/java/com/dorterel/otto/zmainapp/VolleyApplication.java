/*
 * Application subclass that starts Crashlytics through Fabric and keeps the application context in
 * a static field, for code that has no Context of its own. It then hands itself to MyVolley.init.
 */
package com.dorterel.otto.zmainapp;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.dorterel.otto.volley.MyVolley;
import com.percolate.foam.FoamApiKeys;
import com.percolate.foam.FoamApplication;

import dagger.ObjectGraph;

import io.fabric.sdk.android.Fabric;

@FoamApiKeys(flurry = "YOUR_FLURRY_API_KEY"
)
public class VolleyApplication extends FoamApplication {

    private ObjectGraph graph;
    private static Context baseContext;

    @Override
    public void onCreate() {
        super.onCreate();

        Fabric.with(this, new Crashlytics());
        // Assigned in onCreate, so getMyContext returns null before the application has been
        // created.
        baseContext = getApplicationContext();
        init();
    }
    public static Context getMyContext(){
        return baseContext;
    }
    private void init() { MyVolley.init(this); }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

}
