/*
 * Screen from which the user picks a trip category to search. Each of the three category buttons
 * stores a level code, posts the request parameters as a sticky event and starts a tripmap query
 * while a spinner shows. When the query-done event reaches the main thread, the spinner closes and
 * the app jumps to MapActivity with that level. The activity is subscribed to EventBus only
 * between onResume and onPause, so it handles completion and network events only in the
 * foreground. A floating button flips a stored map/list preference and its label, a second returns
 * home, and a side drawer offers navigation, logoff and exit.
 */
package com.dorterel.otto.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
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
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.dorterel.otto.R;
import com.dorterel.otto.SettingsActivity;
import com.dorterel.otto.eventbus.FabricLogEvent;
import com.dorterel.otto.io.HONKDBProvider;
import com.dorterel.otto.modelinterfaces.ApiTripOwnerQueryResp_GetUsrFromTripmaps;
import com.dorterel.otto.modelinterfaces.ApiTripmapQueryResponse;
import com.dorterel.otto.models.TripmapPostData;
import com.dorterel.otto.services.PollingVicinityService;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.Utils;
import com.dorterel.otto.util.eventbus.ApiTripOwnerQueryRespDone_GetUsrFromTripmap;
import com.dorterel.otto.util.eventbus.ApiTripmapQueryResponseDone;
import com.dorterel.otto.util.eventbus.VolleyReturnEvent;
import com.dorterel.otto.zmainapp.MainActivity;
import com.dorterel.otto.zmainapp.MyActionBarActivity;
import com.flurry.android.FlurryAgent;
import com.joanzapata.android.iconify.IconDrawable;
import com.joanzapata.android.iconify.Iconify;

import de.greenrobot.event.EventBus;

import java.io.File;

public class FindDriversActivity extends MyActionBarActivity {
    /**
     * TAG doubles as the Flurry event name, the Crashlytics log tag and the content description
     * matched in the logged Espresso click steps.
     */
    private static final String TAG = FindDriversActivity.class.getSimpleName();
    public static final String DEMO = "demo";
    /**
     * Subfolder of the app's internal files directory where Kotobaba looks for its marker file;
     * the leading and trailing slashes let it sit directly between the base path and the file
     * name.
     */
    public static final String DOWNLOAD = "/Download/";
    /**
     * LIST and MAP are the two values written to the show-map-or-list preference and shown as the
     * fab label; any stored value other than LIST is treated as MAP.
     */
    public static final String LIST = "list";
    public static final String MAP = "map";
    /**
     * DRIVER and RIDER are compared with the type-to-find preference in onCreate to choose the
     * spinner message and toolbar title.
     */
    public static final String DRIVER = "driver";
    public static final String RIDER = "rider";

    private static final String PREF_BUG_ISSUE = "PREF_BUG_ISSUE";
    /**
     * Read in onCreate and read again in onResume, so a change to the preference takes effect the
     * next time the activity resumes; every Espresso logging method checks it before writing.
     */
    private boolean pref_bug_issue;

    private Toolbar toolbar;
    Activity activity;
    private String activity_mode;
    private Bundle extras;
    private ActionBarDrawerToggle actionBarDrawerToggle;
    private LinearLayout mDrawerList;
    private DrawerLayout mDrawerLayout;
    private Integer myLevel = 0;
    ProgressDialog progress;
    /**
     * Level code of the last category button pressed; NavigateWhichWay stores it again as the
     * level preference and passes it as the "the_level" extra. It stays empty until a button is
     * pressed.
     */
    String currentLevel = "";
    private Button btn_onstreet;
    private Button btn_upcoming;
    private Button btn_commuters;
    private Button btn_privategroup;
    private Button btn_question;
    private TextView tv_fabImageValue;
    private View fabButton;
    private View fab_home;
    /**
     * rows and tripownerct are the expected and received counts of trip-owner responses:
     * QueryTrips resets both and sets rows, and each owner-done event raises tripownerct by one.
     */
    private int rows = 0;
    private int tripownerct = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        FlurryAgent.logEvent(TAG);

        pref_bug_issue = PrefUtils.getPrefBugIssue(getBaseContext());
        activity = this;
        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_oncreate_setcontentview));
        }
        setContentView(R.layout.activity_finddrivers);

        // Every new instance starts in map mode, so the fab label reads "map" until the user
        // toggles it.
        PrefUtils.setPrefShowMapOrList(getBaseContext(), MAP);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar that setSupportActionBar just installed, so
        // these calls must come after it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Kotobaba();

        progress = new ProgressDialog(this);
        // If the preference holds neither DRIVER nor RIDER, the spinner gets no message and the
        // toolbar keeps its default title.
        if (PrefUtils.getPrefTypeToFind(getBaseContext()).equals(DRIVER)) {
            progress.setMessage(getString(R.string.str_loading_driver_s));
            getSupportActionBar().setTitle(R.string.str_view_drivers);
        } else if (PrefUtils.getPrefTypeToFind(getBaseContext()).equals(RIDER)) {
            progress.setMessage("Loading Passengers");
            getSupportActionBar().setTitle(R.string.str_get_a_passenger);
        }
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // An indeterminate spinner fits because the query reports no progress, only completion
        // through an event.
        progress.setIndeterminate(true);

        tv_fabImageValue = (TextView) findViewById(R.id.tv_fabImageValue);

        btn_onstreet = (Button) findViewById(R.id.btn_onstreet);
        btn_onstreet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each category button follows the same order: log the click, clear the city and
                // state filters, persist the level, start the query, then remember the level for
                // NavigateWhichWay. The codes are "5" for on-street, "1" for upcoming and "2" for
                // commuters.
                EspressoButtonClicked(v);
                clearSearchCriteria();
                PrefUtils.setPrefLevel(getBaseContext(), "5");
                requestTripmapQueryResponse("5");
                currentLevel = "5";
            }
        });

        btn_upcoming = (Button) findViewById(R.id.btn_upcoming);
        btn_upcoming.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoButtonClicked(v);
                clearSearchCriteria();
                PrefUtils.setPrefLevel(getBaseContext(), "1");
                requestTripmapQueryResponse("1");
                currentLevel = "1";
            }
        });

        btn_commuters = (Button) findViewById(R.id.btn_commuters);
        btn_commuters.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoButtonClicked(v);
                clearSearchCriteria();
                PrefUtils.setPrefLevel(getBaseContext(), "2");
                requestTripmapQueryResponse("2");
                currentLevel = "2";
            }
        });

        // CreateDrawerList must run before the icon lookup below, because it is what assigns
        // mDrawerList.
        CreateDrawerList();


        ImageView iv_drawer_settings_icon = (ImageView) mDrawerList.findViewById(R.id.drawer_settings_icon);
        Iconify.IconValue drawer_settings = Iconify.IconValue.fa_github;
        // IconDrawable renders a font icon as a drawable, tinted with the secondary color and
        // sized for the action bar.
        IconDrawable drawer_settings_icon = new IconDrawable(this, drawer_settings).colorRes(R.color.secondary).actionBarSize();
        iv_drawer_settings_icon.setImageDrawable(drawer_settings_icon);


        fabButton = findViewById(R.id.fab_button);

        // Enlarge the fab's touch area once the parent has been laid out
        final View parent = (View) fabButton.getParent();
        parent.post(new Runnable() {
            @Override
            public void run() {
                // getHitRect gives the fab bounds in the parent's coordinates, which is what
                // TouchDelegate expects; the rect grows 25 raw pixels up and down, so a
                // 56-pixel-tall button gets a 106-pixel-tall touch area with unchanged width.
                final Rect r = new Rect();
                fabButton.getHitRect(r);
                r.top -= 25;
                r.bottom += 25;
                parent.setTouchDelegate(new TouchDelegate(r, fabButton));
            }
        });

        fabButton.setOnClickListener(fabClickListener);
        Utils.configureFab(fabButton);

        fab_home = findViewById(R.id.fab_home);
        fab_home.setOnClickListener(fabHomeClickListener);
        Utils.configureFab(fab_home);

    }

    /**
     * Wires the drawer toggle to the toolbar and gives each drawer entry a click handler; every
     * handler logs the click first when bug logging is on.
     */
    private void CreateDrawerList() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer);
        actionBarDrawerToggle = new ActionBarDrawerToggle(this,
                mDrawerLayout,
                toolbar,
                R.string.drawer_open,
                R.string.drawer_close);

        // syncState makes the toolbar icon match the drawer's current open or closed state.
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
                // CLEAR_TOP brings an existing MainActivity forward and removes the activities
                // above it in the task instead of stacking a new copy.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                overridePendingTransition(R.anim.open_next, R.anim.close_main);
            }
        });
        mDrawerList.findViewById(R.id.drawer_logon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);
                Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.open_next, R.anim.close_main);
            }
        });
        mDrawerList.findViewById(R.id.drawer_logoff).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);
                // Logoff only resets the stored user serial and session id to DEMO; it stays on
                // this screen, and later queries send DEMO as the session id.
                PrefUtils.setPrefUserSerial(getBaseContext(), DEMO);
                PrefUtils.setPrefSessionID(getBaseContext(), DEMO);
            }
        });
        mDrawerList.findViewById(R.id.drawer_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);
                // finish closes only this activity; other activities in the task remain.
                finish();
            }
        });
        mDrawerList.findViewById(R.id.drawer_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);
                Intent i = new Intent(getApplicationContext(), SettingsActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.open_next, R.anim.close_main);
            }
        });
        mDrawerList.findViewById(R.id.drawer_mail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);
                Intent i = new Intent(getApplicationContext(), ContactDorteRelActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.open_next, R.anim.close_main);
            }
        });
    }

    /**
     * Opens MapActivity as a fresh task that replaces the current one (NEW_TASK with CLEAR_TASK),
     * so this screen is not left on the back stack. The target is MapActivity whatever the
     * map/list preference holds.
     */
    private void NavigateWhichWay() {
        Intent i = new Intent(getApplicationContext(), MapActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The level is saved here as well as sent as an extra, so MapActivity can read it either
        // way.
        PrefUtils.setPrefLevel(getBaseContext(), currentLevel);
        i.putExtra("the_level", currentLevel);
        startActivity(i);
        overridePendingTransition(R.anim.open_next, R.anim.close_main);
    }

    /**
     * Refreshes the fab's enlarged touch area, sets its label from the stored map/list preference
     * and resets the upcoming button's text; it runs from onResume and after each fab toggle.
     */
    private void setFabImage() {
        ImageView iv_fabButton = (ImageView) findViewById(R.id.fab_button);

        // Enlarge the fab's touch area once the parent has been laid out
        final View parent = (View) fabButton.getParent();
        parent.post(new Runnable() {
            @Override
            public void run() {
                final Rect r = new Rect();
                fabButton.getHitRect(r);
                r.top -= 25;
                r.bottom += 25;
                parent.setTouchDelegate(new TouchDelegate(r, fabButton));
            }
        });


        // Any stored value other than LIST, including an empty one, shows MAP.
        if (PrefUtils.getPrefShowMapOrList(getBaseContext()).equals(LIST)) {
            tv_fabImageValue.setText(LIST);
        } else {
            tv_fabImageValue.setText(MAP);
        }

        btn_upcoming.setText(R.string.str_upcoming_travel);

    }

    /**
     * Flips the label text and the stored map/list pref together.
     */
    private void ToggleFabImage() {
        // Example: a stored "list" becomes "map" and the label reads "map"; any other stored value
        // becomes "list".
        if (PrefUtils.getPrefShowMapOrList(getBaseContext()).equals(LIST)) {
            PrefUtils.setPrefShowMapOrList(getBaseContext(), MAP);
            tv_fabImageValue.setText(MAP);
        } else {
            PrefUtils.setPrefShowMapOrList(getBaseContext(), LIST);
            tv_fabImageValue.setText(LIST);
        }
    }

    /**
     * Looks for a file named by the alternate-name string resource in the Download folder under
     * the app's files directory and changes two preferences only if it exists; otherwise nothing
     * happens.
     */
    private void Kotobaba() {
        String baseDir = getFilesDir().getAbsolutePath();
        String fileName = getString(R.string.str_alternate_name);
        File f = new File(baseDir + DOWNLOAD + fileName);
        if (f.exists()) {
            // Marker file present: set both first-photo prefs to 8888
            PrefUtils.setPrefFirstUserPhoto(getBaseContext(), 8888);
            PrefUtils.setPrefFirstCarPhoto(getBaseContext(), 8888);
        }
    }

    /**
     * Same label logic as in setFabImage, without touching the touch area or the buttons.
     */
    private void getPrefFabImage() {
        if (PrefUtils.getPrefShowMapOrList(getBaseContext()).equals(LIST)) {
            tv_fabImageValue.setText(LIST);
        } else {
            tv_fabImageValue.setText(MAP);
        }
    }

    @Override
    protected void onPause() {
        // Unregistering stops event delivery while the activity is hidden, so a query that
        // finishes meanwhile does not trigger navigation from the background; onResume registers
        // again.
        EventBus.getDefault().unregister(this);
        super.onPause();
        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_onpause));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().post(new FabricLogEvent("photo" + TAG));
        pref_bug_issue = PrefUtils.getPrefBugIssue(getBaseContext());
        if (pref_bug_issue) {
            EspressoResume();
        }
        // Records this screen's simple class name as the last activity shown.
        PrefUtils.setPrefLastActivity(getBaseContext(), FindDriversActivity.class.getSimpleName());
        try {
            // registerSticky also delivers at once the latest sticky event of each type this
            // activity handles, if one was posted; an exception here is only printed, leaving the
            // activity without event delivery.
            EventBus.getDefault().registerSticky(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // City and state filters are cleared on every resume, as each category button also does
        // before a query.
        PrefUtils.setPrefSearchCity(getBaseContext(), "");
        PrefUtils.setPrefSearchState(getBaseContext(), "");
        getPrefFabImage();
        setFabImage();

        // Turning the polling preference off and stopping PollingVicinityService halts vicinity
        // polling each time this screen comes to the front.
        PrefUtils.setPrefPollingVicinity(getBaseContext(), false);
        // stop service
        Intent i = new Intent(this, PollingVicinityService.class);
        stopService(i);

    }

    /**
     * Shows the spinner, sends the last known longitude and latitude with the level as a sticky
     * TripmapPostData event, then starts the API call with the stored session id; the activity
     * then waits for ApiTripmapQueryResponseDone or VolleyReturnEvent.
     */
    private void requestTripmapQueryResponse(String level) {
        progress.show();

        ApiTripmapQueryResponse aTripMap = new ApiTripmapQueryResponse();

        TripmapPostData tripmapPostData = new TripmapPostData();
// Section For Location Data Parameters
        String lastlon = PrefUtils.getPrefLastLon(getBaseContext());
        String lastlat = PrefUtils.getPrefLastLat(getBaseContext());
        // Positional fields: longitude, latitude, then the level in fifth place; all the remaining
        // fields are passed empty or blank.
        tripmapPostData.addTripmapPostData(lastlon, lastlat, "", "", level, "", "", "", "", "", "", "", " ", "", "", "");
        // Posting sticky before the API call keeps the parameters available to subscribers that
        // register later, not only to those already registered.
        EventBus.getDefault().postSticky(tripmapPostData);
        aTripMap.apiTripmapResponse(PrefUtils.getprefSessionID(getBaseContext()));

    }

    /**
     * Shows a long toast from the application context, after logging it as an Espresso toast check
     * when bug logging is on.
     */
    public void alert(String toastmsg) {
        EspressoAlert(toastmsg);
        Toast.makeText(getApplicationContext(), toastmsg, Toast.LENGTH_LONG).show();

    }

    /**
     * Runs on the main thread because it touches the dialog and starts an activity; the dialog is
     * closed before NavigateWhichWay replaces this screen.
     */
    public void onEventMainThread(ApiTripmapQueryResponseDone event) {
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
        NavigateWhichWay();
    }

    /**
     * Reads the tripmapserial column of every row from HONKDBProvider, records the row count in
     * rows and issues one trip-owner request per row, with both counters restarting at zero. With
     * an empty table no request is sent and rows stays 0.
     */
    private void QueryTrips() {
        ContentResolver cr = getContentResolver();
        final String[] PROJECTION = new String[] {
                "tripmapserial"
        };

        String select = null;
        String[] selectArgs = null;
        String sortOrder = null;
        Cursor cursor = cr.query(HONKDBProvider.CONTENT_URI, PROJECTION, select, selectArgs, sortOrder);

        rows = 0;
        tripownerct = 0;
        // moveToFirst followed by the isAfterLast loop visits each row once; the cursor is closed
        // afterwards in both branches.
        if (cursor.getCount() > 0) {
            rows = cursor.getCount();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String tripmapserial = cursor.getString(cursor.getColumnIndex("tripmapserial"));
                requestGetUserFromTripmaps(tripmapserial);
                cursor.moveToNext();
            }
        }
        cursor.close();

    }

    /**
     * Sends one trip-owner query for the given serial with the stored session id; this activity
     * counts completions through ApiTripOwnerQueryRespDone_GetUsrFromTripmap.
     */
    private void requestGetUserFromTripmaps(String _tripmapserial) {

        ApiTripOwnerQueryResp_GetUsrFromTripmaps aTripmapSerial = new ApiTripOwnerQueryResp_GetUsrFromTripmaps();

        aTripmapSerial.apiTripOwnerResponse(PrefUtils.getprefSessionID(getBaseContext()), _tripmapserial);

    }

    /**
     * Counts owner responses against rows: with rows = 5 the spinner is dismissed on the third
     * response (5 - 2) and navigation happens on the fifth, when tripownerct equals rows.
     */
    public void onEventMainThread(ApiTripOwnerQueryRespDone_GetUsrFromTripmap event) {
        tripownerct = tripownerct + 1;
        if (progress != null && progress.isShowing()) {
            if (tripownerct == (rows - 2)) {
                progress.dismiss();
            }
        }
        if (tripownerct == rows) {
            NavigateWhichWay();
        }
    }

    /**
     * Dismisses the spinner on any network return event; only when the message contains the
     * no-connection string does it toast that message and close the activity, and any other
     * message leaves the user here.
     */
    public void onEventMainThread(VolleyReturnEvent event) {

        progress.dismiss();
        if (event.message.contains(getString(R.string.str_internet_connection_unavailable))) {
            alert(event.message);
            finish();
        }

    }

    /**
     * Resets city, state and the state position index to 0, so a category search is not narrowed
     * by earlier filters.
     */
    private void clearSearchCriteria() {
        PrefUtils.setPrefSearchCity(getBaseContext(), "");
        PrefUtils.setPrefSearchState(getBaseContext(), "");
        PrefUtils.setPrefSearchStatePOS(getBaseContext(), 0);
    }

/**
 * Home fab: returns to MainActivity with CLEAR_TOP, using the open_next1 enter animation rather
 * than the drawer's open_next.
 */
View.OnClickListener fabHomeClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
        EspressoButtonClicked(v);
        Intent i = new Intent(getApplicationContext(), MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        overridePendingTransition(R.anim.open_next1, R.anim.close_main);
    }
};

    /**
     * The toggle runs first so that setFabImage reads the new preference value when it sets the
     * label.
     */
    View.OnClickListener fabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EspressoButtonClicked(v);
            ToggleFabImage();
            setFabImage();
        }
    };

    /**
     * Logs the back press before the default back handling, then replaces the exit animation.
     */
    @Override
    public void onBackPressed() {
        EspressoBack();
        super.onBackPressed();
        overridePendingTransition(R.anim.open_main1, R.anim.close_next);
    }

    //		Methods used for building espresso test cases based on user activity

    ///////////////////////   Espresso Test Methods ////////////////////////


    private void EspressoDrawerButtonClicked(View v) {
        // Logs two steps for a drawer click, opening the drawer and then clicking the entry by id,
        // so a replay can reach entries inside the closed drawer.
        if (pref_bug_issue) {

            Crashlytics.log(Log.ERROR, TAG, "-                               " +
                    ":Espresso:  onView(withId(R.id.drawer)).perform(actionOpenDrawer());");
        }

        if (pref_bug_issue) {
            // Strips the package prefix from the full resource name, e.g.
            // "com.dorterel.otto:id/btn_onstreet" becomes "btn_onstreet".
            String IdAsString = v.getResources().getResourceName(v.getId()).replace("com.dorterel.otto:id/", "");
            Crashlytics.log(Log.ERROR, TAG, "-                               " +
                    ":Espresso: onView(withId(R.id." + IdAsString + ")).perform(click());");
        }
    }

    /**
     * Logs a click step that matches the view by both this activity's TAG as content description
     * and its resource id.
     */
    private void EspressoButtonClicked(View v) {
        if (pref_bug_issue) {
            String IdAsString = v.getResources().getResourceName(v.getId()).replace("com.dorterel.otto:id/", "");
            Crashlytics.log(Log.ERROR, TAG, "-                               " +
                    ":Espresso: onView(allOf(withContentDescription(\"" + TAG + "\"),withId(R.id." + IdAsString + "))).perform(click());");
        }
    }


    /**
     * Logs a typeText step with the field's current text inserted as is between the quotes.
     */
    private void EspressoEditText(EditText _edittext) {
        if (pref_bug_issue) {
            String IdAsString = _edittext.getResources().getResourceName(_edittext.getId()).replace("com.dorterel.otto:id/", "");
            Crashlytics.log(Log.ERROR, TAG, "-                               " +
                    ":Espresso: onView(withId(R.id." + IdAsString + "))" +
                    ".perform(typeText(\"" + _edittext.getText().toString() + "\"));");
        }
    }

    /**
     * Logs a pressBack step followed by a one-second sleep step, giving a replayed test time for
     * the transition.
     */
    private void EspressoBack() {
        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, "-                               " +
                    ":Espresso: pressBack();");
        }
        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, "-                               " +
                    ":Espresso: SystemClock.sleep(TimeUnit.SECONDS.toMillis(1));");
        }
    }

    /**
     * Marks in the log where the activity resumed, as a comment line within the Espresso sequence.
     */
    private void EspressoResume() {
        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, "-                               " +
                    ":Espresso: " + "// onResume " + TAG);
        }
    }

    /**
     * Logs a toast assertion for the given message text, inserted as is between the quotes.
     */
    private void EspressoAlert(String toastmsg) {
        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, "-                               " +
                    ":Espresso: isToastMessageDisplayed(\"" + toastmsg + "\");");
        }
    }

}
