/*
 * Shows one reservation: trip details come from the local trip table and the other party's profile
 * comes from a recipient table that a server request refreshes. onCreate reads the trip key from
 * preferences and fills the trip views through QueryTrip. It then starts the recipient request.
 * Replies arrive as EventBus events on onEventMainThread methods; onResume registers these sticky
 * and onPause unregisters them. The recipient reply stores the returned serial, fills the profile
 * views through QueryRecipient and starts a comment-count request that shows or hides the comments
 * button. screen_mode, taken from the intent or from saved state, picks the action buttons and the
 * status suffix, and the Espresso-named helpers log each user action to Crashlytics while the
 * bug-issue preference is on.
 */
package com.dorterel.otto.reservation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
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
import com.dorterel.otto.modelinterfaces.ApiFacebookQueryResponse;
import com.dorterel.otto.modelinterfaces.ApiGetUserCommentsQueryResponse;
import com.dorterel.otto.modelinterfaces.ApiRecipientQueryResponse_GetRecipient;
import com.dorterel.otto.modelinterfaces.ApiTripOwnerQueryResp_GetUsrFromTripmaps;
import com.dorterel.otto.models.RecipientPostData;
import com.dorterel.otto.ui.ContactDorteRelActivity;
import com.dorterel.otto.ui.ViewCommentsActivity;
import com.dorterel.otto.ui.ViewConversationContactActivity;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.Utils;
import com.dorterel.otto.util.eventbus.ApiFacebookQueryResponseDone;
import com.dorterel.otto.util.eventbus.ApiGetUserCommentsQueryResponseDone;
import com.dorterel.otto.util.eventbus.ApiPartnerQueryRespDone_GetMyTrips;
import com.dorterel.otto.util.eventbus.ApiRecipientQueryRespDone;
import com.dorterel.otto.util.eventbus.ApiTripOwnerQueryRespDone_GetUsrFromTripmap;
import com.dorterel.otto.util.eventbus.VolleyReturnEvent;
import com.dorterel.otto.zmainapp.MainActivity;
import com.dorterel.otto.zmainapp.MyActionBarActivity;
import com.dorterel.otto.zmainapp.VolleyApplication;
import com.flurry.android.FlurryAgent;
import com.joanzapata.android.iconify.IconDrawable;
import com.joanzapata.android.iconify.Iconify;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

public class ReserveDetailsActivity extends MyActionBarActivity implements View.OnClickListener {

    @SuppressWarnings("unused")
    private static final String TAG = ReserveDetailsActivity.class.getSimpleName();
    final private static String PREF_BUG_ISSUE = "PREF_BUG_ISSUE";
    /**
     * Read again in onCreate and onResume; every Espresso-named helper logs only while it is true,
     * so a change to the preference takes effect at the next resume.
     */
    private boolean pref_bug_issue;
    /**
     * Keys for intent extras: ACTIVITY_MODE, LAT and LON go to the address map screen, while WHICH
     * and USERSERIAL go to the comments and reserve screens.
     */
    public static final String ACTIVITY_MODE = "activity_mode";
    public static final String USERSERIAL = "userserial";
    public static final String WHICH = "which";
    public static final String LAT = "lat";
    public static final String LON = "lon";
    /**
     * Compared with the stored requestor preference in onCreate to choose rider or driver wording;
     * PICKUP and DROPOFF are the values sent under ACTIVITY_MODE.
     */
    public static final String RIDER = "rider";
    public static final String PICKUP = "pickup";
    public static final String DROPOFF = "dropoff";
    private String activity_mode;
    /**
     * Holds pending, active, history or an empty string, and is never null: Bundle.getString with
     * a default returns the default for a missing or null value, and setScreenParameters calls
     * equals on it.
     */
    private String screen_mode;
    /**
     * Status suffix appended to the reservation label; it keeps " (Active)" when screen_mode
     * matches none of the three modes.
     */
    private String resStatus = " (Active)";
    /**
     * Spinner shown by requestRecipientQueryResponse; each result handler dismisses it only if it
     * is showing, so the handlers may run in any order.
     */
    private ProgressDialog progress;
    Activity activity;
    /**
     * Pickup coordinates filled by QueryTrip, while dlat and dlon hold the drop-off; all four stay
     * null if no trip row matched the key.
     */
    private Double lat;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle actionBarDrawerToggle;
    private Bundle extras;
    private LinearLayout mDrawerList;
    /**
     * Starts as the stored SMS partner serial and is replaced by the serial returned in
     * ApiRecipientQueryRespDone; QueryRecipient, the comments request and the comments and reserve
     * buttons all read it.
     */
    private String recipientserial="";
    private Toolbar toolbar;
    private TextView tv_pickup_address;
    private TextView tv_dropoff_address;
    private TextView tv_pickup_city_state;
    private TextView tv_dropoff_city_state;
    private TextView tv_licplate;
    private TextView tv_gender;
    private TextView tv_membersince;
    private TextView tv_rating;
    private Button btn_contact;
    private Button btn_comments;
    private TextView tv_res_as_literal;
    private TextView tv_smoker;
    private TextView tv_first_name;
    private TextView tv_departs;
    private TextView tv_fee;
    private ImageView iv_driver_photo;
    private View iv_pickup_map;
    private View iv_dropoff_map;
    private Button btn_reservetrip;
    private TextView tv_destination_type;
    private Button btn_start_trip;
    /**
     * The comments button opens the comments screen only while this is false.
     */
    private Boolean ignore_btn_comments = false;
    private Boolean partnerQueried = false;
    /**
     * Set by Check4WebMember before the photo choice in QueryRecipient reads it.
     */
    private Boolean isWebMember = false;
    private Integer partnerCount = 0;
    private View ib_contact_fix;
    private Button fabButton;
    private TextView tv_introduce_yourself;
    private Double lon;
    private Double dlat;
    private Double dlon;
    /**
     * Stored by requestAPIfbProfileQueryResponse from its argument.
     */
    private Boolean callFacebookProfile = false;
    private Button btn_facebook;
    private View fab_home;
    private String fees = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        FlurryAgent.logEvent(TAG);

        // Read first so that the Crashlytics log before setContentView and every helper called
        // during creation see the current setting.
        pref_bug_issue = PrefUtils.getPrefBugIssue(getBaseContext());

        this.activity = activity;

        partnerQueried = false;
        partnerCount = 0;

        // Blanks the stored Facebook URL and ID and empties the local user comments table, so
        // nothing from an earlier contact shows before the new replies arrive.
        PrefUtils.setPrefFacebookURL(getBaseContext(), "");
        PrefUtils.setPrefFacebookID(getBaseContext(), "");
        clearUserComments();

        recipientserial = "";

        // A fresh start reads screen_mode from the intent extras, and a recreation reads it from
        // the bundle written by onSaveInstanceState; in either case a missing value becomes an
        // empty string.
        if (savedInstanceState == null) {
            extras = getIntent().getExtras();
            if (extras == null) {
                activity_mode = "";
                screen_mode = "";
            } else {
                screen_mode = extras.getString("screen_mode", "");
            }
        } else {
            screen_mode = savedInstanceState.getString("screen_mode", "");
        }

        // Overwrites the reset above with the serial of the current SMS partner; this is the
        // serial sent in the recipient request further down.
        recipientserial = PrefUtils.getPrefSmsPartnerSerial(getBaseContext());

        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_oncreate_setcontentview));
        }

        setContentView(R.layout.activity_reserve_details);

        // Built here but shown only by requestRecipientQueryResponse.
        progress = new ProgressDialog(this);
        progress.setMessage(getString(R.string.str_loading_your_reservation));
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        // The toolbar must become the support action bar before getSupportActionBar is used and
        // before CreateDrawerList passes it to the drawer toggle.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.str_reservation_details);

        iv_driver_photo = (ImageView) findViewById(R.id.iv_driver_photo);
        tv_gender= (TextView) findViewById(R.id.tv_gender);
        tv_membersince = (TextView) findViewById(R.id.tv_membersince);
        tv_introduce_yourself = (TextView) findViewById(R.id.tv_trip_fee);
        tv_rating = (TextView) findViewById(R.id.tv_rating);
        tv_smoker = (TextView) findViewById(R.id.tv_smoker);
        tv_first_name = (TextView) findViewById(R.id.tv_first_name);
        tv_destination_type= (TextView) findViewById(R.id.tv_destination_type);
        // Shows the stored partner name at once; QueryRecipient replaces it when the recipient row
        // arrives.
        tv_first_name.setText(PrefUtils.getPrefSmsPartnerName(getBaseContext()));
        btn_contact = (Button) findViewById(R.id.btn_contact);
        btn_comments = (Button) findViewById(R.id.btn_comments);
        btn_reservetrip= (Button) findViewById(R.id.btn_reservetrip);
        btn_start_trip= (Button) findViewById(R.id.btn_start_trip);
        btn_facebook= (Button) findViewById(R.id.btn_facebook);
        tv_res_as_literal= (TextView) findViewById(R.id.tv_res_as_literal);
        tv_departs = (TextView) findViewById(R.id.tv_departs);
        tv_fee = (TextView) findViewById(R.id.tv_fee);
        tv_licplate= (TextView) findViewById(R.id.tv_licplate);
        tv_pickup_city_state = (TextView) findViewById(R.id.tv_pickup_city_state);
        tv_dropoff_city_state = (TextView) findViewById(R.id.tv_dropoff_city_state);
        tv_pickup_address = (TextView) findViewById(R.id.tv_pickup_address);
        tv_dropoff_address = (TextView) findViewById(R.id.tv_dropoff_address);

        // Must run before the label below because it sets resStatus; for example, a pending screen
        // for a rider gives the rider label followed by " (Pending)".
        setScreenParameters();
        // Integer.parseInt throws NumberFormatException if the stored trip key is not a decimal
        // number.
        QueryTrip(Integer.parseInt(PrefUtils.getPrefReserveTripKey(getBaseContext())));

        // The requestor preference holding the RIDER value selects rider wording; any other value
        // gets the driver wording.
        if (PrefUtils.getPrefRequestor(getBaseContext()).equals( RIDER)) {
            tv_res_as_literal.setText( getString(R.string.str_reservation_as_rider)+resStatus );
            tv_licplate.setText(R.string.str_driver_colon);
        } else {
            tv_res_as_literal.setText( getString(R.string.str_reservation_as_driver_)+resStatus );
            tv_licplate.setText(R.string.str_passenger_colon);
        }

        btn_contact.setOnClickListener(fabContractFixClickListener);

        btn_comments.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                EspressoButtonClicked(v);
                if (!ignore_btn_comments) {
                    Intent i = new Intent(getApplicationContext(), ViewCommentsActivity.class);
                    i.putExtra(WHICH, USERSERIAL);
                    // Passes the serial last stored in recipientserial, so after the recipient
                    // reply it is the server's value rather than the preference value.
                    i.putExtra(USERSERIAL, recipientserial );
                    startActivity(i );
                    overridePendingTransition(R.anim.open_next, R.anim.close_main);
                }
            }

        });

        btn_reservetrip.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                EspressoButtonClicked(v);
                // Opens ReserveMyTripActivity with the same WHICH and USERSERIAL extras as the
                // comments button.
                Intent i = new Intent(getApplicationContext(), ReserveMyTripActivity.class);
                i.putExtra(WHICH, USERSERIAL);
                i.putExtra(USERSERIAL, recipientserial );
                startActivity(i );
                overridePendingTransition(R.anim.open_next, R.anim.close_main);
            }

        });

        // A view holds one click listener, so this replaces the one set above: a click shows a
        // toast and then opens the conversation screen.
        btn_contact.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EspressoButtonClicked(v);
                alert("clicked");
                isViewConversationCallable();
            }

        });

        // Must run before the next line, which reads mDrawerList set inside it.
        CreateDrawerList();

        ((ImageView) mDrawerList.findViewById(R.id.drawer_settings_icon)).setImageDrawable(new IconDrawable(this, Iconify.IconValue.fa_github).colorRes(R.color.secondary).actionBarSize());

        // Starts the server lookup for the partner serial; its answer is handled in
        // onEventMainThread(ApiRecipientQueryRespDone).
        requestRecipientQueryResponse(recipientserial);
        fab_home = findViewById(R.id.fab_home);
        fab_home.setOnClickListener(fabHomeClickListener);
        Utils.configureFab(fab_home);

        iv_pickup_map = findViewById(R.id.iv_pickup_map);
        iv_pickup_map.setOnClickListener(mapPickupClickListener);

        iv_dropoff_map = findViewById(R.id.iv_dropoff_map);
        iv_dropoff_map.setOnClickListener(mapDropoffClickListener);

    }

    /**
     * Deletes through the provider's clear URI with no selection, using the application context's
     * resolver.
     */
    private void clearUserComments() {
        ContentResolver cr = VolleyApplication.getMyContext()
                .getContentResolver();
        cr.delete(HONKDBProvider.CONTENT_URI_USERCOMMENTS_CLEAR, null,
                null);
    }

    /**
     * Records in callFacebookProfile whether the caller asked for the profile screen, then starts
     * the Facebook query with an empty argument; the result comes back as
     * ApiFacebookQueryResponseDone.
     */
    private void requestAPIfbProfileQueryResponse(Boolean _callIntent) {

        callFacebookProfile = _callIntent;
        ApiFacebookQueryResponse aFacebook = new ApiFacebookQueryResponse();
        aFacebook.apiFacebookQueryResponse("");
    }

    public void onEventMainThread(ApiFacebookQueryResponseDone event) {

        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }

        // A message that contains a pair of adjacent double quotes counts as no Facebook profile
        // and hides the button; any other message enables the button and shows it.
        if (event.message.contains("\"\"") ) {
            btn_facebook.setText("No FB");
            btn_facebook.setVisibility(View.INVISIBLE);
            btn_facebook.setVisibility(View.INVISIBLE);
        } else {
            btn_facebook.setClickable(true);
            btn_facebook.setEnabled(true);
            btn_facebook.setText("Facebook");
            btn_facebook.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Wires the drawer toggle to the toolbar and gives each drawer item its click action; it needs
     * the support action bar set first so the toggle drives the toolbar's home button.
     */
    private void CreateDrawerList() {

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer);
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        // syncState matches the toggle's icon to the drawer's current open or closed state.
        actionBarDrawerToggle.syncState();
        mDrawerLayout.setDrawerListener(actionBarDrawerToggle);
        mDrawerList = (LinearLayout) findViewById(R.id.drawerList);

        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);

        mDrawerList.findViewById(R.id.drawer_home).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity in the task forward and
                // closes the activities above it, this one included.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                overridePendingTransition(R.anim.open_next, R.anim.close_main);
            }

        });

        mDrawerList.findViewById(R.id.drawer_exit).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);
                // Hides the Facebook button before the screen closes.
                btn_facebook.setText("No FB");
                btn_facebook.setVisibility(View.INVISIBLE);
                finish();
            }

        });

        mDrawerList.findViewById(R.id.drawer_settings).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);
                btn_facebook.setText("No FB");
                btn_facebook.setVisibility(View.INVISIBLE);
                Intent i = new Intent(getApplicationContext(), SettingsActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.open_next, R.anim.close_main);
            }

        });

        mDrawerList.findViewById(R.id.drawer_mail).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);
                btn_facebook.setText("No FB");
                btn_facebook.setVisibility(View.INVISIBLE);
                Intent i = new Intent(getApplicationContext(), ContactDorteRelActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.open_next, R.anim.close_main);
            }

        });

    }

    /**
     * Opens the conversation screen with no extras; the contact button and fab_home both end here.
     */
    private void isViewConversationCallable() {
        Intent i = new Intent(getApplicationContext(), ViewConversationContactActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.open_next, R.anim.close_main);
    }

    /**
     * Keeps screen_mode across recreation; onCreate reads it back when savedInstanceState is not
     * null.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("screen_mode", screen_mode);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Posts a FabricLogEvent for whatever subscriber logs screen views.
        EventBus.getDefault().post( new FabricLogEvent("photo"+TAG));

        pref_bug_issue = PrefUtils.getPrefBugIssue(getBaseContext());
        if (pref_bug_issue) {
            EspressoResume();
        }

        // registerSticky subscribes every onEventMainThread method here and at once delivers the
        // last sticky event of each of their types; the catch keeps a failed registration from
        // ending onResume.
        try {
            EventBus.getDefault().registerSticky(this);
        } catch (Exception e) {
            e.printStackTrace();

        }

        // Run again so the buttons and resStatus match screen_mode each time the screen returns.
        setScreenParameters();

    }

    /**
     * Picks action buttons by mode: pending shows only the reserve button as Accept Reservation,
     * active shows both with Cancel Reservation, and history hides both; any other value leaves
     * the layout's visibility and the current resStatus.
     */
    private void setScreenParameters() {

        if ( screen_mode.equals("pending") ) {
            btn_start_trip.setVisibility(View.INVISIBLE);
            btn_reservetrip.setVisibility(View.VISIBLE);
            btn_reservetrip.setText("Accept Reservation");
            resStatus = " (Pending)";
        } else if ( screen_mode.equals("active") ) {
            btn_start_trip.setVisibility(View.VISIBLE);
            btn_reservetrip.setVisibility(View.VISIBLE);
            btn_reservetrip.setText("Cancel Reservation");
            resStatus = " (Active)";
        } else if ( screen_mode.equals("history") ) {
            btn_start_trip.setVisibility(View.INVISIBLE);
            btn_reservetrip.setVisibility(View.INVISIBLE);
            resStatus = " (History)";
        }


    }

    /**
     * Asks the server for the user behind the stored tripmap serial, using the stored session ID;
     * its done event only dismisses the spinner.
     */
    private void requestGetUserFromTripmaps() {

        // Get the user from trip map.
        ApiTripOwnerQueryResp_GetUsrFromTripmaps aTripmapSerial = new ApiTripOwnerQueryResp_GetUsrFromTripmaps();
        aTripmapSerial.apiTripOwnerResponse(PrefUtils.getprefSessionID(getBaseContext()), PrefUtils.getPrefTripmapserial(getBaseContext()) );

    }

    public void onEventMainThread(ApiTripOwnerQueryRespDone_GetUsrFromTripmap event) {

        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }

    }

    /**
     * Shows the spinner and packs the session ID, partner serial and tripmap serial into
     * RecipientPostData, then posts that sticky before starting the request, so EventBus holds it
     * for any subscriber that registers later.
     */
    private void requestRecipientQueryResponse(String _partnerserial) {

        progress.show();
        ApiRecipientQueryResponse_GetRecipient aRecipient = new ApiRecipientQueryResponse_GetRecipient();
        RecipientPostData recipientPostData = new RecipientPostData();
        recipientPostData.addRecipientPostData(
                PrefUtils.getprefSessionID(getBaseContext()),
                _partnerserial,
                PrefUtils.getPrefTripmapserial(this));

        EventBus.getDefault().postSticky(recipientPostData);
        aRecipient.apiRecipientResponse();

    }

    /**
     * The message is taken as the recipient serial; it is stored first because both QueryRecipient
     * and the comments request read recipientserial.
     */
    public void onEventMainThread(ApiRecipientQueryRespDone event) {

        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }

        recipientserial = event.message;

        QueryRecipient();
        requestGetUserCommentsQueryResponse();

    }

    /**
     * Reads the recipient row for recipientserial from the local provider and fills the profile
     * views; only the first matching row is used, and with no row the views keep their current
     * text.
     */
    private void QueryRecipient() {
        // Cursor
        ContentResolver cr = getContentResolver();
        String[] projection = new String[] { "image_url", "userserial", "reservationstatus", "userstatus", "gender", "memberdate", "rating",
                "fulldescription", "comments", "firstname", "lastinitial", "smokes", "phoneconf" };
        // The serial is bound as a selection argument, so quotes in it can't change the query.
        String which_state = "userserial = ?";
        String[] which_args = new String[] { String.valueOf(recipientserial) };

        Cursor query = cr.query(HONKDBProvider.CONTENT_URI_RECIPIENT, projection, which_state,
                which_args, null);
        if (query.getCount() > 0) {

            query.moveToFirst(); //0 element
            // Sets isWebMember before the photo choice at the end of this method reads it.
            Check4WebMember(query, query.getString(query
                    .getColumnIndex("image_url")));

            if (query.getString(query.getColumnIndex("comments"))
                    .contains("driver")
                    || query.getString(query.getColumnIndex("comments"))
                    .contains("Driver")
                    || query.getString(query.getColumnIndex("comments"))
                    .contains("DRIVER")) {

                String reserveTripLiteral = "Reserve Trip";
                if (fees != null && fees.length() > 0
                        && fees.contains("$"))
                    reserveTripLiteral += " $ " + fees;

            }

            // A null gender or member date is shown as a single space instead of keeping the
            // earlier text.
            if (query.getString( query.getColumnIndex( "gender" )) != null) {
                tv_gender.setText( query.getString( query.getColumnIndex( "gender" )) );
            } else {
                tv_gender.setText(" ");
            }
            if (query.getString( query.getColumnIndex("memberdate" )) != null) {
                tv_membersince.setText( query.getString( query.getColumnIndex("memberdate" )));
            } else {
                tv_membersince.setText(" ");
            }
            // The rating text is replaced only when a rating is present; otherwise the earlier
            // text stays.
            if (query.getString( query.getColumnIndex( "rating" )) != null) {
                tv_rating.setText("Feedback: "+query.getString( query.getColumnIndex( "rating" ) ));
            }

            // Smoking status is shown only when the column is neither empty nor a single space;
            // otherwise the view is cleared.
            if (query.getString(query.getColumnIndex("smokes")).length() > 0
                    && !query.getString(query.getColumnIndex("smokes")).equals(" ")) {
                tv_smoker.setText("Smokes : "
                        + query.getString(query.getColumnIndex("smokes")));
            } else {
                tv_smoker.setText("");
            }


            // The first name alone is set first; the next block replaces it with first name plus
            // last initial when both are non-null, so "Ann" and "B" give "Ann B".
            if (query.getString(query.getColumnIndex("firstname")) != null
                    && !query.getString(query.getColumnIndex("firstname")).equals(" ")) {
                tv_first_name.setText(query.getString(query.getColumnIndex("firstname")));
            }

            if (     query.getString(query.getColumnIndex("firstname")) != null
                    && query.getString(query.getColumnIndex("lastinitial")) != null ) {

                tv_first_name.setText(
                        query.getString(query.getColumnIndex("firstname")) + " "
                                + query.getString(query.getColumnIndex("lastinitial")));

            }

            // The shown name is saved as the SMS partner name unless it is empty or the text "Your
            // Contact", so onCreate can show it next time.
            if (   tv_first_name.getText() != null
                    && tv_first_name.length() > 0
                    && !tv_first_name.getText().toString().equals("Your Contact")
                    ) {

                PrefUtils.setPrefSmsPartnerName(getBaseContext(), tv_first_name.getText().toString());

            }

            // Uses the placeholder photo when the recipient is a web member whose name differs
            // from the str_otto string, or when the first name is empty; the name test uses the
            // text composed just above.
            if (    ( isWebMember
                    && !tv_first_name.getText().toString().equals(getString(R.string.str_otto))
            )
                    || query.getString(query.getColumnIndex("firstname")).equals("")
                    ) {
                Picasso.with(getBaseContext()).load(R.drawable.photo_webuser).into(iv_driver_photo);

            } else if ( query.getString( query.getColumnIndex("image_url")) != null
                    && query.getString( query.getColumnIndex("image_url")).length() > 10
                    && query.getString( query.getColumnIndex("image_url")).contains("http")
                    ) {

                // This branch runs only for a URL longer than ten characters that contains http;
                // it stores the URL as the partner URL and loads it with Picasso with spaces
                // encoded, so "a b.jpg" becomes "a%20b.jpg". A shorter or non-http URL leaves the
                // photo unchanged.
                PrefUtils.setPrefSmsPartnerURL(getBaseContext(), query.getString( query.getColumnIndex("image_url" )));
                Picasso.with(getBaseContext()).load( query.getString( query.getColumnIndex( "image_url" )).replace(" ", "%20"))
                        .into(iv_driver_photo);
            }

        }
        // The cursor is closed whether or not a row matched.
        query.close();

        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }

    }

    /**
     * Requests the comment count for recipientserial with an empty first argument; the reply
     * arrives as ApiGetUserCommentsQueryResponseDone.
     */
    private void requestGetUserCommentsQueryResponse() {

        ApiGetUserCommentsQueryResponse apigetusercommentsQueryResponse = new ApiGetUserCommentsQueryResponse();
        apigetusercommentsQueryResponse.apiGetUserCommentsResponse("", recipientserial);

    }

    public void onEventMainThread(ApiGetUserCommentsQueryResponseDone event) {

        // A reply of "0" hides the comments button; any other reply, an empty one included, shows
        // it.
        if (event.message.equals("0")) {
            btn_comments.setVisibility(View.INVISIBLE);
        } else {
            btn_comments.setVisibility(View.VISIBLE);
        }


    }

    /**
     * The result rests on the phoneconf column: a value of "1" makes isWebMember false, and
     * anything else, null included, makes it true.
     */
    private void Check4WebMember(Cursor _query,
                                 String _image_url) {
        isWebMember = false;

        String imageTest = _image_url;
        if (imageTest.contains("--"))
            imageTest = "";
        if (imageTest.equals(" ")) {
        }

        String photo_conf = _query.getString(_query
                .getColumnIndex("phoneconf"));
        if (photo_conf != null && photo_conf.equals("1")) {
            isWebMember = false;
        } else {
            isWebMember = true; // Decides whether the web user image is loaded
        }

    }

    /**
     * Any Volley result dismisses the spinner; only a message containing the offline text also
     * shows it as a toast and closes the screen.
     */
    public void onEventMainThread(VolleyReturnEvent event) {
        if ( progress != null && progress.isShowing() ) {
            progress.dismiss();
        }
        if (event.message.contains("Internet connection unavailable.")) {

            // Cancel this activity

            alert(event.message);

            finish();

        }
    }

    @Override
    protected void onPause() {
        // Unregister for registered event for remote call complete
        EventBus.getDefault().unregister(this);
        // Unregistering before super stops event delivery while the screen is paused; onResume
        // registers again.
        super.onPause();

        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_onpause));
        }

    }

    /**
     * Logs the message for test replay while the bug-issue flag is on, then shows it as a long
     * toast on the application context.
     */
    public void alert(String toastmsg) {

        EspressoAlert(toastmsg);

        Toast.makeText(getApplicationContext(), toastmsg, Toast.LENGTH_LONG)
                .show();

    }

    @Override
    public void onBackPressed() {
        // Logged before super so the test trace keeps the order of actions.
        EspressoBack();
        super.onBackPressed();
        // Called after super.onBackPressed so the reverse animation applies to the closing of this
        // screen.
        overridePendingTransition(R.anim.open_main, R.anim.close_next);
        return;
    }

    /**
     * Refills the profile views from the provider using the current recipientserial.
     */
    public void onEventMainThread(ApiPartnerQueryRespDone_GetMyTrips event) {
        if ( progress != null && progress.isShowing() ) {
            progress.dismiss();
        }
        QueryRecipient();
    }

    /**
     * Required by View.OnClickListener; it only logs the click.
     */
    @Override
    public void onClick(View v) {

        EspressoButtonClicked(v);

    }

    /**
     * Fills the trip views from the first provider row whose _id equals the key and keeps its
     * coordinates for the map buttons; with no row nothing changes.
     */
    private void QueryTrip(int _key_id) {

        ContentResolver cr = VolleyApplication.getMyContext()
                .getContentResolver();

        // All the fields so that nulls if trip is old still showed.
        String[] projection = new String[] {
                "partnerserial", "expdatetime", "pickupaddress1","pickupaddress2","pickupcity",
                "pickupstate", "fee",
                "expdisplay", "ocity", "ostate", "olat","olon","dest",
                "dcity","dstate","dlat", "dlon","type"};

        // The key is written into the selection as a quoted literal, so 42 gives _id = '42'; being
        // an int, it can't carry other SQL.
        String str_which = "_id = '" + _key_id + "'";

        Cursor query = cr.query(HONKDBProvider.CONTENT_URI, projection, str_which, null, null);

        if (query.getCount() > 0) {

            query.moveToFirst();

            // getColumnIndexOrThrow throws IllegalArgumentException for a column missing from the
            // projection, unlike the getColumnIndex calls further down.
            tv_departs.setText(query.getString(query
                    .getColumnIndexOrThrow("expdisplay")));

            tv_fee.setText( query.getString( query
                    .getColumnIndexOrThrow("fee")));

            // City and state are joined with a comma, so "Austin" and "TX" give "Austin, TX";
            // because of the comma the text is never empty once a row is found, and the map
            // buttons test exactly that.
            tv_pickup_city_state.setText( query.getString( query
                    .getColumnIndexOrThrow("ocity"))+", "+
                    query.getString( query
                    .getColumnIndexOrThrow("ostate")));

            tv_pickup_address.setText(query.getString(query
                    .getColumnIndexOrThrow("pickupaddress1")));
            tv_dropoff_address.setText(query.getString(query.getColumnIndexOrThrow("dest")));

            tv_dropoff_city_state.setText(query.getString(query
                    .getColumnIndexOrThrow("dcity"))+", "+
                    query.getString(query
                            .getColumnIndexOrThrow("dstate")) );



            // A null type shows as a single space.
            if (query.getString(query.getColumnIndex("type")) != null) {
                tv_destination_type.setText(query.getString(query.getColumnIndex("type")));
            } else {
                tv_destination_type.setText( " " );
            }

            // screen_mode holds pending, active or history, so both places are kept for the maps.
            lat = query.getDouble(query.getColumnIndex("olat"));
            lon = query.getDouble(query.getColumnIndex("olon"));
            dlat = query.getDouble(query.getColumnIndex("dlat"));
            dlon = query.getDouble(query.getColumnIndex("dlon"));

        }
        query.close();

    }

    /**
     * Opens the address map in PICKUP mode with the pickup coordinates, but only when the pickup
     * city text is non-empty; otherwise it shows a toast saying the address isn't populated.
     */
    View.OnClickListener mapPickupClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            EspressoButtonClicked(v);

            if (tv_pickup_city_state.getText().length() > 0) {

                alert(getString(R.string.str_pickup_map));

                final Intent intent = new Intent(getApplicationContext(),
                        ReserveVerifyAddressMapActivity.class);

                intent.putExtra(ACTIVITY_MODE, PICKUP);
                intent.putExtra(LAT, lat);
                intent.putExtra(LON, lon);

                startActivity(intent);
                overridePendingTransition(R.anim.open_next, R.anim.close_main);

            } else {
                alert(getString(R.string.str_pickup_address_not_populated));
            }

        }
    };

    /**
     * Works like the pickup listener but sends DROPOFF with dlat and dlon and tests the drop-off
     * city text.
     */
    View.OnClickListener mapDropoffClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            EspressoButtonClicked(v);

            if (tv_dropoff_city_state.getText().length() > 0) {

                alert(getString(R.string.str_dropoff_map));

                final Intent intent = new Intent(getApplicationContext(),
                        ReserveVerifyAddressMapActivity.class);

                intent.putExtra(ACTIVITY_MODE, DROPOFF);
                intent.putExtra(LAT, dlat);
                intent.putExtra(LON, dlon);

                startActivity(intent);
                overridePendingTransition(R.anim.open_next, R.anim.close_main);

            } else {
                alert(getString(R.string.str_dropoff_address_not_populated));
            }

        }
    };

    /**
     * Set on the contact button in onCreate, where a later call replaces it; it opens the
     * conversation screen.
     */
    View.OnClickListener fabContractFixClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            EspressoButtonClicked(v);
            isViewConversationCallable();
        }
    };

    /**
     * Set on fab_home in onCreate; a click logs and opens the conversation screen.
     */
    View.OnClickListener fabHomeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            EspressoButtonClicked(v);
            isViewConversationCallable();
        }
    };

    View.OnClickListener contactClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            EspressoButtonClicked(v);
            isViewConversationCallable();
        }
    };

    /**
     * Writes two Espresso statements that replay a drawer tap: one opening the drawer and one
     * clicking the tapped item by its id name.
     */
    private void EspressoDrawerButtonClicked(View v) {

        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso:  onView(withId(R.id.drawer)).perform(actionOpenDrawer());");
        }

        if (pref_bug_issue) {
            // Strips the package prefix from the resource name. For example,
            // "com.dorterel.otto:id/drawer_home" becomes "drawer_home". getResourceName throws
            // Resources.NotFoundException for a view without an id.
            String IdAsString = v.getResources().getResourceName(v.getId()).replace( "com.dorterel.otto:id/", "");
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(withId(R.id." + IdAsString + ")).perform(click());");
        }
    }

    /**
     * Logs an Espresso statement that matches the clicked view by both a content description equal
     * to TAG and its id name, so a tap on btn_comments logs withId(R.id.btn_comments).
     */
    private void EspressoButtonClicked(View v) {

        if (pref_bug_issue) {
            String IdAsString = v.getResources().getResourceName(v.getId()).replace("com.dorterel.otto:id/", "");
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(allOf(withContentDescription(\"" + TAG + "\"),withId(R.id." + IdAsString + "))).perform(click());");
        }

    }

    /**
     * Logs a typeText statement carrying the field's current text.
     */
    private void EspressoEditText( EditText _edittext) {
        if (pref_bug_issue) {
            String IdAsString = _edittext.getResources().getResourceName(_edittext.getId())
                    .replace("com.dorterel.otto:id/", "");
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(withId(R.id." + IdAsString + ")).perform(typeText(\"" + _edittext.getText().toString() + "\"));");
        }
    }

    /**
     * Logs a pressBack statement followed by a one-second sleep statement, so a replayed test
     * waits for the screen change.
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
     * Marks the resume in the log with a comment statement naming this screen.
     */
    private void EspressoResume() {
        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: // onResume " + TAG);
        }
    }

    /**
     * Logs an assertion that a toast with this message was shown.
     */
    private void EspressoAlert(String toastmsg) {

        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: isToastMessageDisplayed(\"" + toastmsg + "\");");
        }

    }

}
