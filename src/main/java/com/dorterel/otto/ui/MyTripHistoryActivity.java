/*
 * Shows the "my trips" screen. onCreate wires a toolbar drawer, handlers for the drawer items and
 * two floating buttons, and each onResume asks the server for trips at level "1" behind a spinner.
 * The request goes out as a sticky TripmapPostData event followed by an ApiTripmapQueryResponse
 * call. The spinner closes when an ApiTripmapQueryResponseDone or VolleyReturnEvent arrives on the
 * main thread, and the activity is subscribed to EventBus only between onResume and onPause. When
 * the bug-issue preference is on, clicks, back presses, resumes and toasts are also written to
 * Crashlytics as lines in Espresso test syntax, so the session can be replayed as a test.
 */
package com.dorterel.otto.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.dorterel.otto.R;
import com.dorterel.otto.SettingsActivity;
import com.dorterel.otto.eventbus.FabricLogEvent;
import com.dorterel.otto.io.HONKDBProvider;
import com.dorterel.otto.modelinterfaces.ApiTripmapQueryResponse;
import com.dorterel.otto.models.TripmapPostData;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.Utils;
import com.dorterel.otto.util.eventbus.ApiTripmapQueryResponseDone;
import com.dorterel.otto.util.eventbus.VolleyReturnEvent;
import com.dorterel.otto.zmainapp.MainActivity;
import com.dorterel.otto.zmainapp.MyActionBarActivity;
import com.flurry.android.FlurryAgent;
import com.joanzapata.android.iconify.IconDrawable;
import com.joanzapata.android.iconify.Iconify;

import de.greenrobot.event.EventBus;

public class MyTripHistoryActivity extends MyActionBarActivity {

    /**
     * Value written as both the user serial and the session ID by the log-off drawer item.
     */
    public static final String DEMO = "demo";
    private static final String TAG = MyTripHistoryActivity.class.getSimpleName();
    private static final String PREF_BUG_ISSUE = "PREF_BUG_ISSUE";
    private ActionBarDrawerToggle actionBarDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private Button btn_viewcomments;
    private LinearLayout mDrawerList;
    private Integer myLevel = 0;
    /**
     * Spinner shown by requestTripmapQueryResponse and closed by either bus handler or by
     * onDestroy.
     */
    private ProgressDialog progress;
    /**
     * Cached copy of the bug-issue preference, re-read in onCreate and onResume, so a change made
     * in settings applies from the next resume; every Espresso* helper checks it before logging.
     */
    private boolean pref_bug_issue;
    private Button fabButton;
    private Toolbar toolbar;
    private View fab_home;


    /**
     * FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity in the task forward and finishes the
     * activities above it, this one included, instead of stacking a new copy.
     */
    View.OnClickListener fabHomeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            EspressoButtonClicked(view);
            Intent i = new Intent(getApplicationContext(), MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            overridePendingTransition(R.anim.open_next1, R.anim.close_main);
        }
    };
    View.OnClickListener fabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            EspressoButtonClicked(view);
            // Passes no selection or arguments, so the provider is asked to delete every row under
            // CONTENT_URI_MYTRIPS before FeedbackSummaryActivity opens.
            ContentResolver contentResolver = getBaseContext().getContentResolver();
            contentResolver.delete(HONKDBProvider.CONTENT_URI_MYTRIPS, null, null);
            Intent i = new Intent(getApplicationContext(), FeedbackSummaryActivity.class);
            startActivity(i);
            overridePendingTransition(R.anim.open_next, R.anim.close_main);
        }
    };
    Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlurryAgent.logEvent(TAG);
        // retrieve bug issues preference
        pref_bug_issue = PrefUtils.getPrefBugIssue(getBaseContext());
        // Logged before setContentView, so a report of a crash while inflating the layout carries
        // this entry just before it.
        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_oncreate_setcontentview));
        }
        setContentView(R.layout.activity_mytrips);

        // The dialog is only configured here; requestTripmapQueryResponse shows it from onResume,
        // which runs after onCreate has built it.
        progress = new ProgressDialog(this);
        progress.setMessage(getString(R.string.str_loading_your_trips));
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.str_my_trips);
        // ActionBarDrawerToggle ties together the the proper interactions
        // between the sliding drawer and the action bar app icon
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer); // the master layout
        actionBarDrawerToggle = new ActionBarDrawerToggle(
                this,
                mDrawerLayout,
                toolbar,
                R.string.drawer_open,
                R.string.drawer_close
        );
        // syncState makes the toggle's icon match the drawer's current open or closed state, and
        // the toggle is then set as the drawer listener so it keeps following opens and closes.
        actionBarDrawerToggle.syncState();
        mDrawerLayout.setDrawerListener(actionBarDrawerToggle);
        mDrawerList = (LinearLayout) findViewById(R.id.drawerList);
        LinearLayoutManager recylerViewLayoutManager;
        recylerViewLayoutManager = new LinearLayoutManager(this);

        recylerViewLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        // Populate the DrawerList

        mDrawerList.findViewById(R.id.drawer_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EspressoButtonClicked(view);
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                overridePendingTransition(R.anim.open_next, R.anim.close_main);
            }
        });
        mDrawerList.findViewById(R.id.drawer_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EspressoButtonClicked(view);
                finish();
            }
        });
        mDrawerList.findViewById(R.id.drawer_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EspressoButtonClicked(view);
                Intent i = new Intent(getApplicationContext(), SettingsActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.open_next, R.anim.close_main);
            }
        });
        mDrawerList.findViewById(R.id.drawer_mail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EspressoButtonClicked(view);
                Intent i = new Intent(getApplicationContext(), ContactDorteRelActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.open_next, R.anim.close_main);
            }
        });
        mDrawerList.findViewById(R.id.drawer_logon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EspressoButtonClicked(view);
                Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.open_next, R.anim.close_main);
            }
        });
        // Logging off only overwrites the stored user serial and session ID with DEMO; it stays on
        // this screen and leaves the drawer as it is.
        mDrawerList.findViewById(R.id.drawer_logoff).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EspressoButtonClicked(view);
                PrefUtils.setPrefUserSerial(getBaseContext(), DEMO);
                PrefUtils.setPrefSessionID(getBaseContext(), DEMO);
            }
        });
        ((ImageView) mDrawerList.findViewById(R.id.drawer_settings_icon)).setImageDrawable(new IconDrawable(this, Iconify.IconValue.fa_github)
                .colorRes(R.color.secondary)
                .actionBarSize());
        fabButton = (Button) findViewById(R.id.fab_button);
        final View parent = (View) fabButton.getParent();// enlarge the hit area of the button through its parent
        // post defers the work until after the parent's layout pass, when getHitRect returns the
        // button's laid-out bounds rather than an empty rectangle.
        parent.post(new Runnable() {
            public void run() {
                Rect r = new Rect();
                fabButton.getHitRect(r);
                // Example: a hit rect from top 100 to bottom 156 px becomes 75 to 181, so touches
                // up to 25 px above or below the button reach it through the parent's
                // TouchDelegate; left and right stay unchanged.
                r.top -= 25; // increase top hit area
                r.bottom += 25; // increase bottom hit area
                parent.setTouchDelegate(new TouchDelegate(r, fabButton));
            }
        });
        fabButton.setOnClickListener(fabClickListener);
        fab_home = findViewById(R.id.fab_home);
        fab_home.setOnClickListener(fabHomeClickListener);
        Utils.configureFab(fab_home);


    }

    @Override
    protected void onPause() {
        // Unregistering before super.onPause means events posted while paused are not delivered
        // here; sticky ones are handed over again by registerSticky in onResume.
        EventBus.getDefault().unregister(this);
        super.onPause();
        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_onpause));
        }

    }

    @Override
    protected void onDestroy() {
        // Dismisses a spinner still showing when the activity is destroyed, since a dialog left
        // attached to a finished activity leaks its window.
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().post(new FabricLogEvent("photo" + TAG));
        // retrieve bug issues preference
        pref_bug_issue = PrefUtils.getPrefBugIssue(getBaseContext());
        if (pref_bug_issue) {
            EspressoResume();
        }
        // Stores this screen's simple class name as the last activity in preferences.
        PrefUtils.setPrefLastActivity(getBaseContext(), MyTripHistoryActivity.class.getSimpleName());
        try {
            // registerSticky also delivers at once the latest sticky event of each type this
            // activity handles; the catch keeps a failed registration, such as registering twice,
            // from crashing the resume.
            EventBus.getDefault().registerSticky(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        myLevel = 1;
        // Runs on every resume, so coming back from any screen reloads the trips and shows the
        // spinner again.
        requestTripmapQueryResponse("1");
    }

    // ----------------------------------------------------------------------
    // Post message to query server
    // ----------------------------------------------------------------------

    private void requestTripmapQueryResponse(String level) {
        // Shown first; it stays up until one of the two onEventMainThread handlers dismisses it.
        progress.show();
        ApiTripmapQueryResponse aTripMap = new ApiTripmapQueryResponse();
        TripmapPostData tripmapPostData = new TripmapPostData();
        // Only the last stored longitude, latitude and the level string are filled; every other
        // field is an empty string.
        tripmapPostData.addTripmapPostData(
                PrefUtils.getPrefLastLon(getBaseContext()),
                PrefUtils.getPrefLastLat(getBaseContext()),
                "",
                "",
                level,
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "");
        // Posted sticky before the API call, so a subscriber that registers later still receives
        // this request data.
        EventBus.getDefault().postSticky(tripmapPostData);
        // The session ID comes from preferences, so after log-off it is DEMO.
        aTripMap.apiTripmapResponse(PrefUtils.getprefSessionID(getBaseContext()));
    }

    // ----------------------------------------------------------------------
    // ALERT
    // ----------------------------------------------------------------------
    public void alert(String toastmsg) {
        // Logs the text as an Espresso isToastMessageDisplayed check before showing it for
        // Toast.LENGTH_LONG.
        EspressoAlert(toastmsg);
        Toast.makeText(getApplicationContext(), toastmsg, Toast.LENGTH_LONG).show();
    }
    // ----------------------------------------------------------------------
    // trips query finished
    // ----------------------------------------------------------------------

    public void onEventMainThread(ApiTripmapQueryResponseDone event) {
        // Any finished trip query closes the spinner; the response itself is not read here.
        progress.dismiss();
    }
    // ----------------------------------------------------------------------
    // Event bus
    // ----------------------------------------------------------------------

    public void onEventMainThread(VolleyReturnEvent event) {
        // Wrapped so that an exception from dismiss is only printed and the message check below
        // still runs.
        try {
            progress.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only a message containing the internet-unavailable text is shown and closes the screen;
        // any other Volley result just closes the spinner.
        if (event.message.contains(getString(R.string.str_internet_connection_unavailable))) {
            alert(event.message);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        EspressoBack();
        // super.onBackPressed finishes the activity, and overridePendingTransition, called right
        // after, sets the exit animation for that finish.
        super.onBackPressed();
        overridePendingTransition(R.anim.open_main, R.anim.close_next);
    }

    /**
     * Logs two lines, opening the drawer and then clicking the view, so a replay reaches items
     * that sit inside the drawer.
     */
    private void EspressoDrawerButtonClicked(View v) {
        // Espresso drawer
        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso:  onView(withId(R.id.drawer)).perform(actionOpenDrawer());");
        }
        if (pref_bug_issue) {
            // getResourceName returns a name such as com.dorterel.otto:id/drawer_home; stripping
            // the package and type prefix leaves drawer_home to follow R.id.
            String IdAsString = v.getResources().getResourceName(v.getId()).replace("com.dorterel.otto:id/", "");
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(withId(R.id." + IdAsString + ")).perform(click());");
        }
    }

    private void EspressoButtonClicked(View v) {
        if (pref_bug_issue) {
            String IdAsString = v.getResources().getResourceName(v.getId()).replace("com.dorterel.otto:id/", "");
            // The matcher also requires a content description equal to TAG, narrowing the click to
            // the view on this screen with that id.
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(allOf(withContentDescription(\"" + TAG + "\"),withId(R.id." + IdAsString + "))).perform(click());");
        }
    }

    private void EspressoEditText(EditText _edittext) {
        if (pref_bug_issue) {
            String IdAsString = _edittext.getResources().getResourceName(_edittext.getId()).replace("com.dorterel.otto:id/", "");
            // The field's current text goes into the typeText call, so a replay types what the
            // user had entered.
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(withId(R.id." + IdAsString + ")).perform(typeText(\"" + _edittext.getText().toString() + "\"));");
        }
    }

    private void EspressoBack() {
        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: pressBack();");
        }
        if (pref_bug_issue) {
            // A one-second sleep is logged after pressBack, so a replay pauses after going back.
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: SystemClock.sleep(TimeUnit.SECONDS.toMillis(1));");
        }
    }

    private void EspressoResume() {
        if (pref_bug_issue) {
            // Writes an Espresso comment line marking that this screen resumed.
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: // onResume " + TAG);
        }
    }

    private void EspressoAlert(String toastmsg) {
        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: isToastMessageDisplayed(\"" + toastmsg + "\");");
        }
    }
}
