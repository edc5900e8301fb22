/*
 * Shows the conversations screen: a toolbar with a navigation drawer, a floating button that
 * clears the stored trips and opens the feedback summary, and a home button back to the main
 * screen. onCreate builds the views and wires each click handler. onResume re-reads the bug-issue
 * preference, records this screen as the last activity, registers with EventBus and requests the
 * trips query, and onPause unregisters again. The completion event only dismisses the progress
 * dialog if it is showing. When the bug-issue preference is on, lifecycle steps and clicks are
 * written to the Crashlytics log as Espresso statements that could replay the session.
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
import com.dorterel.otto.modelinterfaces.ApiPartnerQueryResponse_GetMyTrips;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.Utils;
import com.dorterel.otto.util.eventbus.ApiPartnerQueryRespDone_GetMyTrips;
import com.dorterel.otto.zmainapp.MainActivity;
import com.dorterel.otto.zmainapp.MyActionBarActivity;
import com.flurry.android.FlurryAgent;
import com.joanzapata.android.iconify.IconDrawable;
import com.joanzapata.android.iconify.Iconify;

import de.greenrobot.event.EventBus;

public class ConversationsActivity extends MyActionBarActivity
{

    private static final String PREF_BUG_ISSUE = "PREF_BUG_ISSUE";
    private static final String TAG = ConversationsActivity.class.getSimpleName();
    Activity activity;
    private ProgressDialog progress;
    private Toolbar toolbar;
    private LinearLayout mDrawerList;
    private ActionBarDrawerToggle actionBarDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private Button fabButton;
    private Boolean partnerQueried = false;
    private Integer partnerCount = 0;
    /**
     * Cached bug-issue preference; every Crashlytics and Espresso log call in this class is gated
     * on it, and it is read in onCreate and again in onResume.
     */
    private boolean pref_bug_issue;
    private View fab_home;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Records a Flurry event named after this class, "ConversationsActivity".
        FlurryAgent.logEvent(TAG);

        // Read before the setContentView log below so that log can be gated on it.
        pref_bug_issue = PrefUtils.getPrefBugIssue(getBaseContext());

//custom for this class
        partnerQueried = false;
        partnerCount = 0;
        // Overwrites the stored URL preference each time this screen is created.
        PrefUtils.setPrefFacebookURL(getBaseContext(), "");


        if (pref_bug_issue)
            Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_oncreate_setcontentview));
        setContentView(R.layout.activity_conversations);


        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Conversations");

        // Spinner dialog built here; onEventMainThread dismisses it if it is showing when the
        // trips query reports back.
        progress = new ProgressDialog(this);
        progress.setMessage("Loading your selected Contact");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);


        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer);
        // The toggle drives the toolbar's drawer icon; syncState matches the icon to the drawer's
        // current open or closed state, and registering it as the listener keeps the icon in step
        // as the drawer slides.
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        actionBarDrawerToggle.syncState();
        mDrawerLayout.setDrawerListener(actionBarDrawerToggle);
        mDrawerList = (LinearLayout) findViewById(R.id.drawerList);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        // Each drawer entry logs an Espresso click when enabled, then acts. CLEAR_TOP returns to
        // an existing MainActivity in the task by finishing the activities above it instead of
        // stacking a new copy.
        mDrawerList.findViewById(R.id.drawer_home).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                EspressoButtonClicked(v);
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });

        mDrawerList.findViewById(R.id.drawer_exit).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                EspressoButtonClicked(v);
                // Finishes only this activity; other activities on the back stack remain.
                finish();
            }
        });


        mDrawerList.findViewById(R.id.drawer_settings).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                EspressoButtonClicked(v);
                Intent i = new Intent(getApplicationContext(), SettingsActivity.class);
                startActivity(i);
            }
        });

        mDrawerList.findViewById(R.id.drawer_mail).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                EspressoButtonClicked(v);
                Intent i = new Intent(getApplicationContext(), ContactDorteRelActivity.class);
                startActivity(i);
            }
        });

        mDrawerList.findViewById(R.id.drawer_logon).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                EspressoButtonClicked(v);
                Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(i);
            }
        });

        mDrawerList.findViewById(R.id.drawer_logoff).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                EspressoButtonClicked(v);
                // Writes the value "demo" into both the user serial and session ID preferences and
                // stays on this screen.
                PrefUtils.setPrefUserSerial(getBaseContext(), "demo");
                PrefUtils.setPrefSessionID(getBaseContext(), "demo");
            }
        });


        ImageView image = (ImageView) mDrawerList.findViewById(R.id.drawer_settings_icon);
        // The icon is drawn from the Iconify font, tinted with the secondary colour at action-bar
        // size.
        image.setImageDrawable(new IconDrawable(this, Iconify.IconValue.fa_github)
                .colorRes(R.color.secondary)
                .actionBarSize());
        fabButton = (Button) findViewById(R.id.fab_button);
        final View parent = (View) fabButton.getParent();
        // enlarge the fab's touch area vertically
        parent.post(new Runnable()
        {
            public void run()
            {
                Rect r = new Rect();
                fabButton.getHitRect(r);
                r.top -= 25;
                r.bottom += 25;
                parent.setTouchDelegate(new TouchDelegate(r, fabButton));
            }
        });

        this.fabButton.setOnClickListener(fabClickListener);

        fab_home = findViewById(R.id.fab_home);
        fab_home.setOnClickListener(fabHomeClickListener);

        Utils.configureFab(fab_home);

    }

    /**
     * Same destination as the drawer's home entry plus a custom transition;
     * overridePendingTransition has to come directly after startActivity to apply to that launch.
     */
    View.OnClickListener fabHomeClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            EspressoButtonClicked(view);
            Intent i = new Intent(getApplicationContext(), MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);

            overridePendingTransition(R.anim.open_next1, R.anim.close_main);

        }
    };


    @Override
    protected void onResume()
    {
        super.onResume();
        // Posts an analytics event whose name prefixes "photo" to the tag, giving
        // "photoConversationsActivity".
        EventBus.getDefault().post(new FabricLogEvent("photo"+TAG));

        // Re-read so a change made in settings while this screen was paused takes effect on
        // return.
        pref_bug_issue = PrefUtils.getPrefBugIssue(getBaseContext());
        if (pref_bug_issue)
            EspressoResume();


        // Stores the simple class name as the last visited activity.
        PrefUtils.setPrefLastActivity(getBaseContext(), ConversationsActivity.class.getSimpleName());

        // registerSticky also delivers at once the most recent sticky event of each subscribed
        // type; any exception from registration is printed and ignored so the query below still
        // runs.
        try
        {
            EventBus.getDefault().registerSticky(this);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        // Requested after registration so a completion event posted when the query finishes
        // reaches onEventMainThread; every resume starts a new request.
        requestPartnerQueryResponse();
    }

    @Override
    protected void onPause()
    {
        // Pairs with the registration in onResume, so no events reach a paused activity.
        EventBus.getDefault().unregister(this);
        super.onPause();
        if (pref_bug_issue)
            Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_onpause));
    }

    /**
     * Starts the trips query with the stored session ID; nothing is returned here.
     */
    private void requestPartnerQueryResponse()
    {
        ApiPartnerQueryResponse_GetMyTrips user = new ApiPartnerQueryResponse_GetMyTrips();
        user.apiPartnerResponse(PrefUtils.getprefSessionID(getBaseContext()), "");
    }

    /**
     * EventBus calls this on the main thread for each ApiPartnerQueryRespDone_GetMyTrips event,
     * which dismissing a dialog requires. The isShowing check makes repeated events harmless.
     */
    public void onEventMainThread(ApiPartnerQueryRespDone_GetMyTrips event)
    {
        if ((progress != null) && progress.isShowing())
        {
            progress.dismiss();
        }
    }


    @Override
    public void onBackPressed()
    {
        // Logged before super, since super.onBackPressed may finish the activity.
        EspressoBack();
        super.onBackPressed();
    }

    /**
     * Logs the text as an Espresso toast check, then shows it for the long duration using the
     * application context.
     */
    public void alert(String toastmsg)
    {
        EspressoAlert(toastmsg);
        Toast.makeText(getApplicationContext(), toastmsg, Toast.LENGTH_LONG).show();
    }

    /**
     * Each Espresso helper writes the Espresso statement that would replay the user's action into
     * the Crashlytics log, and only when pref_bug_issue is set. getResourceName throws if the view
     * has no id. Stripping the prefix turns "com.dorterel.otto:id/fab_home" into "fab_home".
     */
    private void EspressoDrawerButtonClicked(View v)
    {
        if (pref_bug_issue)
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso:  onView(withId(R.id.drawer)).perform(actionOpenDrawer());");

        if (pref_bug_issue)
        {
            String IdAsString = v.getResources().getResourceName(v.getId()).replace("com.dorterel.otto:id/", "");
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(withId(R.id." + IdAsString + ")).perform(click());");
        }
    }


    /**
     * Example for the home fab: logs
     * onView(allOf(withContentDescription("ConversationsActivity"),withId(R.id.fab_home))).perform(click()).
     * In a test that statement matches only a view whose content description equals the tag.
     */
    private void EspressoButtonClicked(View v)
    {
        if (pref_bug_issue)
        {
            String IdAsString = v.getResources().getResourceName(v.getId()).replace("com.dorterel.otto:id/", "");
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(allOf(withContentDescription(\"" + TAG + "\"),withId(R.id." + IdAsString + "))).perform(click());");
        }
    }

    /**
     * Puts the field's current text into a typeText step, so the logged statement re-enters
     * whatever was typed.
     */
    private void EspressoEditText(EditText editText)
    {
        if (pref_bug_issue)
        {
            String IdAsString = editText.getResources().getResourceName(editText.getId()).replace("com.dorterel.otto:id/", "");
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(withId(R.id." + IdAsString + ")).perform(typeText(\"" + editText.getText().toString() + "\"));");
        }
    }

    /**
     * A back press yields two statements: pressBack and a one-second sleep that gives the previous
     * screen time to settle during replay.
     */
    private void EspressoBack()
    {
        if (pref_bug_issue)
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: pressBack();");
        if (pref_bug_issue)
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: SystemClock.sleep(TimeUnit.SECONDS.toMillis(1));");

    }

    /**
     * Writes a comment line such as "// onResume ConversationsActivity" marking where the screen
     * came back in the replay script.
     */
    private void EspressoResume()
    {
        if (pref_bug_issue)
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: // onResume " + TAG);

    }
    private void EspressoAlert(String toastmsg)
    {
        if (pref_bug_issue)
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: isToastMessageDisplayed(\"" + toastmsg + "\");");
    }

    /**
     * Deletes every row under the trips content URI, since a null selection matches all rows, then
     * opens the feedback summary; ContentResolver.delete returns only after the deletion, so the
     * launch follows it.
     */
    View.OnClickListener fabClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            EspressoButtonClicked(view);
            ContentResolver contentResolver = getBaseContext().getContentResolver();
            contentResolver.delete(HONKDBProvider.CONTENT_URI_MYTRIPS, null, null);
            Intent i1 = new Intent(getApplicationContext(), FeedbackSummaryActivity.class);
            startActivity(i1);
        }
    };

}
