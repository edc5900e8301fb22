package com.dorterel.otto.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.dorterel.otto.modelinterfaces.ApiSMSQueryResponse_GetMessages;
import com.dorterel.otto.util.PrefUtils;

/**
 * Started service that polls the current SMS conversation on a background thread. It runs while
 * the SMS polling preference is set and the last activity is a conversation screen.
 */
public class PollingSMSService extends Service {




    public static final String TAG = PollingSMSService.class.getSimpleName();

    private Handler handler;
    private int startServiceId;



    public PollingSMSService(){}

    @Override
    public void onCreate() {
        super.onCreate();
        // A new service instance has no polling thread yet, so clear any stale active flag.
        PrefUtils.setPrefPollingActive(getBaseContext(), false);
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }


    protected void onHandleIntent(Intent intent) {
        Log.e(TAG, "PollingSMSService onHandleIntent");
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getBaseContext(), "PollingSMSService Intent...  Start", Toast.LENGTH_LONG).show();
            }
        });

    }



    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Kept for stopSelf(int), which stops the service only if this is still the newest start
        // id.
        startServiceId = startId;

        // Created on the main thread in onStartCommand, so toasts posted from the polling thread
        // run on a Looper thread as Toast requires.
        handler = new Handler();


        Log.e(TAG, "PollingSMSService onStartCommand ...  Start ... ... ... ... ... ... ... ... ... ...");

        // Check if running and return since no need to continue if running


        if (!PrefUtils.getPrefPollingActive(getBaseContext())) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getBaseContext(), "PollingSMSService Intent...  Start", Toast.LENGTH_LONG).show();
                }
            });

            // set service running to true, call loop in a thread, then stop using startId instead of the return flag
            PrefUtils.setPrefPollingActive(getBaseContext(), true);
            // Only start the thread if the flag is true, else move on
            if(PrefUtils.getPrefPollingSMS(getBaseContext())){
                pauseIt();  // Call the start of the timer thread
            } else {  // Tell the user and stop
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getBaseContext(), "PollingSMSService Intent...  Stopping", Toast.LENGTH_LONG).show();
                    }
                });
                stopSelf(startId);


            }

        } // End of "if (!PrefUtils.getPrefPollingActive(getBaseContext()))"

        // START_STICKY: after the process is killed, the system recreates the service with a null
        // intent.
        return START_STICKY;
    }



    // toastThread() ----------------------------------------

    private void pauseIt() {

        final Thread timeout = new Thread() {
            @Override
            public void run() {
                Boolean smsFlag = false; // flag to determine if SMS should be executed

                try {

                    smsFlag = PrefUtils.getPrefPollingSMS(getBaseContext());
                    if(smsFlag) {  // Test the flags before proceeding. Set the smsFlag to false if not in a Conversation activity.
                        // Polling continues only from the two conversation screens; any other last
                        // activity stops the service before the loop.
                        if (!PrefUtils.getPrefLastActivity(getBaseContext()).equals("ViewConversationPartnerActivity") &&
                                !PrefUtils.getPrefLastActivity(getBaseContext()).equals("ViewConversationContactActivity")) {
                            smsFlag = false;

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getBaseContext(), "PollingSMSService Intent...  Stopping", Toast.LENGTH_LONG).show();
                                }
                            });
                            stopSelf(startServiceId);
                        }
                    }


                    // Each pass sends up to two requests, one before and one after the 6 s sleep,
                    // each only while the SMS preference is still set. So two requests go out
                    // roughly every 6 s.
                    while (smsFlag) {  // Test the flags before proceeding

                        if (PrefUtils.getPrefPollingSMS(getBaseContext())) {  // Run the SMS if still flagged
                            requestSMSQueryResponse();
                        }

                        sleep(6000);  // Sleep for 6 seconds, then re-request SMS conversation
                        smsFlag = PrefUtils.getPrefPollingSMS(getBaseContext());


                        Log.e(TAG, "PollingSMSService onStartCommand ...  After Sleep ... " + PrefUtils.getPrefPollingSMS(getBaseContext()) + " " + PrefUtils.getPrefLastActivity(getBaseContext()).toString());
                        if (PrefUtils.getPrefPollingSMS(getBaseContext())) { // Process Only if SMS still flagged
                            Log.e(TAG, "PollingSMSService onStartCommand ...  startService ... " + PrefUtils.getPrefPollingSMS(getBaseContext()) + " " + PrefUtils.getPrefLastActivity(getBaseContext()).toString());

                            requestSMSQueryResponse();

                        }
                    }

                    if (!smsFlag) {

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getBaseContext(), "PollingSMSService Intent...  Stopping", Toast.LENGTH_LONG).show();
                            }
                        });

                        stopSelf(startServiceId);
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        timeout.start();
    }



    private void requestSMSQueryResponse(){

        ApiSMSQueryResponse_GetMessages apismsQueryResponseGetMessages = new ApiSMSQueryResponse_GetMessages();
        // Session and partner values are read from preferences on every call, so switching
        // partners applies from the next poll.
        apismsQueryResponseGetMessages.apiSMSResponse(PrefUtils.getprefSessionID(getBaseContext()), PrefUtils.getPrefSmsPartnerSerial(getBaseContext()), PrefUtils.getPrefSmsPartnerName(getBaseContext()), PrefUtils.getPrefSmsPartnerURL(getBaseContext())); // Sending the current conversation



    }



    @Override
    public void onDestroy() {
        // Clearing the SMS preference makes a still-running loop stop sending requests.
        PrefUtils.setPrefPollingSMS(getBaseContext(), false);
        stopSelf(startServiceId);
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getBaseContext(), "PollingSMSService Intent...  Stopping", Toast.LENGTH_LONG).show();
            }
        });
        super.onDestroy();
    }
}
