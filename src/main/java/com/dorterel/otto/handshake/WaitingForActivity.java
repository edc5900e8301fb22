/*
 * Runs the screen where a driver or rider waits for the matched partner to respond. onCreate picks
 * rider or driver text from the "activity_mode" extra. A driver first sends a start-match request.
 * A rider starts the repeating waiting-for alarm at once. A driver starts it only when
 * ApiStartMatchResponseDone arrives. Request data and API results travel as EventBus events,
 * handled by the onEventMainThread methods while the activity is registered between onResume and
 * onPause. A check-for response either relaunches this screen on a known error message or opens
 * ConfirmYourActivity and stops the alarm, and onDestroy stops both pollings.
 */
package com.dorterel.otto.handshake;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.dorterel.otto.R;
import com.dorterel.otto.eventbus.FabricLogEvent;
import com.dorterel.otto.io.HONKDBProvider;
import com.dorterel.otto.modelinterfaces.ApiRecipientQueryResponse_GetRecipient;
import com.dorterel.otto.modelinterfaces.ApiStartMatchResponse;
import com.dorterel.otto.models.CheckForDriverDatumModel;
import com.dorterel.otto.models.CheckForRiderDatumModel;
import com.dorterel.otto.models.RecipientPostData;
import com.dorterel.otto.models.StartMatchPostData;
import com.dorterel.otto.services.PollingVicinityService;
import com.dorterel.otto.ui.FeedbackSummaryActivity;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.eventbus.ApiCheckForDriverResponseDone;
import com.dorterel.otto.util.eventbus.ApiCheckForRiderResponseDone;
import com.dorterel.otto.util.eventbus.ApiRecipientQueryRespDone;
import com.dorterel.otto.util.eventbus.ApiStartMatchResponseDone;
import com.dorterel.otto.util.eventbus.ApiStartVicinityResponseDone;
import com.dorterel.otto.util.eventbus.StartVicinityProgressStartEvent;
import com.dorterel.otto.util.eventbus.StopNearYouPollingEvent;
import com.dorterel.otto.util.eventbus.VolleyReturnEvent;
import com.dorterel.otto.util.eventbus.WaitingForProgressBarEvent;
import com.dorterel.otto.widget.CircleProgressBar;
import com.dorterel.otto.zmainapp.MainActivity;
import com.dorterel.otto.zmainapp.MyActionBarActivity;
import com.dorterel.otto.zmainapp.VolleyApplication;
import com.flurry.android.FlurryAgent;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

/**
 * Activity shown while waiting for the matched driver or rider,
 * polling for the partner's response.
 */

public class WaitingForActivity extends MyActionBarActivity {
    /**
     * Simple class name, used as the Flurry event name, the Crashlytics log tag, the stored
     * last-activity value and the screen name inside the Espresso log lines.
     */
    private static final String TAG = WaitingForActivity.class.getSimpleName();

    private static final String PREF_BUG_ISSUE = "PREF_BUG_ISSUE";
    /**
     * Gates all Crashlytics step logging in this class; read in onCreate and read again in each
     * onResume, so a change to the preference takes effect on the next resume.
     */
    private boolean pref_bug_issue = false;

    // The navigation drawer's listing of options
    private LinearLayout mDrawerList;
    // The navigation drawer
    private DrawerLayout mDrawerLayout;
    // A ActionBarDrawerToggle instance for the drawer toggle
    private ActionBarDrawerToggle actionBarDrawerToggle;
    //vicinity mode passed in via the intent extras
    private String activity_mode;

    /**
     * Result of the last PendingIntent lookup in initiateWaitingForPolling, refreshed after each
     * scheduling attempt.
     */
    private boolean isWaitingForPolling;
    private boolean isNearYouPolling;

    private TextView tv_rider_literal;
    private TextView tv_driverscar_literal;

    private ImageView iv_car_photo;
    private CircleProgressBar pb_custom;

    private ImageButton fabButton;
    private View fab_home;

    private Bundle extras;
    private Toolbar toolbar;
    Activity activity;

    private ProgressDialog progress;

    private Boolean partnerQueried = false;
    private Integer partnerCount = 0;
    private Boolean activityActive = true;

    /**
     * Milliseconds handed to WaitingForReceiver.scheduleAlarms, which uses the value as both the
     * first delay and the repeat interval: 5 * 1000 = 5000 ms.
     */
    private long defaultPERIOD = 5 * 1000;      // 5 seconds
    /**
     * Filled from the "partnerserial" extra on first launch; the requests below read the partner
     * serial from PrefUtils instead of this field.
     */
    private String partnerserial = "";

    // go back to the main screen
    View.OnClickListener fabHomeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            EspressoButtonClicked(view);
            Intent i = new Intent(getApplicationContext(), MainActivity.class);
            // With CLEAR_TOP, a MainActivity already in the task comes to the front and the
            // activities above it, this one included, are finished.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            // Must follow startActivity for the custom enter and exit animations to apply to this
            // transition.
            overridePendingTransition(R.anim.open_next1, R.anim.close_main);
        }
    };

    // clear the vicinity table and go to the feedback summary
    View.OnClickListener fabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            EspressoButtonClicked(view);
            ContentResolver cr3 = getBaseContext().getContentResolver();
            // Null selection and arguments delete every row in the vicinity table, not just this
            // partner's.
            cr3.delete(HONKDBProvider.CONTENT_URI_VICINITY, null, null);
            Intent i = new Intent(getApplicationContext(), FeedbackSummaryActivity.class);
            startActivity(i);
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FlurryAgent.logEvent(TAG);

        // Read before the first Crashlytics check below, so the setContentView log follows the
        // current preference.
        pref_bug_issue = PrefUtils.getPrefBugIssue(getBaseContext());

        partnerQueried = false;
        partnerCount = 0;

        // read the extras only on the first launch
        if (savedInstanceState == null) {

            // With no extras, activity_mode stays null, and the null-safe "driver".equals checks
            // below then treat the user as a rider.
            extras = getIntent().getExtras();
            if (extras == null) {
                activity_mode = null;
            } else {

                    // user mode specified by the caller
                    activity_mode = extras.getString("activity_mode");
                    // Bundle.getString returns null for a missing key, so a launch without
                    // "partnerserial" replaces the "" default with null.
                    partnerserial = extras.getString("partnerserial");
                }
        }

        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_oncreate_setcontentview));
        }
        setContentView(R.layout.activity_waitingfor);

        tv_rider_literal = (TextView) findViewById(R.id.tv_rider_literal);
        tv_driverscar_literal = (TextView) findViewById(R.id.tv_driverscar_literal);
        iv_car_photo = (ImageView) findViewById(R.id.iv_smile_photo);
        pb_custom = (CircleProgressBar) findViewById(R.id.pb_custom);

        // Rider texts are the defaults; only the exact string "driver" switches to the driver
        // texts and shows the car photo.
        String myTitle= "Waiting for Rider";
        String loadingMessage = "Loading rider";
        if ("driver".equals(activity_mode)){
            myTitle = "Waiting for Driver";
            loadingMessage = "Loading driver";
            tv_rider_literal.setText("Waiting for driver to accept your ride request.");
            iv_car_photo.setVisibility(View.VISIBLE);
        }else{
            // INVISIBLE keeps the photo's space in the layout, so the rider layout does not shift.
            iv_car_photo.setVisibility(View.INVISIBLE);
            tv_rider_literal.setText("Waiting for rider to initiate trip.");
            tv_driverscar_literal.setText("");
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Safe to dereference here because setSupportActionBar has just installed the toolbar as
        // the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(myTitle);

        // Built and configured here; each response handler dismisses it only if it is showing.
        progress = new ProgressDialog(this);
        progress.setMessage(loadingMessage);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);

        // For a driver the waiting-for alarm is started later, in the ApiStartMatchResponseDone
        // handler, so the poll begins only after the match request has returned.
        if ("driver".equals(activity_mode)) {
            //if I'm a driver,  start my match
            requestStartMatch();
        }else{
            //else  set up a poll for the partner's response
            this.initiateWaitingForPolling(true);
        }
        // Vicinity polling is switched on for both modes and stays on until onDestroy or a
        // StopNearYouPollingEvent.
        this.initiateNearYouPolling(true);
    }

    /**
     * The request data is not passed as an argument: it is posted as a sticky event, and only then
     * is the request call made.
     */
    private void requestStartMatch() {
        //start Match with partnerserial

        ApiStartMatchResponse aStartMatch = new ApiStartMatchResponse();

        StartMatchPostData startmatchPostData = new StartMatchPostData();

        startmatchPostData.setSessionid(PrefUtils.getprefSessionID(VolleyApplication.getMyContext()).toString());

        startmatchPostData.setIs_mvp("1");
        startmatchPostData.setCode("");
        // Partner serial comes from the stored waiting-for preference; the mode set below comes
        // from the stored start-vicinity mode.
        startmatchPostData.setPartnerserial(PrefUtils.getPrefWaiting4PartnerSerial(getBaseContext()));

        //get our mode for the matching phone
        startmatchPostData.setType(PrefUtils.getPrefStartVicinityMode(VolleyApplication.getMyContext()));

        // The plate is a single space while the other unused fields are empty strings.
        startmatchPostData.setPlate(" ");   //blank
        startmatchPostData.setConfirm("");
        startmatchPostData.setState("");
        startmatchPostData.setReservserial("");
        startmatchPostData.setLat(PrefUtils.getPrefLastLat(getBaseContext()));
        startmatchPostData.setLon(PrefUtils.getPrefLastLon(getBaseContext()));

        // A sticky post keeps this object as the latest StartMatchPostData on the bus until it is
        // removed or replaced.
        EventBus.getDefault().postSticky(startmatchPostData);

        // Made after postSticky so the sticky post data is already on the bus when the request
        // call runs.
        aStartMatch.apiStartMatcheResponse();

    }

    /**
     * Runs on the main thread once the start-match call reports back. It starts the waiting-for
     * alarm and then asks for the partner's details so their photos can load while waiting.
     */
    public void onEventMainThread(ApiStartMatchResponseDone event) {
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
        //set off the poll for the partner's response
        this.initiateWaitingForPolling(true);

        //pull up rider photo & car photo while I wait
        requestRecipientQueryResponse(PrefUtils.getPrefWaiting4PartnerSerial(getBaseContext()));

    }


    private void requestRecipientQueryResponse(String _partnerserial) {

        ApiRecipientQueryResponse_GetRecipient aRecipient = new ApiRecipientQueryResponse_GetRecipient();

        RecipientPostData recipientPostData = new RecipientPostData();

        recipientPostData.setSessionid(PrefUtils.getprefSessionID(getBaseContext()));
        recipientPostData.setRecipientserial(_partnerserial);
        recipientPostData.setTripmapserial("");

        // Same sticky-event handoff as requestStartMatch: the post data is placed on the bus
        // before the request call.
        EventBus.getDefault().postSticky(recipientPostData);

        aRecipient.apiRecipientResponse();

    }

    /**
     * Loads the car photo twice into the same view: first from the local recipient table through
     * QueryRecipient, then from the URL stored in preferences. Picasso replaces an earlier pending
     * request for the same target with the later one.
     */
    public void onEventMainThread(ApiRecipientQueryRespDone event) {
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }

        QueryRecipient();

        //change the html space into URL friendly string
        String adjustedUrl = PrefUtils.getPrefCarImageURL(getBaseContext()).replace(" ", "%20");

        Picasso.with(getBaseContext()).load(adjustedUrl).into(iv_car_photo);

    }

    /**
     * Looks up the partner's row in the recipient table and loads its car image only when the
     * stored URL passes the checks below; with no row or a failing URL, the view keeps its current
     * image.
     */
    private void QueryRecipient(){
        //pull out the partner's car photo from the recipient table
        ContentResolver cr = getContentResolver();

        // Fields to read from the SQLite database
        String[] projection = {
                "car_image_url",
                "userserial",
                "reservationstatus",
                "userstatus",
                "gender",
                "memberdate",
                "rating",
                "fulldescription",
                "comments",
                "firstname",
                "lastinitial",
                "smokes",
                "phoneconf"};

        // We only care about the one which = partner serial
        String whichPartner;
        // A stored SMS partner serial shorter than 10 characters, for example a 9-character value,
        // is ignored, and the waiting-for partner serial is used instead.
        if (PrefUtils.getPrefSmsPartnerSerial(getBaseContext()).length() < 10) {
            whichPartner = PrefUtils.getPrefWaiting4PartnerSerial(getBaseContext());
        }else{
            whichPartner =PrefUtils.getPrefSmsPartnerSerial(getBaseContext());
        }
        // The serial is bound as a selection argument rather than concatenated into the clause.
        String which_state = "userserial = ?";

        // Make a Cursor for our database search with URI, projection, & selection
        Cursor query = cr.query(HONKDBProvider.CONTENT_URI_RECIPIENT, projection, which_state,
                new String[]{String.valueOf(whichPartner)}, null);

        // With several matching rows, only the first one is read.
        if (query.getCount() > 0) {

            query.moveToFirst();
            // A URL is used only if it is non-null, longer than 10 characters and contains "http"
            // anywhere.
            if (query.getString(query.getColumnIndex("car_image_url")) != null
                    && query.getString(query.getColumnIndex("car_image_url")).length() > 10
                    && query.getString(query.getColumnIndex("car_image_url")).contains("http")) {

                //change the html space into URL friendly string
                String adjustedUrl = query.getString(query.getColumnIndex("car_image_url")).replace(" ","%20");

                Picasso.with(getBaseContext()).load(adjustedUrl).into(iv_car_photo);
            }
        }
        // Closed on both the empty and non-empty paths, so the cursor is always released here.
        query.close();
    }

    /**
     * FLAG_NO_CREATE makes getBroadcast return null instead of creating a PendingIntent, so the
     * lookup only tests whether a matching one exists. If one exists, the method only shows a
     * toast and skips scheduleAlarms for both true and false. Otherwise scheduleAlarms sets a 5000
     * ms repeating alarm and, when bactive is false, cancels it straight after.
     */
    public void initiateWaitingForPolling(Boolean bactive) {

        //first see if it's running
        isWaitingForPolling = false;

        isWaitingForPolling = (PendingIntent.getBroadcast(getBaseContext(), 0,
                new Intent(this, WaitingForScheduleCheck4.class), PendingIntent.FLAG_NO_CREATE) != null);

        if (isWaitingForPolling) {
            Toast.makeText(this, " before scheduling Alarm is already active", Toast.LENGTH_LONG).show();
        } else {
            WaitingForReceiver.scheduleAlarms(this, defaultPERIOD, bactive);
        }


        //check again after scheduling
        isWaitingForPolling = false;

        // Repeats the existence probe so isWaitingForPolling reflects the state after any
        // scheduling or cancelling above.
        isWaitingForPolling = (PendingIntent.getBroadcast(getBaseContext(), 0, new Intent(this, WaitingForScheduleCheck4.class), PendingIntent.FLAG_NO_CREATE) != null);

    }

    @Override
    protected void onResume() {
        super.onResume();

        EventBus.getDefault().post(new FabricLogEvent("photo" + TAG));
        pref_bug_issue = PrefUtils.getPrefBugIssue(getBaseContext());
        if (pref_bug_issue) {
            EspressoResume();
        }
        // registerSticky also delivers the latest sticky event of each subscribed type at once, so
        // a response posted sticky while the screen was paused is handled on resume.
        try {
            // Register event bus for this activity.
            EventBus.getDefault().registerSticky(this);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Records this screen as the last activity shown.
        PrefUtils.setPrefLastActivity(getBaseContext(), WaitingForActivity.class.getSimpleName());
    }

    @Override
    protected void onPause() {

        // Unregister event bus.
        EventBus.getDefault().unregister(this);

        super.onPause();

        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_onpause));
        }

    }

    /**
     * Event bus method reacting to the driver check_for api response.
     */
    public void onEventMainThread(ApiCheckForDriverResponseDone event) {
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }

        // DriverErrors may relaunch this screen and finish it; then there is no partner to confirm.
        DriverErrors(event.message);
        if (isFinishing()) {
            return;
        }

        //go to the ConfirmYour Personal Activity
        Intent i = new Intent(getApplicationContext(), ConfirmYourActivity.class);
        // The extra takes event.message, not the model message DriverErrors read, because
        // DriverErrors only reassigns its own parameter copy.
        i.putExtra("activity_mode", PrefUtils.getPrefStartVicinityMode(getBaseContext()));
        i.putExtra("recipientserial", event.message);

        startActivity(i);

        //stop polling
        this.initiateWaitingForPolling(false);
    }

    /**
     * Rider counterpart of the driver handler: same dismiss, error check, finishing test and
     * hand-off to ConfirmYourActivity.
     */
    public void onEventMainThread(ApiCheckForRiderResponseDone event) {
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }

        RiderErrors(event.message);
        if (isFinishing()) {
            return;
        }

        //go to the ConfirmYour Personal Activity
        Intent i = new Intent(getApplicationContext(), ConfirmYourActivity.class);
        i.putExtra("activity_mode", PrefUtils.getPrefStartVicinityMode(getBaseContext()));
        i.putExtra("recipientserial", event.message);

        startActivity(i);

        //stop polling
        this.initiateWaitingForPolling(false);
    }

    /*
     * Rider CheckForSchedule Error Section
     */
    private void RiderErrors(String message){

        // removeStickyEvent returns the sticky model and takes it off the bus, so each model is
        // consumed once. Its message then replaces the passed one for the checks below.
        CheckForRiderDatumModel model = EventBus.getDefault().removeStickyEvent(CheckForRiderDatumModel.class);
        message = model.getMessage();

        // Matches by substring, in this order, and only the first matching branch runs. A message
        // matching none of them leaves the activity running, so the caller goes on to
        // ConfirmYourActivity.
        if (message.contains("This ride has expired.")) {
            alert(message);
            Intent i = new Intent(getApplicationContext(), WaitingForActivity.class);

            // A new instance of this screen is opened with the stored mode as "activity_mode",
            // which its onCreate reads.
            i.putExtra("activity_mode", PrefUtils.getPrefStartVicinityMode(getBaseContext()));
            i.putExtra("recipientserial", PrefUtils.getPrefWaiting4PartnerSerial(getBaseContext()));

            this.startActivity(i);

            //stop polling
            this.initiateWaitingForPolling(false);

            // Finishing here is what makes the caller's isFinishing check return true and skip the
            // confirm step.
            finish();

        } else if (message.contains("Match declined.")) {
            alert(message);
            Intent i = new Intent(getApplicationContext(), WaitingForActivity.class);

            i.putExtra("activity_mode", PrefUtils.getPrefStartVicinityMode(getBaseContext()));
            i.putExtra("recipientserial", PrefUtils.getPrefWaiting4PartnerSerial(getBaseContext()));

            this.startActivity(i);

            //stop polling
            this.initiateWaitingForPolling(false);

            finish();

        } else if (message.contains("match not found")) {

            // notify the user and revert to the Waiting For screen
            alert(message);
            Intent i = new Intent(getApplicationContext(), WaitingForActivity.class);

            i.putExtra("activity_mode", PrefUtils.getPrefStartVicinityMode(getBaseContext()));
            i.putExtra("recipientserial", PrefUtils.getPrefWaiting4PartnerSerial(getBaseContext()));
            this.startActivity(i);

            //stop polling
            this.initiateWaitingForPolling(false);

            finish();

        }
    }

    /*
     * Driver CheckForSchedule Error Section
     */
    private void DriverErrors(String message) {
        try {
            // Wrapped in try: if removing or reading the model throws, the caller's message is
            // kept and checked instead.
            CheckForDriverDatumModel model = EventBus.getDefault().removeStickyEvent(CheckForDriverDatumModel.class);
            message = model.getMessage();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Same three messages, order and outcomes as RiderErrors.
        if (message.contains("This ride has expired.")) {
            alert(message);
            Intent i = new Intent(getApplicationContext(), WaitingForActivity.class);

            i.putExtra("activity_mode", PrefUtils.getPrefStartVicinityMode(getBaseContext()));
            i.putExtra("recipientserial", PrefUtils.getPrefWaiting4PartnerSerial(getBaseContext()));

            this.startActivity(i);

            //stop polling
            this.initiateWaitingForPolling(false);

            finish();

        } else if (message.contains("Match declined.")) {
            alert(message);
            Intent i = new Intent(getApplicationContext(), WaitingForActivity.class);

            i.putExtra("activity_mode", PrefUtils.getPrefStartVicinityMode(getBaseContext()));
            i.putExtra("recipientserial", PrefUtils.getPrefWaiting4PartnerSerial(getBaseContext()));
            this.startActivity(i);

            //stop polling
            this.initiateWaitingForPolling(false);

            finish();

        } else if (message.contains("match not found")) {

            // notify the user and revert to the Waiting For screen
            alert(message);
            Intent i = new Intent(getApplicationContext(), WaitingForActivity.class);

            i.putExtra("activity_mode", PrefUtils.getPrefStartVicinityMode(getBaseContext()));
            i.putExtra("recipientserial", PrefUtils.getPrefWaiting4PartnerSerial(getBaseContext()));
            this.startActivity(i);

            //stop polling
            this.initiateWaitingForPolling(false);

            finish();

        }
    }

    /**
     * Every network return shows a short toast. The connection-unavailable message also shows a
     * long toast of the same text and closes the screen.
     */
    public void onEventMainThread(VolleyReturnEvent event) {
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
        alerts(event.message);

        //close the screen when the connection is gone
        if (event.message.contains("Internet connection unavailable.")) {
            alert(event.message);
            finish();
        }
    }

    /**
     * Long toast, logged as an Espresso toast check first when step logging is on.
     */
    public void alert(String toastmsg) {
        //log to Crashlytics
        EspressoAlert(toastmsg);
        Toast.makeText(getApplicationContext(), toastmsg, Toast.LENGTH_LONG).show();
    }
    /**
     * Short-duration twin of alert, used for the general network return message.
     */
    public void alerts(String toastmsg) {
        //log to Crashlytics
        EspressoAlert(toastmsg);

        Toast.makeText(getApplicationContext(), toastmsg, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {

        // Cleared before super.onDestroy so it already reads false during teardown.
        activityActive = false;
        super.onDestroy();


        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_ondestroy));
        }

        // Goes through the same existence probe as the start, so both polling mechanisms are
        // addressed on destroy.
        this.initiateWaitingForPolling(false);

        stopNearYouPolling();
    }


    public void onEventMainThread(WaitingForProgressBarEvent event) {
        // Only the exact string "visible" shows the spinner; any other message hides it.
        if (event.message.equals("visible")) {
            //turn on the circle_spinner
            pb_custom.setVisibility(View.VISIBLE);
        } else {
            pb_custom.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * Event bus method that logs the start vicinity response.
     *
     * @param event
     */
    public void onEventMainThread(ApiStartVicinityResponseDone event) {
        // Logs the event through its toString at error level.
        Log.e(this.getClass().getSimpleName(), "----- returned checksum: " + event);
    }

    public void onEventMainThread(StopNearYouPollingEvent event) {
        stopNearYouPolling();
    }

    public void onEventMainThread(StartVicinityProgressStartEvent event) {
        // nothing to do on this screen
    }

    private void stopNearYouPolling() {
        this.initiateNearYouPolling(false);
    }

    /**
     * Writes the on/off flag to preferences before starting PollingVicinityService. The same
     * startService call is made for true and false, so the stored flag is the only difference
     * between the two.
     */
    public void initiateNearYouPolling(Boolean bactive) {
        PrefUtils.setPrefPollingVicinity(getBaseContext(), bactive);
        Intent i = new Intent(this, PollingVicinityService.class);
        this.startService(i);
    }

    @Override
    public void onBackPressed() {

        // Logged before super.onBackPressed, which may finish the activity.
        EspressoBack();

        super.onBackPressed();

    }

    // log Espresso steps to Crashlytics to reproduce bugs
    private void EspressoButtonClicked(View v) {
        // Writes a line shaped like an Espresso click statement, so a logged session can be
        // replayed as a test step.
        if (pref_bug_issue) {

            // Strips the package prefix, e.g. "com.dorterel.otto:id/fab" -> "fab".
            // getResourceName throws for a view without an id.
            String IdAsString = v.getResources().getResourceName(v.getId()).replace("com.dorterel.otto:id/", "");
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView" +
                    "(allOf(withContentDescription(\"" + TAG + "\")," +
                    "withId(R.id." + IdAsString + "))).perform(click());");
        }
    }

    private void EspressoEditText(EditText _edittext) {
        if (pref_bug_issue) {
            String IdAsString = _edittext.getResources().getResourceName(_edittext.getId()).replace("com.dorterel.otto:id/", "");
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(withId(R.id." + IdAsString + ")).perform" +
                    "(typeText(\"" + _edittext.getText().toString() + "\"));");
        }
    }

    /**
     * Logs a pressBack step followed by a one-second sleep step, both gated on the same flag.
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
     * Marks a resume of this screen in the step log.
     */
    private void EspressoResume() {
        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: // onResume " + TAG);
        }
    }

    /**
     * Logs an Espresso toast assertion with the shown text, matching the toast that alert and
     * alerts display.
     */
    private void EspressoAlert(String toastmsg) {
        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: isToastMessageDisplayed(\"" + toastmsg + "\");");
        }
    }

}
