/*
 * Connects a location client while the screen is visible and writes each incoming fix into one
 * text view. onStart connects and onStop disconnects, onConnected asks for high-accuracy updates,
 * and onLocationChanged shows them. onConnectionFailed raises one error dialog at a time, guarded
 * by a flag that onDialogDismissed clears.
 */
package com.dorterel.otto.zmainapp;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.dorterel.otto.R;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

/**
 * Tester screen, opened from the Otto logo when the tester file is present: connects to the
 * location services and shows each fix as it comes in. A failed connection shows MainActivity's
 * ErrorDialogFragment, whose dismissal calls onDialogDismissed.
 */
public class LocationTestActivity extends FragmentActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    private static final String TAG = LocationTestActivity.class.getSimpleName();
    private static final String DIALOG_ERROR = "dialog_error";
    /**
     * Milliseconds between requested updates: 2000 asks for a fix about every two seconds.
     */
    private static final long INTERVAL = 2000;

    private GoogleApiClient mGoogleApiClient;
    /**
     * Set while the error dialog is up, so a second failure does not stack another one.
     */
    private boolean mGoogleError = false;
    private TextView tv_location;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlurryAgent.logEvent(TAG);
        setContentView(R.layout.activity_location_test);
        tv_location = (TextView) findViewById(R.id.tv_location);

        // Built once per instance but connected only in onStart, so connection callbacks and fixes
        // arrive only between onStart and onStop; this activity serves as both the connection and
        // the failure listener.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        // Updates are removed only while connected, because the fused API needs a connected client
        // for that call; disconnect runs either way.
        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    @Override
    public void onConnected(Bundle bundle) {
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(INTERVAL);
        // Passing this as the listener routes every fix to onLocationChanged below.
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, locationRequest, this);
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onLocationChanged(Location location) {
        // Example: a GPS fix at 40.86, -74.02 with 5.0 m accuracy shows "40.86, -74.02 (gps, 5.0
        // m)".
        tv_location.setText(location.getLatitude() + ", " + location.getLongitude()
                + " (" + location.getProvider() + ", " + location.getAccuracy() + " m)");
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        if (!mGoogleError) {
            mGoogleError = true;
            MainActivity.ErrorDialogFragment dialogFragment = new MainActivity.ErrorDialogFragment();
            Bundle args = new Bundle();
            // The error code travels in the arguments under dialog_error for the dialog to read.
            args.putInt(DIALOG_ERROR, result.getErrorCode());
            dialogFragment.setArguments(args);
            dialogFragment.show(getSupportFragmentManager(), "errordialog");
        }
    }

    public void onDialogDismissed() {
        // Clearing the flag lets the next failed connection show a new dialog.
        mGoogleError = false;
    }
}
