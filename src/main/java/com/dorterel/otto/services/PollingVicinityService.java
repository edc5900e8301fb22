package com.dorterel.otto.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.dorterel.otto.modelinterfaces.ApiGetmessageUnviewedCount;
import com.dorterel.otto.modelinterfaces.ApiStartVicinityResponse;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.eventbus.StartVicinityProgressStartEvent;

import de.greenrobot.event.EventBus;

/**
 * Started service that polls vicinity data and the unviewed message count every 6 s while the
 * vicinity polling preference is set and a vicinity-related screen was last shown.
 */
public class PollingVicinityService extends Service {



    /**
     * Minimum gap between start-vicinity requests, in ms.
     */
    public static final long INTERVAL = 5000;
    private long nextInterval = 0;

    public static final String TAG = PollingVicinityService.class.getSimpleName();


    private Handler handler;
    private int startServiceId;


    protected void onHandleIntent(Intent intent) {

        Log.e(TAG, "PollingVicinityService onHandleIntent");
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getBaseContext(), "PollingVicinityService Intent...  Start", Toast.LENGTH_LONG).show();
            }
        });

    }



    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        startServiceId = startId;

        // Service initializations
        handler = new Handler();

        // If polling is set to TRUE, run the polling loop in the pause method, else stop the service
        if (PrefUtils.getPrefPollingVicinity(getBaseContext())){
            pauseIt();
        } else {
            stopSelf(startId);
        }

        Log.e(TAG, "PollingVicinityService - onStartCommand");

        // START_NOT_STICKY: the service is not recreated after the process is killed.
        return START_NOT_STICKY;

    }



/////////////////////////////////////
////////////////////////////////////////////////////////////////
//////////////////////////////////////////////////////////////////////

    // toastThread() ----------------------------------------
    private void pauseIt() {

        final Thread timeout = new Thread() {
            @Override

            public void run() {

                Boolean vicinityFlag = false; // flag to determine if vicinityFlag should be executed
                // 6000 ms is longer than INTERVAL (5000 ms), so every pass normally clears the
                // throttle in requestStartVicinityResponse.
                int duration = 6000; // Set initial start duration to 6 seconds


                try {

                    vicinityFlag = PrefUtils.getPrefPollingVicinity(getBaseContext());
                    if (vicinityFlag) {  // Test the flags before proceeding. Set the vicinityFlag to false if not in one of the vicinity activities.

                        // Polling stays on only when the last activity is one of these eight.
                        // Otherwise the preference is cleared and the service stops before
                        // looping.
                        if (!PrefUtils.getPrefLastActivity(getBaseContext()).equals("NearYouVicinityActivity") &&
                                !PrefUtils.getPrefLastActivity(getBaseContext()).equals("MapVicinityActivity") &&
                                !PrefUtils.getPrefLastActivity(getBaseContext()).equals("WaitingForActivity") &&
                                !PrefUtils.getPrefLastActivity(getBaseContext()).equals("ConfirmYourActivity") &&
                                !PrefUtils.getPrefLastActivity(getBaseContext()).equals("WaitingForRider2FEEActivity") &&
                                !PrefUtils.getPrefLastActivity(getBaseContext()).equals("WaitingForRiderScheduleCheck4Fee") &&
                                !PrefUtils.getPrefLastActivity(getBaseContext()).equals("WaitingForScheduleCheck4") &&
                                !PrefUtils.getPrefLastActivity(getBaseContext()).equals("FlasherActivity")
                                ) {
                       //If here, ending polling (setting pollingVicinity to false in prefs) and stoping the service.

                            vicinityFlag = false;
                            PrefUtils.setPrefPollingVicinity(getBaseContext(), false);

                            stopSelf(startServiceId);
                        }
                    }


                    while (vicinityFlag) {  // Test the flags before proceeding


                        // Sleeps first, so the first request goes out about 6 s after start.
                        sleep(duration);
                        vicinityFlag = PrefUtils.getPrefPollingVicinity(getBaseContext());


                        if (PrefUtils.getPrefPollingVicinity(getBaseContext())) { // Process this code only if the Polling flag is still true

                            requestStartVicinityResponse();
                            // Posted on every pass, even when the throttle skips the request.
                            EventBus.getDefault().post(new StartVicinityProgressStartEvent("start"));
                            requestGetmessageUnviewedCountResponse();

                        }


                    }  // End of 'While'  Looping

                    if (!vicinityFlag) {

                        PrefUtils.setPrefPollingVicinity(getBaseContext(), false);

                        stopSelf(startServiceId);
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        timeout.start();  // Start the timer
    }



    private void requestStartVicinityResponse(){

        long now = System.currentTimeMillis();

        // Request at most once per INTERVAL
        if (now >= nextInterval) {

            ApiStartVicinityResponse aStartVicinity = new ApiStartVicinityResponse();
            aStartVicinity.apiStartVicinityResponse();

            Log.e(TAG, "PollingVicinityService - requesting apiStartVicinityResponse");

            // Taken from a fresh clock reading after the call, so the gap runs from the end of the
            // request. Example: a call at 0 that ends at 200 allows the next one at 5200.
            nextInterval = System.currentTimeMillis() + INTERVAL;

        }

    }


    private void requestGetmessageUnviewedCountResponse(){

        ApiGetmessageUnviewedCount aGetmessageUnviewedCount = new ApiGetmessageUnviewedCount();
        aGetmessageUnviewedCount.apiGetmessageUnviewedCountResponse();

    }



        @Override
        public IBinder onBind(Intent intent) {
            // A client is binding to the service with bindService()
            return null;
        }



        @Override
        public void onDestroy() {
            // Clearing the preference stops a running loop from sending requests after its current
            // sleep.
            PrefUtils.setPrefPollingVicinity(getBaseContext(), false);
            stopSelf(startServiceId);
            super.onDestroy();
        }



    }
