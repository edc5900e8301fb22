package com.dorterel.otto.map;

import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.dorterel.otto.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * Base of the map screens that need Google Play services before they show a map. A support
 * FragmentActivity, as their layout holds the support-library map fragment.
 */
public class AbstractMapActivity extends FragmentActivity {

    /**
     * True when Play services are there. A user-recoverable error shows Play services' own dialog;
     * any other closes the screen with the "no maps" toast.
     */
    protected boolean readyToGo() {
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        if (status == ConnectionResult.SUCCESS) {
            return true;
        }
        if (GooglePlayServicesUtil.isUserRecoverableError(status)) {
            GooglePlayServicesUtil.getErrorDialog(status, this, 0).show();
        } else {
            Toast.makeText(this, R.string.no_maps, Toast.LENGTH_LONG).show();
            finish();
        }
        return false;
    }
}
