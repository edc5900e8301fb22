/*
 * Sets up and cancels the repeating alarm that starts WaitingForRiderScheduleCheck4Fee. The
 * waiting activity calls scheduleAlarms, and onReceive re-arms the alarm with a 5 second period
 * whenever this receiver gets a broadcast.
 */
package com.dorterel.otto.handshake;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;

import java.util.concurrent.TimeUnit;

public class WaitingForRiderFEEReceiver extends BroadcastReceiver {

    public static final String PREF_NOTIFICATIONS = "notification_preference";
    public static final String PREF_DURATION = "myDuration";
    public static final String PREF_UPDATE_FREQ = "PREF_UPDATE_FREQ";
    private static final long defaultPERIOD = TimeUnit.SECONDS.toMillis(5); // 5 seconds
    Context context;
    SharedPreferences preferences;
    private static long prefDuration;
    int iPeriod = 0;
    @Override
    public void onReceive(Context ctxt, Intent i) {
        context = ctxt;
            scheduleAlarms(ctxt, defaultPERIOD, true);
    }

    // Schedules the repeating check; when bactive is false the alarm is cancelled again
    static void scheduleAlarms(Context ctxt, Long duration, Boolean bactive) {
        AlarmManager mgr=(AlarmManager)ctxt.getSystemService(Context.ALARM_SERVICE);
        Intent i=new Intent(ctxt, WaitingForRiderScheduleCheck4Fee.class);
        // Request code 0 and no flags match the same service intent on every call, so setRepeating
        // replaces any earlier alarm and cancel removes it. Example: at elapsedRealtime 100000
        // with duration 5000, the first run is at 105000 and later runs come about every 5000 ms.
        // ELAPSED_REALTIME does not wake a sleeping device.
        PendingIntent pi= PendingIntent.getService(ctxt, 0, i, 0);
            mgr.setRepeating(AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime() + duration,
                    duration, pi);
        if (!bactive) {
            mgr.cancel(pi);
        }
    }

}
