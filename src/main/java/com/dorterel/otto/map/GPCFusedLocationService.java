/*
 * Background service that reads the device's last known fused location once and stores it in
 * preferences. onCreate checks that Google Play services are available, builds a GoogleApiClient
 * for the location API and connects it. When the connection succeeds, onConnected reads the last
 * location and saves it as both the default and the last latitude and longitude. Each step shows a
 * toast, and the client is disconnected in onDestroy or by stop.
 */
package com.dorterel.otto.map;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.dorterel.otto.util.PrefUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public class GPCFusedLocationService extends Service implements
GoogleApiClient.ConnectionCallbacks,
GoogleApiClient.OnConnectionFailedListener{

public static final String TAG = GPCFusedLocationService.class
        .getSimpleName();
private GoogleApiClient mGoogleApiClient;
private Location mLastLocation;
private LocationRequest mLocationRequest;

// Variables
private boolean isLooping = false;
/**
 * Hold the coordinates from the latest successful onConnected.
 */
double latitude, longitude;

// Constants
private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 1000;

/**
 * All location work starts in onCreate, so repeated start commands only set the flag.
 * START_NOT_STICKY means the system does not recreate the service after killing it unless a new
 * start arrives.
 */
public int onStartCommand(Intent intent, int flags, int startId) {
		  loopInForeground();
		  return START_NOT_STICKY;
		}
		 
		@Override
		public IBinder onBind(Intent intent) {
		  return null;
		}
		 
		protected void onHandleIntent(Intent intent) {
		  MainRequests();
		}
		 
		@Override
		public void onCreate() {
		  super.onCreate();
		  
		  MainRequests();
		  
          
	}
		@Override
		public void onDestroy() {
		  if (mGoogleApiClient != null) {
			  mGoogleApiClient.disconnect();
		  }
		  super.onDestroy();
		}

		/**
		 * The client must be built before connect. When Play services are unavailable no client is
		 * built, and mGoogleApiClient stays null.
		 */
		private void MainRequests(){

			alert("GPCFusedLocationService - Start");

			 // First we need to check availability of play services
	        if (checkPlayServices()) {

	            // Building the GoogleApi client
	            buildGoogleApiClient();

	            createLocationRequest();

	            mGoogleApiClient.connect();
	        }
	}

		/**
	     * Creating google api client object
	     * */
	    protected synchronized void buildGoogleApiClient() {
	    	alert("buildGoogleApiClient");
	        mGoogleApiClient = new GoogleApiClient.Builder(GPCFusedLocationService.this)
	                .addConnectionCallbacks(this)
	                .addOnConnectionFailedListener(this)
	                .addApi(LocationServices.API).build();
	    }

	    /**
	     * Creating location request object
	     * */
	    protected void createLocationRequest() {
	    	alert("createLocationRequest");
	        mLocationRequest = new LocationRequest();
	        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

	    }

	    /**
	     * Method to verify google play services on the device
	     * */
	    boolean checkPlayServices() {
	    	alert("checkPlayServices");
	        // Any result other than SUCCESS returns false. Only errors that the user cannot
	        // recover from also call stop.
	        int resultCode = GooglePlayServicesUtil
	                .isGooglePlayServicesAvailable(this);
	        if (resultCode != ConnectionResult.SUCCESS) {
	            if (!GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
	            	stop();
	            }
	            return false;
	        }
	        return true;
	    }

	    public void alert(String toastmsg)
	    {
	        Toast.makeText(getApplicationContext(),toastmsg,Toast.LENGTH_LONG).show();
	    }
	
	    
	    
	    /**
	     * Sets the flag that stop checks before calling stopForeground.
	     */
	    private void loopInForeground() {
		    if (!isLooping) {
		        isLooping = true;
		  }
		}
		 
		//Stops the loop
		private void stop() { 
			alert("stop");
		Log.e("GPCFusedLocationService","________________stop______________");
		  // the client is only built once play services are available
		  if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			  mGoogleApiClient.disconnect();
          }
		  if (isLooping) {
		    isLooping = false;
		    // Passing true also removes the service's notification, if one is shown.
		    stopForeground(true);
		    
		  }
		}
		
		@Override
		public void onConnected(Bundle connectionHint) {
			alert("onConnected");
			// Once connected with google api, get the location
			mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

			if (mLastLocation != null) {
				latitude = mLastLocation.getLatitude();
				longitude = mLastLocation.getLongitude();
				// Values are stored as text through String.valueOf, so 52.52 is saved as "52.52".
				PrefUtils.setPrefGPCdefaultLat(getBaseContext(),String.valueOf(latitude));
				PrefUtils.setPrefGPCdefaultLon(getBaseContext(),String.valueOf(longitude));
				PrefUtils.setPrefLastLat(getBaseContext(),String.valueOf(latitude));
				PrefUtils.setPrefLastLon(getBaseContext(),String.valueOf(longitude));
				Log.e("GPCFusedLocationService","__________________________________Lat: " + latitude + " Lon: " + longitude);
				alert("Lat: " + latitude + " Lon: " + longitude);
			}

		}
	
		@Override
		public void onConnectionSuspended(int cause) {
			alert("onConnectionSuspended");
			// Reconnects with the same client; onConnected runs again on success and rewrites the
			// stored coordinates.
			mGoogleApiClient.connect();
		}

		@Override
		public void onConnectionFailed(ConnectionResult connectionResult) {
			// Once connection failed, just only propagate a alert to the User
			alert("onConnectionFailed");
		}
}
