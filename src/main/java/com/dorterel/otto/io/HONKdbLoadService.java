/*
 * Runs a staged series of tripmap requests in the background unless the user has switched this off
 * in preferences. Each stage posts a sticky TripmapPostData carrying the last known location and a
 * level, then fires the API call. The EventBus handlers react to a completion event, or to a
 * Volley reply containing an empty JSON array, by moving to the next level, 1 then 2 then 5, and
 * send nothing after 5. The level field is the only state driving this, and the service registers
 * on the bus before the first request so those events reach it.
 */
package com.dorterel.otto.io;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.dorterel.otto.R;
import com.dorterel.otto.modelinterfaces.ApiTripmapQueryResponse;
import com.dorterel.otto.models.TripmapPostData;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.eventbus.ApiPartnerQueryRespDone_GetMyTrips;
import com.dorterel.otto.util.eventbus.ApiTripmapQueryResponseDone;
import com.dorterel.otto.util.eventbus.ApiUserQueryRespDone_GetUserInfo;
import com.dorterel.otto.util.eventbus.VolleyReturnEvent;
import com.dorterel.otto.zmainapp.MainActivity;

import de.greenrobot.event.EventBus;

public class HONKdbLoadService extends Service{				
    
    public static final int TRIPMAP = 1;
    public static final int PARTNER_NODE = 2;
  public static final String LEVEL01 = "1";
  public static final String LEVEL02 = "2";
  public static final String LEVEL05 = "5";
  public static final String TAG = HONKdbLoadService.class.getSimpleName();
    private boolean isLooping = false;
    private boolean volleyException = false;
    private int level = 0;


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        loopInForeground();
        // START_NOT_STICKY tells the system not to recreate the service after it is killed unless
        // new start intents are pending; the requests themselves were already started from
        // onCreate.
        return START_NOT_STICKY;
    }

    protected void onHandleIntent(Intent intent) {
        MainRequests();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MainRequests();

    }

    private void MainRequests() {
        try {
            // Registering for sticky events replays the latest stored event of each handled type.
            // At that moment level is still 0, so a replayed completion or Volley event matches no
            // branch. If registration throws, the trace is printed and the requests still go out,
            // but their completion events do not reach this service.
            EventBus.getDefault().registerSticky(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //if user preferences are set to inhibit, do nothing
        if (!PrefUtils.getPrefInhibitDBLoadService(this.getBaseContext())) {
            requestTripmapQueryResponse("1");
            // The handlers read level to decide which level to request next.
            level = 1;
        }

    }

    private void requestTripmapQueryResponse(String level) {
        Log.w(TAG, "requestTripmapQueryResponse " + level + " LastLat: " + PrefUtils.getPrefLastLat(this.getBaseContext()) + " LastLon: " + PrefUtils.getPrefLastLon(this.getBaseContext()));
        ApiTripmapQueryResponse aTripMap = new ApiTripmapQueryResponse();
        //post our model first so the request picks up its parameters from the event bus
        TripmapPostData tripmapPostData = new TripmapPostData();

        tripmapPostData.addTripmapPostData(PrefUtils.getPrefLastLon(this.getBaseContext()),PrefUtils.getPrefLastLat(this.getBaseContext()),
                "","",level,"","","","","","","","","","","");
        EventBus.getDefault().postSticky(tripmapPostData);

        aTripMap.apiTripmapResponse(PrefUtils.getprefSessionID(this.getBaseContext()));
    }

    public void onEventMainThread(ApiTripmapQueryResponseDone aResponseDone) {
        // Advances one stage per completion: level 1 requests level 2, level 2 requests level 5,
        // and a completion at level 5 ends the chain with nothing further sent.
        if (level == 1) {
            level = 2;
            pauseTakeABreath();

            requestTripmapQueryResponse("2");
        } else if (level == 2) {
            level = 5;
            pauseTakeABreath();

            requestTripmapQueryResponse("5");
        } else if (level == 5) {
        }
    }

    private void pauseTakeABreath() {
        // The two-second sleep runs on the new thread; start() returns at once, so the calling
        // code goes on to the next request.
        Thread timeout = new Thread()
        {
            public void run() {
                try {
                    sleep(2 * 1000);
                } catch(InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        timeout.start();
    }

    public void alert(String msgtoast) {
        Context context = getApplicationContext();
        CharSequence text = (CharSequence)msgtoast;
        int duration = Toast.LENGTH_LONG;

        Toast toast = Toast.makeText(context, text, duration);
        toast.show();
    }

    public void onEventMainThread(VolleyReturnEvent volleyReturnEvent) {
        // A reply whose text contains "[]", an empty array, advances the stage the same way a
        // completion event does; any other reply leaves level unchanged.
        if (volleyReturnEvent.message.contains("[]")) {
            if (level == 1) {
                level = 2;
                pauseTakeABreath();

                requestTripmapQueryResponse("2");
            } else if (level == 2) {
                level = 5;
                pauseTakeABreath();

                requestTripmapQueryResponse("5");
            } else if (level == 5) {
            }
        }
    }

    public void onEventMainThread(ApiUserQueryRespDone_GetUserInfo aResponseDone) {
    }

    public void onEventMainThread(ApiPartnerQueryRespDone_GetMyTrips aResponseDone) {
    }

    @Override
    public void onDestroy() {
        // Unregisters from the bus so no further events are delivered to this destroyed instance.
        EventBus.getDefault().unregister(this);
        stop();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void loopInForeground() {
        if (!isLooping) {
            isLooping = true;
        }
    }

    private void stop() {
        // isLooping gates stopForeground, so it runs only after loopInForeground has set the flag,
        // and once per setting.
        if (isLooping) {
            isLooping = false;
            stopForeground(true);
        }
    }

    private void clearItems(int key) {
        ContentResolver cr = this.getContentResolver();
        switch (key) {
            case TRIPMAP:
                cr.delete(HONKDBProvider.CONTENT_URI_TRIPS, null, null);
                break;
            case PARTNER_NODE:
                cr.delete(HONKDBProvider.CONTENT_URI_PARTNER_CLEAR, null, null);
                break;
        }
    }

    void notifyDone() { //simple drawer item to indicate that this is done

        // The notification is shown only when this preference is true; stop() runs either way.
        if (PrefUtils.getPrefSMSlastWho(this.getBaseContext())) { //send the notification
            int NOTIFICATION_REF = 2;
            Intent int11 = new Intent(this, MainActivity.class);
            int flag = 0;
            PendingIntent pendIntent = PendingIntent.getActivity(this, 0, int11, flag);
            Notification noti = new Notification.Builder(this)
                    .setTicker("Notify data loaded")
                    .setContentTitle("Data loaded")
                    .setContentText("Data loaded")
                    .setProgress(100,100,false)
                    .setOnlyAlertOnce(true)
                    .setContentInfo("Content Info")
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(pendIntent)
                    .getNotification();
            // Auto-cancel is set on the built notification so that tapping it dismisses it. The
            // fixed id 2, shared with HONKdbTripmapSerialUpdateService, makes each new notice
            // replace the last one with that id.
            noti.flags = Notification.FLAG_AUTO_CANCEL;
            NotificationManager notificationManager = (NotificationManager)this.getSystemService(NOTIFICATION_SERVICE);
            notificationManager.notify(NOTIFICATION_REF, noti);
        }
        stop();
    }

    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }
}
