/*
 * Runs a "drivers near you" screen that starts a repeating vicinity poll and closes its loading
 * spinner when results arrive over the EventBus. onCreate reads the mode from the launching
 * intent, builds the toolbar, spinner dialog and navigation drawer, then calls
 * initiateNearYouPolling(true). Between onResume and onPause the activity is registered on the
 * default EventBus, so its two onEventMainThread handlers receive events only while it is in the
 * foreground. Both handlers dismiss the spinner. A network-unavailable message also shows a toast
 * and closes the screen. onDestroy calls initiateNearYouPolling(false) once more.
 */
package com.dorterel.otto.handshake;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.dorterel.otto.R;
import com.dorterel.otto.SettingsActivity;
import com.dorterel.otto.eventbus.FabricLogEvent;
import com.dorterel.otto.ui.ContactDorteRelActivity;
import com.dorterel.otto.ui.LoginActivity;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.eventbus.ApiStartVicinityResponseDone;
import com.dorterel.otto.util.eventbus.VolleyReturnEvent;
import com.dorterel.otto.zmainapp.MainActivity;
import com.dorterel.otto.zmainapp.MyActionBarActivity;
import com.flurry.android.FlurryAgent;
import com.joanzapata.android.iconify.IconDrawable;
import com.joanzapata.android.iconify.Iconify;

import de.greenrobot.event.EventBus;

public class PollingActivityTemplate extends MyActionBarActivity {

    /**
     * Holds the same text as the literal key that onCreate reads from the intent extras.
     */
    public static final String ACTIVITY_MODE = "activity_mode";
    /**
     * Written as both the user serial and the session id when the drawer's log-off item is tapped.
     */
    public static final String DEMO = "demo";
    private static final String TAG = PollingActivityTemplate.class.getSimpleName();
    private static final String PREF_BUG_ISSUE = "PREF_BUG_ISSUE";
    private Boolean partnerQueried = false;
    private Integer partnerCount = 0;
    private Boolean activityActive = true;
    /**
     * Passed unchanged as the period argument of every scheduleAlarms call, so 5000 means one poll
     * every 5 seconds.
     */
    private long defaultPERIOD = 5000; // polling period in ms
    private String activity_mode;

    Activity activity;

    private Bundle extras;
    private Toolbar toolbar;
    private ProgressDialog progress;
    private boolean pref_bug_issue;

    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle actionBarDrawerToggle;
    private LinearLayout mDrawerList;
    private View fab_home;

    private ImageButton fabButton;
    private TextView tv_lat_literal, tv_lon_literal, tv_feedback_literal;

    /**
     * True when the broadcast PendingIntent for NearYouScheduleVicinity existed at the last check
     * in initiateNearYouPolling.
     */
    private boolean isNearYouPolling;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlurryAgent.logEvent(TAG);
        pref_bug_issue = PrefUtils.getPrefBugIssue(getBaseContext());
        partnerQueried = false;
        partnerCount = 0;

        // Extras are read only on a fresh start; after recreation from saved state activity_mode
        // keeps its default null.
        if (savedInstanceState == null) {
            extras = getIntent().getExtras();
            if(extras == null) {
                activity_mode = null;
            } else {
                activity_mode= extras.getString("activity_mode");
            }
        }
        // Lifecycle breadcrumbs go to Crashlytics only while the bug-issue preference is on; it is
        // read again in onResume.
        if(pref_bug_issue)Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_oncreate_setcontentview));
        setContentView(R.layout.activity_drivers_near_you);
        tv_lat_literal = (TextView) findViewById(R.id.tv_lat_literal);
        tv_lon_literal = (TextView) findViewById(R.id.tv_lon_literal);
        String myTitle = getString(R.string.str_drivers_near_by);
        String loadingMessage = getString(R.string.str_loading_drivers);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(myTitle);

        // The spinner stays up until either EventBus handler dismisses it.
        progress = new ProgressDialog(this);
        progress.setMessage(loadingMessage);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer);
        // The toggle links the drawer to the toolbar's home button; syncState sets its indicator
        // to the drawer's current state.
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        actionBarDrawerToggle.syncState();
        mDrawerLayout.setDrawerListener(actionBarDrawerToggle);
        mDrawerList = (LinearLayout) findViewById(R.id.drawerList);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);

        mDrawerList.findViewById(R.id.drawer_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });
        mDrawerList.findViewById(R.id.drawer_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mDrawerList.findViewById(R.id.drawer_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), SettingsActivity.class);
                startActivity(i);
            }
        });
        mDrawerList.findViewById(R.id.drawer_mail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), ContactDorteRelActivity.class);
                startActivity(i);
            }
        });
        mDrawerList.findViewById(R.id.drawer_logon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(i);
            }
        });
        // Only the stored credentials are replaced with the demo value; the user stays on this
        // screen.
        mDrawerList.findViewById(R.id.drawer_logoff).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrefUtils.setPrefUserSerial(getBaseContext(), DEMO);
                PrefUtils.setPrefSessionID(getBaseContext(), DEMO);
            }
        });

        ImageView settings = mDrawerList.findViewById(R.id.drawer_settings_icon);
        settings.setImageDrawable(
                new IconDrawable(this, Iconify.IconValue.fa_github)
                        .colorRes(R.color.secondary)
                        .actionBarSize());

        // On creation the schedule call gets true; later calls from the event handler and
        // onDestroy pass false.
        initiateNearYouPolling(true);
    }
    /**
     * Schedules only when no broadcast PendingIntent for NearYouScheduleVicinity with request code
     * 0 exists yet. FLAG_NO_CREATE returns null instead of creating one, so this check never
     * schedules anything itself. Repeat calls, including those from the event handler and
     * onDestroy, do nothing while a match exists.
     */
    public void initiateNearYouPolling(Boolean bactive) {
        isNearYouPolling = false;
        // The first lookup decides whether scheduling is needed.
        isNearYouPolling = (PendingIntent.getBroadcast(getBaseContext(), 0,
                new Intent(this, NearYouScheduleVicinity.class), PendingIntent.FLAG_NO_CREATE) != null);

        if (!isNearYouPolling) {
            NearYouVicinityReceiver.scheduleAlarms(this, defaultPERIOD, bactive);
        }
        // The second lookup records in the field whether the alarm intent exists once scheduling
        // has been attempted.
        isNearYouPolling = false;
        isNearYouPolling = (PendingIntent.getBroadcast(getBaseContext(), 0,
                new Intent(this, NearYouScheduleVicinity.class), PendingIntent.FLAG_NO_CREATE) != null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posted on every resume, not only the first one.
        EventBus.getDefault().post(new FabricLogEvent("photo"+TAG));
        pref_bug_issue = PrefUtils.getPrefBugIssue(getBaseContext());
        if(pref_bug_issue)Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_onresume));
        // Stores this class's simple name as the last activity visited.
        PrefUtils.setPrefLastActivity(getBaseContext(),PollingActivityTemplate.class.getSimpleName());
        try {
            // A sticky registration immediately delivers the latest sticky event of each
            // subscribed type, so a response posted earlier still dismisses the spinner. Any
            // exception is printed, and the resume still completes.
            EventBus.getDefault().registerSticky(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onPause() {
        // Unregistering before super.onPause pairs with the registration in onResume, so no
        // handler runs while the screen is paused.
        EventBus.getDefault().unregister(this);
        super.onPause();
        if(pref_bug_issue)Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_onpause));
    }
    /**
     * For example, the spinner is dismissed when the first vicinity response arrives. The
     * following poll check passes false and changes nothing while the alarm intent exists.
     */
    public void onEventMainThread(ApiStartVicinityResponseDone event) {
        Log.e(getClass().getSimpleName(), "----- returned checksum: " + event);
        if(progress != null && progress.isShowing()) {
            progress.dismiss();
        }
        initiateNearYouPolling(false);
    }
    /**
     * Any Volley result closes the spinner. The screen is finished only when the message contains
     * the connection-unavailable string, and a long toast shows the message first.
     */
    public void onEventMainThread(VolleyReturnEvent event) {
        if(progress != null && progress.isShowing()) {
            progress.dismiss();
        }
        if (event.message.contains(getString(R.string.str_internet_connection_unavailable))) {
            alert(event.message);
            finish();
        }
    }
    /**
     * Uses the application context so the toast outlives this activity when finish is called right
     * after it.
     */
    public void alert(String toastmsg) {
        Toast.makeText(getApplicationContext(), toastmsg, Toast.LENGTH_LONG).show();
    }
    /**
     * Same as alert but with the short toast duration.
     */
    public void alerts(String toastmsg) {
        Toast.makeText(getApplicationContext(), toastmsg, Toast.LENGTH_SHORT).show();
    }
    @Override
    protected void onDestroy() {
        // The flag is cleared before super.onDestroy runs.
        activityActive = false;
        super.onDestroy();
        if(pref_bug_issue)Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_ondestroy));
        // Runs after teardown. It schedules alarms again only if the broadcast PendingIntent no
        // longer exists.
        initiateNearYouPolling(false);
    }
}
