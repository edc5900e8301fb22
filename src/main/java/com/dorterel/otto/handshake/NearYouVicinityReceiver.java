package com.dorterel.otto.handshake;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * Schedules the repeating alarm that runs NearYouScheduleVicinity.
 *
 * @see NearYouScheduleVicinity
 */
public class NearYouVicinityReceiver extends BroadcastReceiver {

    private static final long defaultPERIOD = 5 * 1000;      // 5 seconds

    /**
     * Re-arms the alarm at the default 5 second period.
     */
    @Override
    public void onReceive(Context ctxt, Intent i) {
        scheduleAlarms(ctxt, defaultPERIOD, true);
    }

    /**
     * Sets the repeating alarm with the given period; cancels it when bactive is false.
     */
    static void scheduleAlarms(Context ctxt, long duration, Boolean bactive) {

        AlarmManager mgr = (AlarmManager) ctxt.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = PendingIntent.getService(ctxt, 0, new Intent(ctxt, NearYouScheduleVicinity.class), 0);

        mgr.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + duration, duration, pi);

        if (!bactive) {
            mgr.cancel(pi);
        }
    }
}
