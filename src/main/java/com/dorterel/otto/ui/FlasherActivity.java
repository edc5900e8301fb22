package com.dorterel.otto.ui;

import android.content.ContentValues;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.dorterel.otto.R;
import com.dorterel.otto.io.HONKDBProvider;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.eventbus.FlasherProgressStartEvent;
import com.dorterel.otto.zmainapp.MyActionBarActivity;
import com.flurry.android.FlurryAgent;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The flashing sign of the secure start: the trip's destination (PrefDestFlasher) in alternating
 * colours, for a partner nearby to spot the rider or driver holding it up. Opening it records the
 * destination as a recent flasher trip, which GoNowFragment lists, and while it is the last screen
 * PollingVicinityService keeps polling.
 */
public class FlasherActivity extends MyActionBarActivity {

    private static final String TAG = FlasherActivity.class.getSimpleName();
    public static final String ACTIVITY_MODE = "activity_mode";
    public static final String RIDER = "rider";
    private static final long FLASH_PERIOD = 500;
    /**
     * flashertrips holds three rows, ids 1 to 3, written in turn.
     */
    private static final int FLASHERTRIPS_ROWS = 3;

    private boolean pref_bug_issue;
    private String activity_mode;
    private Toolbar toolbar;
    private TextView tv_flasher;
    private Timer flashTimer;
    private boolean flashOn = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlurryAgent.logEvent(TAG);
        pref_bug_issue = PrefUtils.getPrefBugIssue(getBaseContext());

        activity_mode = getIntent().getStringExtra(ACTIVITY_MODE);

        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_oncreate_setcontentview));
        }
        setContentView(R.layout.activity_flasher);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.str_secure_start);

        tv_flasher = (TextView) findViewById(R.id.tv_flasher);
        tv_flasher.setText(PrefUtils.getPrefDestFlasher(getBaseContext()));

        if (savedInstanceState == null) {
            saveFlasherTrip();
        }
    }

    /**
     * Writes "Rider to <destination>" (or "Driver to") over the oldest of the three rows.
     */
    private void saveFlasherTrip() {
        int id = PrefUtils.getPrefLastFlasherTrip_id(getBaseContext()) % FLASHERTRIPS_ROWS + 1;

        ContentValues values = new ContentValues();
        values.put(HONKDBProvider.COL_TYPE, (RIDER.equals(activity_mode) ? "Rider to " : "Driver to ")
                + PrefUtils.getPrefDestFlasher(getBaseContext()));
        getContentResolver().update(HONKDBProvider.CONTENT_URI_FLASHERTRIPS_UPDATE, values,
                HONKDBProvider.KEY_ID + " = ?", new String[]{String.valueOf(id)});

        PrefUtils.setPrefLastFlasherTrip_id(getBaseContext(), id);
    }

    @Override
    protected void onResume() {
        super.onResume();
        pref_bug_issue = PrefUtils.getPrefBugIssue(getBaseContext());
        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_onresume));
        }
        PrefUtils.setPrefLastActivity(getBaseContext(), FlasherActivity.class.getSimpleName());

        // The timer thread only posts; the colours change on the main thread.
        flashTimer = new Timer();
        flashTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                EventBus.getDefault().post(new FlasherProgressStartEvent("flash"));
            }
        }, 0, FLASH_PERIOD);
    }

    @Override
    protected void onPause() {
        flashTimer.cancel();
        super.onPause();
        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_onpause));
        }
    }

    public void onEventMainThread(FlasherProgressStartEvent event) {
        flashOn = !flashOn;
        tv_flasher.setBackgroundColor(flashOn ? Color.YELLOW : Color.BLACK);
        tv_flasher.setTextColor(flashOn ? Color.BLACK : Color.YELLOW);
    }
}
