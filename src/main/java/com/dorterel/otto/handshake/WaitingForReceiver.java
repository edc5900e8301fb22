package com.dorterel.otto.handshake;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;

/**
 * Schedules the repeating alarm that runs WaitingForScheduleCheck4.
 *
 * @see WaitingForScheduleCheck4
 */
public class WaitingForReceiver extends BroadcastReceiver {

    public static final String PREF_UPDATE_FREQ = "PREF_UPDATE_FREQ";
    public static final String PREF_NOTIFICATIONS = "notification_preference";
    public static final String PREF_DURATION = "myDuration";
    private static long prefDuration;    // for pref settings durations

    private static final long defaultPERIOD = 5 * 1000;      // 5 seconds
    int iPeriod;

    SharedPreferences preferences;
    // define context
    Context context;

    public WaitingForReceiver() {
        this.iPeriod = 0;
    }


    /**
     * Reschedules the alarm with the default 5 second period.
     */
    @Override
    public void onReceive(Context ctxt, Intent i) {


        context = ctxt;

        // Every broadcast re-arms the alarm at the fixed 5000 ms period, ignoring any period
        // passed earlier.
        scheduleAlarms(ctxt, defaultPERIOD, true);

    }

    /**
     * Sets the repeating alarm with the given period; cancels it when bactive is false.
     *
     * @param ctxtWaitingForReceiver
     */
    static void scheduleAlarms(Context ctxtWaitingForReceiver, Long duration, Boolean bactive) {

        AlarmManager mgr = (AlarmManager) ctxtWaitingForReceiver.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(ctxtWaitingForReceiver, WaitingForScheduleCheck4.class);
        // The same component, request code 0 and flags 0 yield an equal PendingIntent, so each
        // setRepeating replaces the earlier alarm rather than adding another.
        PendingIntent pi = PendingIntent.getService(ctxtWaitingForReceiver, 0, i, 0);

        // ELAPSED_REALTIME does not wake the device. The first run comes after duration ms, e.g.
        // now + 5000, and then repeats every duration ms.
        mgr.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + duration, duration, pi);

        // Cancelling after setting leaves no alarm at all when bactive is false.
        if (!bactive) {
            mgr.cancel(pi);
        }
    }


}
