/*
 * Shows an About text or, when PrefIsHow2Use is false, a Privacy screen whose body text comes back
 * from ApiPrivacyQueryResponse_GetPrivacy. It reuses the signup privacy layout. onCreate fills the
 * texts and wires the drawer and the FAB. In privacy mode, onResume shows the progress dialog and
 * sends the request, and onEventMainThread fills the body and dismisses the dialog when the reply
 * event arrives. While the bug-issue preference is on, lifecycle steps and clicks are written to
 * the Crashlytics log as Espresso test statements. Auto-scrolling moves the scroll view from a
 * Timer through the UI thread, wrapping at verticalScrollMax.
 */
package com.dorterel.otto.ui;

import android.app.Activity;
import android.app.ProgressDialog;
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.dorterel.otto.R;
import com.dorterel.otto.SettingsActivity;
import com.dorterel.otto.eventbus.FabricLogEvent;
import com.dorterel.otto.modelinterfaces.ApiPrivacyQueryResponse_GetPrivacy;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.Utils;
import com.dorterel.otto.util.eventbus.ApiPrivacyQueryRespDone_GetPrivacy;
import com.dorterel.otto.zmainapp.MainActivity;
import com.dorterel.otto.zmainapp.MyActionBarActivity;
import com.flurry.android.FlurryAgent;
import com.joanzapata.android.iconify.IconDrawable;
import com.joanzapata.android.iconify.Iconify;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

/**
 * About screen built on the signup privacy layout: its header and body text are replaced, and the
 * proceed text, proceed button and confirm checkbox are hidden so only the text, drawer and FAB
 * remain usable. When PrefIsHow2Use is false it shows the privacy text from the server instead.
 */
public class GeneralInfoHowToUseActivity extends MyActionBarActivity {

    private static final String TAG = GeneralInfoHowToUseActivity.class.getSimpleName();
    private static final int CONTENT_VIEW_ID = 10101010;

    private static final String PREF_BUG_ISSUE = "PREF_BUG_ISSUE";
    private static final String SEND_MAIL_TO = "SEND_MAIL_TO";
    private static final String URL_WEBVIEW = "URL_WEBVIEW";

    /**
     * Read in onCreate and again in onResume, so a change made on another screen takes effect on
     * return; every Crashlytics log call in this class checks it.
     */
    private boolean pref_bug_issue;
    /**
     * Scroll offset at which moveScrollView wraps back to 0; it stays 0 until getScrollMaxAmount
     * runs.
     */
    private int verticalScrollMax;

    private ActionBarDrawerToggle actionBarDrawerToggle;
    private DrawerLayout mDrawerLayout;
    ProgressDialog progress;
    Activity activity;
    private LinearLayout mDrawerList;
    private TextView tv_general_info_header;
    private TextView tv_highline_body;
    private TextView tv_proceed_literal;
    private String web_url = "";
    private int scrollPos = 0;
    /**
     * All six timers and tasks are cancelled and cleared in onDestroy; scrollTimer and
     * scrollerSchedule are the ones startAutoScrolling creates.
     */
    private Timer clickTimer = null;
    private Timer faceTimer = null;
    private Timer scrollTimer = null;
    private View fab_home;
    private Toolbar toolbar;
    private TimerTask clickSchedule;
    private TimerTask scrollerSchedule;
    private TimerTask faceAnimationSchedule;
    private RelativeLayout layout;
    private boolean confirmed = false;
    private View fabButton;
    private CheckBox btn_confirm;
    Button btn_proceed;
    /**
     * Captured once in onCreate; onResume tests this copy, so changing PrefIsHow2Use while the
     * screen exists does not switch its mode.
     */
    private boolean isHow2Use;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlurryAgent.logEvent(TAG);

        pref_bug_issue = PrefUtils.getPrefBugIssue(getBaseContext());
        activity = activity;
        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_oncreate_setcontentview));
        }

        // Must run before every findViewById below, since all ids are looked up in this layout.
        setContentView(R.layout.activity_signup03_privacy);

        // Built for both modes but shown only by onResume in privacy mode; onEventMainThread
        // dismisses it.
        progress = new ProgressDialog(this);
        progress.setMessage("Refreshing How to Use");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("About");

        tv_general_info_header = (TextView) findViewById(R.id.tv_general_info_header);
        tv_general_info_header.setText("About dorteRel");

        tv_highline_body = (TextView) findViewById(R.id.tv_highline_body);
        tv_highline_body.setText(R.string.str_dorterel_inc_the_parent_company);

        tv_proceed_literal = (TextView) findViewById(R.id.tv_proceed_literal);
        // INVISIBLE keeps these views' space in the layout, unlike GONE, so the remaining views do
        // not shift.
        tv_proceed_literal.setVisibility(View.INVISIBLE);

        btn_proceed = (Button) findViewById(R.id.btn_submit);
        btn_proceed.setVisibility(View.INVISIBLE);

        btn_confirm = (CheckBox) findViewById(R.id.btn_confirm);
        btn_confirm.setVisibility(View.INVISIBLE);

        // "How to use" sets PrefIsHow2Use before opening this screen and "Privacy" clears it; the
        // privacy text is then fetched in onResume.
        isHow2Use = PrefUtils.getPrefIsHow2Use(getBaseContext());
        // Privacy mode clears the About body so no stale text shows while the request runs.
        if (!isHow2Use) {
            getSupportActionBar().setTitle("Privacy");
            tv_general_info_header.setText("Privacy");
            tv_highline_body.setText("");
            progress.setMessage(getString(R.string.str_loading));
        }

        // Must run before the icon lookup below, because it assigns mDrawerList.
        CreateDrawerList();

        ImageView drawer_settings_icon = (ImageView) mDrawerList.findViewById(R.id.drawer_settings_icon);
        // Replaces the settings row's icon with an Iconify font icon tinted with the secondary
        // color at action bar size.
        drawer_settings_icon.setImageDrawable(new IconDrawable(this, Iconify.IconValue.fa_github)
                .colorRes(R.color.secondary)
                .actionBarSize());

        fabButton = findViewById(R.id.fab_button);
        final View parent = (View) fabButton.getParent();
        // Enlarge the FAB's touch area vertically
        parent.post(new Runnable() {
            @Override
            public void run() {
                // Posting defers this until after layout, when getHitRect gives the FAB's real
                // bounds in parent coordinates. Adding 25 px above and below turns a rect spanning
                // y 100..156 into 75..181. A parent holds one TouchDelegate, so this replaces any
                // earlier one.
                Rect r = new Rect();
                fabButton.getHitRect(r);
                r.top -= 25;
                r.bottom += 25;
                parent.setTouchDelegate(new TouchDelegate(r, fabButton));
            }
        });

        fabButton.setOnClickListener(fabClickListener);

        Utils.configureFab(fabButton);
        layout = (RelativeLayout) findViewById(R.id.relativecontainer);
        ScrollView sv = (ScrollView) findViewById(R.id.scrollview);
        sv = (ScrollView) findViewById(R.id.scrollview);

        // layout ends up as second_relative, the view whose measured height getScrollMaxAmount
        // uses.
        layout = (RelativeLayout) findViewById(R.id.second_relative);
    }

    /**
     * Logs the click when enabled, then closes this screen, returning to the activity beneath it.
     */
    View.OnClickListener fabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EspressoButtonClicked(v);
            finish();
        }
    };

    /**
     * Connects the drawer toggle to the toolbar and gives each drawer row a click handler; every
     * handler first logs the click through EspressoDrawerButtonClicked.
     */
    private void CreateDrawerList() {

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer);

        actionBarDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.drawer_open,
                R.string.drawer_close);
        // Brings the toggle's icon in line with the drawer's current open or closed state.
        actionBarDrawerToggle.syncState();
        mDrawerLayout.setDrawerListener(actionBarDrawerToggle);
        mDrawerList = (LinearLayout) findViewById(R.id.drawerList);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        mDrawerList.findViewById(R.id.drawer_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                // CLEAR_TOP reuses a MainActivity already in the task and removes the activities
                // above it instead of stacking a new copy.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });

        mDrawerList.findViewById(R.id.drawer_logon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);
                Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(i);
            }
        });
        mDrawerList.findViewById(R.id.drawer_logoff).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);
                // Logging off only overwrites the user serial and session id with "demo"; this
                // screen stays open.
                PrefUtils.setPrefUserSerial(getBaseContext(), "demo");
                PrefUtils.setPrefSessionID(getBaseContext(), "demo");
            }
        });
        mDrawerList.findViewById(R.id.drawer_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);
                finish();
            }
        });
        mDrawerList.findViewById(R.id.drawer_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);
                Intent i = new Intent(getApplicationContext(), SettingsActivity.class);
                startActivity(i);
            }
        });
        mDrawerList.findViewById(R.id.drawer_mail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);
                Intent i = new Intent(getApplicationContext(), ContactDorteRelActivity.class);
                startActivity(i);
            }
        });
    }

    /**
     * Raises the registration counter preference to "4" unless registration is complete or the
     * counter is already past 4. Examples: stored "2" becomes "4", stored "7" is left alone, and
     * an unparsable value keeps the default 4, so "4" is written.
     */
    private void setRegistration() {
        Integer currentRegistration = 4;
        try {
            currentRegistration = Integer.parseInt(PrefUtils.getPrefRegistrationCtr(getBaseContext()));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (PrefUtils.getPrefRegistrationComplete(getBaseContext()).equals("Yes")) {
            // Registration already complete; nothing to update
        } else if (currentRegistration > 4) {
            // Already past this step; nothing to update
        } else {
            PrefUtils.setPrefRegistrationCtr(getBaseContext(), "4");
        }
    }

    /**
     * Logs the message as a toast assertion when enabled, then shows it as a long toast.
     */
    public void alert(String toastmsg) {

        EspressoAlert(toastmsg);
        Toast.makeText(getApplicationContext(), toastmsg
                , Toast.LENGTH_LONG).show();

    }

    /**
     * Sets verticalScrollMax to three times the layout's measured height less 500. For example,
     * 1500 px gives (1500 - 500) * 3 = 3000. Before measurement the height is 0 and the result is
     * -1500.
     */
    public void getScrollMaxAmount() {
        int actualWidth = (layout.getMeasuredHeight() - 500);
        int calculatedWidth = actualWidth * 3;
        verticalScrollMax = calculatedWidth;
    }

    /**
     * The null check keeps repeated calls from starting a second timer; stopAutoScrolling nulls
     * the field so a later call starts a fresh Timer, because a cancelled Timer cannot schedule
     * again.
     */
    public void startAutoScrolling() {
        if (scrollTimer == null) {

            scrollTimer = new Timer();
            final Runnable Timer_Tick = new Runnable() {
                public void run() {
                    moveScrollView();
                }
            };

            if (scrollerSchedule != null) {
                scrollerSchedule.cancel();
                scrollerSchedule = null;
            }

            // TimerTask runs on the Timer's background thread, and views may only be touched on
            // the UI thread, so each tick hands moveScrollView to runOnUiThread.
            scrollerSchedule = new TimerTask() {
                public void run() {
                    runOnUiThread(Timer_Tick);
                }
            };

            // First tick after 30 ms, then every 30 ms, about 33 ticks and so about 33 px per
            // second.
            scrollTimer.schedule(scrollerSchedule, 30, 30);
        }
    }

    /**
     * Advances the scroll view by one pixel from its current offset. User scrolling therefore
     * changes where the next step starts.
     */
    public void moveScrollView() {

        ScrollView scrollview = ((ScrollView) findViewById(R.id.scrollview));

        double scrollamount = scrollview.getScrollY() + 1.0;
        scrollPos = (int) scrollamount;

        // At or past the limit the view jumps back to the top. Because verticalScrollMax stays 0
        // until getScrollMaxAmount runs, every tick before then lands at 0.
        if (scrollPos >= verticalScrollMax) {
            scrollPos = 0;
        }

        scrollview.scrollTo(0, scrollPos);  // this is X and Y coordinates

    }

    /**
     * Cancelling the Timer also drops its scheduled tasks.
     */
    public void stopAutoScrolling() {

        if (scrollTimer != null) {
            scrollTimer.cancel();
            scrollTimer = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Posts a Fabric log event named by this class on every resume.
        EventBus.getDefault().post(new FabricLogEvent("photo" + TAG));
        pref_bug_issue = PrefUtils.getPrefBugIssue(getBaseContext());
        if (pref_bug_issue) {
            EspressoResume();
        }
        // Records this screen as the last activity shown.
        PrefUtils.setPrefLastActivity(getBaseContext(), GeneralInfoHowToUseActivity.class.getSimpleName());
        // The request repeats on every resume in privacy mode, so the body text is refreshed each
        // time the screen returns.
        if (!isHow2Use) {
            progress.show();
            new ApiPrivacyQueryResponse_GetPrivacy().apiTermsOfServiceQueryResponse(PrefUtils.getprefSessionID(getBaseContext()));
        }
    }

    /**
     * By greenrobot EventBus naming this runs on the main thread when a privacy reply event is
     * posted to a registered subscriber. It may safely touch the progress dialog and the TextView.
     */
    public void onEventMainThread(ApiPrivacyQueryRespDone_GetPrivacy event) {
        progress.dismiss();
        tv_highline_body.setText(event.message);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_onpause));
        }
    }

    @Override
    public void onDestroy() {

        // Tasks are cancelled before their timers, and all fields are nulled so nothing keeps a
        // stopped Timer reachable after the activity ends.
        clearTimerTaks(clickSchedule);
        clearTimerTaks(scrollerSchedule);
        clearTimerTaks(faceAnimationSchedule);
        clearTimers(scrollTimer);
        clearTimers(clickTimer);
        clearTimers(faceTimer);
        clickSchedule = null;
        scrollerSchedule = null;
        faceAnimationSchedule = null;
        scrollTimer = null;
        clickTimer = null;
        faceTimer = null;
        super.onDestroy();
        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_ondestroy));
        }
    }

    /**
     * Null-tolerant, since most of these timers are never created.
     */
    private void clearTimers(Timer timer) {
        if (timer != null) {
            timer.cancel();
        }
    }

    private void clearTimerTaks(TimerTask timerTask) {
        if (timerTask != null) {
            timerTask.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        EspressoBack();
        super.onBackPressed();
    }

    /**
     * Logs two Espresso statements, open the drawer then click the row, so a replay reaches items
     * hidden inside the closed drawer.
     */
    private void EspressoDrawerButtonClicked(View v) {

        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso:  onView(withId(R.id.drawer)).perform(actionOpenDrawer());");
        }
        if (pref_bug_issue) {
            // getResourceName returns "package:id/name". Stripping the app's id prefix leaves the
            // bare name, so a drawer row's resource name ending in ":id/drawer_home" yields
            // drawer_home.
            String IdAsString = v.getResources().getResourceName(v.getId()).replace("com.dorterel.otto:id/", "");
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: " + "onView(withId(R.id." + IdAsString + ")).perform(click());");
        }
    }

    /**
     * Unlike the drawer variant, this matches on both the content description (this class's TAG)
     * and the id, which is needed where the same id exists on more than one screen.
     */
    private void EspressoButtonClicked(View v) {

        if (pref_bug_issue) {
            String IdAsString = v.getResources().getResourceName(v.getId()).replace("com.dorterel.otto:id/", "");
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: " + "onView(allOf(withContentDescription(\"" + TAG + "\"),withId(R.id." + IdAsString + "))).perform(click());");
        }
    }

    /**
     * Logs a typeText step carrying the field's current text.
     */
    private void EspressoEditText(EditText _edittext) {

        if (pref_bug_issue) {
            String IdAsString = _edittext.getResources().getResourceName(_edittext.getId()).replace("com.dorterel.otto:id/", "");
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: " + "onView(withId(R.id." + IdAsString + ")).perform(typeText(\"" + _edittext.getText().toString() + "\"));");
        }
    }

    /**
     * Logs a back press followed by a one-second sleep so a replay waits for the previous screen.
     */
    private void EspressoBack() {

        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: " + "pressBack();");
        }
        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: " + "SystemClock.sleep(TimeUnit.SECONDS.toMillis(1));");
        }
    }

    private void EspressoResume() {

        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: " + "// onResume " + TAG);
        }
    }

    private void EspressoAlert(String toastmsg) {

        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: " + "isToastMessageDisplayed(\"" + toastmsg + "\");");
        }
    }
}
