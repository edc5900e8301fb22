/*
 * Runs step 3 of the sign-up flow: a screen with a toolbar, a navigation drawer, two floating
 * action buttons and a Proceed button that saves the registration step and opens
 * SignupFacebookActivity. An ApiTermsOfServiceQueryResponseDone event from EventBus fills the body
 * text and dismisses the loading spinner. When the bug-issue preference is on, lifecycle callbacks
 * and user actions are written to Crashlytics as lines of Espresso test code, so a session can be
 * read back as a UI test script. That flag is read in onCreate and again in onResume, and each
 * Espresso helper checks it before logging.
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
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.Utils;
import com.dorterel.otto.util.eventbus.ApiTermsOfServiceQueryResponseDone;
import com.dorterel.otto.zmainapp.MainActivity;
import com.dorterel.otto.zmainapp.MyActionBarActivity;
import com.flurry.android.FlurryAgent;
import com.joanzapata.android.iconify.IconDrawable;
import com.joanzapata.android.iconify.Iconify;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

public class VerificationConfirmActivity extends MyActionBarActivity {


    /**
     * YES is compared against the registration-complete preference, and DEMO is written as the
     * user serial and session ID on log-off.
     */
    public static final String YES = "Yes";
    public static final String DEMO = "demo";
    private static final String TAG = VerificationConfirmActivity.class.getSimpleName();
    private static final int CONTENT_VIEW_ID = 10101010;
    private static final String PREF_BUG_ISSUE = "PREF_BUG_ISSUE";
    private static final String SEND_MAIL_TO = "SEND_MAIL_TO";
    private static final String URL_WEBVIEW = "URL_WEBVIEW";
    private Toolbar toolbar;
    private ActionBarDrawerToggle actionBarDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private LinearLayout mDrawerList;
    private String web_url = "";
    /**
     * Gates all Crashlytics logging here; it is re-read in onResume, so a change made in Settings
     * applies when the user returns.
     */
    private boolean pref_bug_issue;

    private TextView tv_highline_body;
    Button btn_proceed;

    private RelativeLayout layout;
    private int scrollPos = 0;

    private Timer clickTimer = null;
    private TimerTask clickSchedule;
    private Timer faceTimer = null;
    private TimerTask faceAnimationSchedule;
    private Timer scrollTimer = null;
    private TimerTask scrollerSchedule;
    private int verticalScrollMax;
    private View fabButton;
    private View fab_home;
    private boolean confirmed = false;
    Activity activity;
    ProgressDialog progress;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FlurryAgent.logEvent(TAG);
        // Read before anything else so the logging below already honours the current setting.
        pref_bug_issue = PrefUtils.getPrefBugIssue(getBaseContext());
        activity = activity;

        // Logs the name of the method at index 2 of the current stack trace under the runtime
        // class's simple name, so a subclass would log its own name.
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        StackTraceElement e = stackTraceElements[2];
        String methodName = e.getMethodName();
        String cn = getClass().getSimpleName();
        Log.d(cn, "-- --" + methodName);

        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_oncreate_setcontentview));
        }
        // The layout must be set before any findViewById call below, or those lookups return null.
        setContentView(R.layout.activity_verification_confirm);


        // A spinner dialog with no fixed progress; onEventMainThread dismisses it when the terms
        // response arrives.
        progress = new ProgressDialog(this);
        progress.setMessage(getString(R.string.str_loading));
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);


        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // setSupportActionBar must come first so getSupportActionBar returns this toolbar, and
        // toolbar must be set before CreateDrawerList passes it to the drawer toggle.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Sign Up (3/4)");

        tv_highline_body = (TextView) findViewById(R.id.tv_highline_body);
        btn_proceed = (Button) findViewById(R.id.btn_submit);
        // Proceed logs the click and saves the step counter before starting the next screen; this
        // activity is not finished, so Back returns here.
        btn_proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoButtonClicked(v);

                Intent i = new Intent(getApplicationContext(), SignupFacebookActivity.class);
                setRegistration();
                startActivity(i);
            }
        });

        // Must run before the icon lookup below, because mDrawerList is assigned inside
        // CreateDrawerList.
        CreateDrawerList();


        ImageView imageView = (ImageView) mDrawerList.findViewById(R.id.drawer_settings_icon);
        imageView.setImageDrawable(new IconDrawable(this, Iconify.IconValue.fa_github)
                .colorRes(R.color.secondary)
                .actionBarSize());


        fabButton = findViewById(R.id.fab_button);
        final View parent = (View) fabButton.getParent();
        // enlarge the fab's touch area vertically once it has been laid out
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect rect = new Rect();
                fabButton.getHitRect(rect);
                // Grows the hit area by 25 pixels (not dp) above and below, leaving the width
                // unchanged; for example, a rect spanning 100..156 becomes 75..181.
                rect.top -= 25;
                rect.bottom += 25;

                // A view holds one TouchDelegate, so this replaces any earlier delegate on the
                // parent.
                parent.setTouchDelegate(new TouchDelegate(rect, fabButton));
            }
        });

        fabButton.setOnClickListener(fabClickListener);
        Utils.configureFab(fabButton);


        layout = (RelativeLayout) findViewById(R.id.relativecontainer);


        ScrollView scrollViewFirst = (ScrollView) findViewById(R.id.scrollview);
        ScrollView scrollViewSecond = (ScrollView) findViewById(R.id.scrollview);
        layout = (RelativeLayout) findViewById(R.id.second_relative);
        fab_home = findViewById(R.id.fab_home);
        fab_home.setOnClickListener(fabHomeClickListener);
        Utils.configureFab(fab_home);

    }

    /**
     * Connects the drawer toggle to the toolbar and attaches a click handler to each drawer entry;
     * it relies on toolbar already being set by onCreate.
     */
    private void CreateDrawerList() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer);
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        // Aligns the toolbar's drawer icon with the drawer's current open or closed state.
        actionBarDrawerToggle.syncState();
        mDrawerLayout.setDrawerListener(actionBarDrawerToggle);

        mDrawerList = (LinearLayout) findViewById(R.id.drawerList);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        // The home card is hidden on this screen.
        View v = mDrawerList.findViewById(R.id.card_drawer_home);
        v.setVisibility(View.GONE);
        mDrawerList.findViewById(R.id.drawer_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);

                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                // With CLEAR_TOP, if MainActivity is already in the task, the activities above it,
                // including this one, are closed instead of a new copy being stacked.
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

                // Log-off overwrites the serial and session ID with DEMO rather than clearing
                // them, and the user stays on this screen.
                PrefUtils.setPrefUserSerial(getBaseContext(), DEMO);
                PrefUtils.setPrefSessionID(getBaseContext(), DEMO);
            }
        });


        mDrawerList.findViewById(R.id.drawer_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);

                // Closes only this activity; the rest of the back stack remains.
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
     * Does what the drawer's home entry does, plus a custom transition; overridePendingTransition
     * takes effect because it is called right after startActivity.
     */
    View.OnClickListener fabHomeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View clickedFab) {
            EspressoButtonClicked(clickedFab);

            Intent i = new Intent(getApplicationContext(), MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);

            overridePendingTransition(R.anim.open_next1, R.anim.close_main);
        }
    };


    /**
     * If the stored counter cannot be parsed (including null), the default of 3 is used. The step
     * is written only when registration is not marked YES and the counter is at most 3, so a later
     * step is not moved back: "2" becomes "3", "4" stays "4", and "abc" is written as "3".
     */
    private void setRegistration() {
        Integer currentRegistration = 3;
        try {
            currentRegistration = Integer.parseInt(PrefUtils.getPrefRegistrationCtr(getBaseContext()));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

       // if registration isn't complete, then save your registration step, so can be continued from if user leaves process
        if(!PrefUtils.getPrefRegistrationComplete(getBaseContext()).equals(YES)){
           if(currentRegistration <=3){
               PrefUtils.setPrefRegistrationCtr(getBaseContext(),"3");
           }
        }

    }
    /**
     * The regular fab only logs its click.
     */
    View.OnClickListener fabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View clickedFab) {
            EspressoButtonClicked(clickedFab);

        }
    };


    /**
     * The Espresso toast check is logged before the toast is shown, using the long duration.
     */
    public void alert(final String toastmsg) {
        EspressoAlert(toastmsg);
        Toast.makeText(getApplicationContext(), toastmsg, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Posts a FabricLogEvent whose name is "photo" followed by TAG, for whatever subscriber
        // handles it.
        EventBus.getDefault().post(new FabricLogEvent("photo" + TAG));
        pref_bug_issue = PrefUtils.getPrefBugIssue(getBaseContext());

        if (pref_bug_issue) {
            EspressoResume();
        }


        // Stores this screen's simple class name as the last activity visited.
        PrefUtils.setPrefLastActivity(getBaseContext(),VerificationConfirmActivity.class.getSimpleName());



    }

    @Override
    protected void onPause() {
        // Removes this activity from the default EventBus subscribers, so events are not delivered
        // to it while it is paused.
        EventBus.getDefault().unregister(this);
        super.onPause();

        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_onpause));
        }
    }

    /**
     * Under EventBus's onEventMainThread naming, this runs on the UI thread, so it can dismiss the
     * dialog and set the text directly.
     */
    public void onEventMainThread(ApiTermsOfServiceQueryResponseDone event) {
        progress.dismiss();

        tv_highline_body.setText(event.message);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_ondestroy));
        }

    }


    @Override
    public void onBackPressed() {

        // Logged before super, which may finish the activity.
        EspressoBack();
        super.onBackPressed();
    }


    /**
     * Logs two steps, opening the drawer and clicking the entry; the id name is the resource name
     * with the package prefix stripped, so "com.dorterel.otto:id/drawer_logon" becomes
     * "drawer_logon".
     */
    private void EspressoDrawerButtonClicked(final View v) {

        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso:  onView(withId(R.id.drawer)).perform(actionOpenDrawer());");
        }


        if (pref_bug_issue) {
            String IdAsString = v.getResources().getResourceName(v.getId()).replace("com.dorterel.otto:id/", "");
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(withId(R.id." + IdAsString + ")).perform(scrollTo(), click());");
        }
    }

    /**
     * The logged matcher combines a content description equal to TAG with the view id.
     */
    private void EspressoButtonClicked(final View v) {

        if (pref_bug_issue) {
            String IdAsString = v.getResources().getResourceName(v.getId()).replace("com.dorterel.otto:id/", "");
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(allOf(withContentDescription(\"" + TAG + "\"),withId(R.id." + IdAsString + "))).perform(scrollTo(), click());");
        }

    }


    /**
     * Logs a typeText step containing the field's current text exactly as entered.
     */
    private void EspressoEditText(final EditText _edittext) {
        if (pref_bug_issue) {
            String IdAsString = _edittext.getResources().getResourceName(_edittext.getId()).replace("com.dorterel.otto:id/", "");
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(withId(R.id." + IdAsString + ")).perform(typeText(\"" + _edittext.getText().toString() + "\"));");
        }
    }

    /**
     * Logs a back press followed by a one-second sleep, giving the replayed test time for the
     * previous screen to appear.
     */
    private void EspressoBack() {

        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: pressBack();");
        }

        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: SystemClock.sleep(TimeUnit.SECONDS.toMillis(1));");
        }

    }

    /**
     * Marks in the log where this screen resumed.
     */
    private void EspressoResume() {

        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: // onResume " + TAG);
        }
    }

    /**
     * Logs a check that the given toast text is displayed.
     */
    private void EspressoAlert(final String toastmsg) {

        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: isToastMessageDisplayed(\"" + toastmsg + "\");");
        }


    }

    /**
     * Logs a click on the dialog button with the given text, followed by a one-second sleep.
     */
    private void EspressoAlertDialogButtonClicked(final String _buttonName) {

        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso:  onView(withText(\"" + _buttonName + "\")).inRoot(isDialog()).perform(click()); SystemClock.sleep(TimeUnit.SECONDS.toMillis(1));");
        }


    }

}
