package com.dorterel.otto.services;

import android.app.Activity;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.dorterel.otto.util.PrefUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

/**
 * Fetches the device location through the Google Play services fused provider and stores latitude
 * and longitude as strings in preferences. This instance is both the connection listener and the
 * location listener, so removeLocationUpdates must be given this same object.
 */
public class GeoService
        extends IntentService
        implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener

{
    // Gets the current Lat / Lon coordinates through Google Play services and stores them in the preferences.
    //  Location updates stop once the desired number of lookups has been received.

    private GoogleApiClient mGoogleApiClient = null;

    private LocationRequest mLocationRequest = null;
    private Location mLastLocation = null;

    /**
     * Request code for the resolution dialog. It must match the case checked in onActivityResult,
     * or the result is ignored.
     */
    private static final int REQUEST_RESOLVE_ERROR = 1001; // Request code to use when launching the resolution activity
    /**
     * While true, startLocationUpdates does nothing and further onConnectionFailed calls are
     * ignored. onActivityResult clears it, as does a failure that cannot be resolved here.
     */
    private boolean mGoogleError = false; // Set while a connection failure is being resolved
    public static final String TAG = GeoService.class.getSimpleName();
    /**
     * Desired interval for active location updates, in milliseconds.
     */
    private static final int INTERVAL = 2000 * 1;
    /**
     * The fastest rate for active location updates. Updates will never be more frequent than this value
     **/
    private static final int FASTESTINTERVAL = 1000 * 1;
    private static final int NUMLOOKUPS = 1; // Number of Lookups desired

    private Activity activity;

    private static final String PREF_BUG_ISSUE = "PREF_BUG_ISSUE";
    private boolean pref_bug_issue = false;

    /**
     * Counts down once per update. Updates are removed when it drops below 1, so with NUMLOOKUPS =
     * 1 the first fix ends updates.
     */
    private int locCounter = NUMLOOKUPS; // Remaining lookups before location updates are stopped


    String data = "";
    
    
    
    public GeoService() {
        super("GeoService");
    }
    



    @Override
    protected void onHandleIntent(Intent intent) {
        intent.getExtras();


        activity = (Activity) getApplicationContext();
        serviceInit();
        mGoogleApiClient = getGoogleApiClient();
        startLocationUpdates();
        serviceDone();

    }  // End of onHandleIntent


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        serviceInit();
        if (mGoogleApiClient == null) {
            mGoogleApiClient = getGoogleApiClient();
        }
        startLocationUpdates();
        serviceDone();

        // START_NOT_STICKY: if the process is killed, the system does not recreate the service
        // unless new starts are pending.
        return START_NOT_STICKY;
    }  // End of onStartCommand



    public void serviceInit() {

    }
    // End of serviceInit



    public void serviceDone() {
    }
    // End of serviceDone





    /* ======================================================================================================================================
    ===
	===		location information methods
	===
	=========================================================================================================================================    */

    /**
     * Builds a GoogleApiClient for the location services if Google Play services is available on the handset.
     */

    private GoogleApiClient getGoogleApiClient(){  // Returns the GoogleApiClient, or Null if not found

        // The client is built only when Play services reports SUCCESS. Otherwise null is returned,
        // and callers must check for it.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
        GoogleApiClient mGoogleApiClient = null;


        if(resultCode == ConnectionResult.SUCCESS){
            Log.d(TAG, "Google play services!");

            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();

        } else { // User does not have google_play services on their phone.  Log it.

            int RQS_GooglePlayServices = 0;
            try {
                GooglePlayServicesUtil.getErrorDialog(resultCode, activity, RQS_GooglePlayServices);
            } catch (Exception e) {
                // Any exception while building the error dialog is only printed, so the method
                // still returns null.
                e.printStackTrace();
            }



            if(pref_bug_issue) {
                Crashlytics.log(Log.ERROR, TAG, "No google play services");
            }
        }


        return mGoogleApiClient;

    }    // End of getGoogleApiClient




    // LOCATION CALLBACKS ------------------------------------------------------------------------------------------------------
    // ====================================================================================================================================================================================================================================================================================================



    @Override
    public void onConnected(Bundle dataBundle) {
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(INTERVAL);
        mLocationRequest.setFastestInterval(FASTESTINTERVAL);
        // Updates are requested before reading the cached fix, so a fresh fix still arrives when
        // getLastLocation returns null.
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);

        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

        // With no cached fix, nothing is written and the stored coordinates keep their earlier
        // values.
        if (mLastLocation != null) {
            PrefUtils.setPrefGPCdefaultLat(getBaseContext(), String.valueOf(mLastLocation.getLatitude()));
            PrefUtils.setPrefGPCdefaultLon(getBaseContext(), String.valueOf(mLastLocation.getLongitude()));
            if(pref_bug_issue) {
                Crashlytics.log(Log.ERROR, TAG, "LAST Lat Lon retrieved!: " + String.valueOf(mLastLocation.getLatitude()) + " / " + String.valueOf(mLastLocation.getLongitude()));
            }
        }





    }




    // ----------------------------------------
    private void startLocationUpdates() {
        if (!mGoogleError) {
            if (mGoogleApiClient == null) {
                mGoogleApiClient = getGoogleApiClient();
            }
            if (mGoogleApiClient != null) {
                if (!mGoogleError) {
                    if (!mGoogleApiClient.isConnected()) {
                        // connect() is asynchronous; updates start only when onConnected is called
                        // back.
                        mGoogleApiClient.connect();  // Leads to onConnected -- where the locateion updates begin
                    } else {
                        // onConnected never reads its bundle, so null is accepted here.
                        onConnected(null);
                    }
                }
            }
        }
    }

    // ----------------------------------------
    private void stopLocationUpdates() {
        if (mGoogleApiClient != null) {
            // Removal matches on the listener, which is this same instance passed to
            // requestLocationUpdates.
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
        }
    }

    // ----------------------------------------
    @Override
    public void onConnectionSuspended(int cause) {
        Log.d(TAG, "GoogleAPIClient connection suspended");
        if(pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, "GoogleAPIClient connection suspended");
        }
    }

    // ----------------------------------------
    @Override
    public void onConnectionFailed(ConnectionResult result)
    {
        if (!mGoogleError)
        {
            // Set before resolving, so a second failure while the dialog is open does not launch
            // another one.
            mGoogleError = true;

            if (result.hasResolution() && activity != null)
            {
                try
                {
                    // Needs an Activity to start for result. The outcome returns through that
                    // activity's onActivityResult, which has to forward it here.
                    result.startResolutionForResult(activity, REQUEST_RESOLVE_ERROR); // displays a dialog immediately
                } catch (IntentSender.SendIntentException e)
                {
                    // If the resolution cannot be sent, a reconnect is tried. mGoogleError stays
                    // true, so any further failure is ignored until onActivityResult runs.
                    mGoogleApiClient.connect();
                }
            }
            else
            {
                mGoogleError = false;
                if(pref_bug_issue) {
                    Crashlytics.log(Log.ERROR, TAG, "GoogleAPIClient connection suspended: " + result.getErrorCode());
                }
            }
        }  // End of if
    } // End of onConnectionFailed

    // HOWTO: The Location framework sometimes needs to show an activity to the user
    // to get location information: prompting the user to turn on location services, for example.

    // Called from onActivityResult of the launching activity
    // ----------------------------------------
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            case REQUEST_RESOLVE_ERROR: // When the request is resolution
                // Cleared whatever the user chose, so a later startLocationUpdates can try again.
                mGoogleError = false;
                if (resultCode == Activity.RESULT_OK)		// User hit: "Ok" or "Settings"
                {
                    // Skips connect() while a connection is pending or already up, so no second
                    // attempt is started.
                    if (!mGoogleApiClient.isConnecting() && !mGoogleApiClient.isConnected())
                    {
                        mGoogleApiClient.connect();
                    }
                }
                break;
        }
    }






    // ----------------------------------------
    @Override
    public void onLocationChanged(Location location) {

        locCounter--;  // Decremente the "Number of Lookups desired"

        mLastLocation = location;
        PrefUtils.setPrefGPCdefaultLat(getBaseContext(), String.valueOf(mLastLocation.getLatitude()));
        PrefUtils.setPrefGPCdefaultLon(getBaseContext(), String.valueOf(mLastLocation.getLongitude()));
        if(pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, "LATEST Lat Lon retrieved!: " + String.valueOf(mLastLocation.getLatitude()) + " / " + String.valueOf(mLastLocation.getLongitude()));
        }

        // Example: NUMLOOKUPS 1 goes to 0 after the first fix, 0 < 1, so updates stop and the
        // service ends.
        if (locCounter < 1) {
            stopLocationUpdates();  // NOTE.... Lookups successful... Stop location updates
            stopSelf();
        }

    }


    @Override
    protected void attachBaseContext(Context base)
    {
        super.attachBaseContext(base);

    }



}
