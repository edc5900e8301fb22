/*
 * Shows a limited profile of one selected contact and lets the user message them, read their
 * comments, reserve a trip or open their Facebook page. onCreate reads the "fees" and "type"
 * extras, takes the contact serial from preferences and builds the views. It then posts the
 * recipient request data as a sticky event and starts the recipient and Facebook API calls.
 * Replies come back through the EventBus onEventMainThread handlers, which run only between the
 * sticky registration in onResume and the unregister in onPause. The recipient reply stores the
 * returned serial, QueryRecipient fills the views from the provider row, and the comments reply
 * sets whether the comments button is shown. One shared progress dialog is shown by the recipient
 * request, and each handler dismisses it only if it is still showing.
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
import android.widget.RelativeLayout;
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
import com.dorterel.otto.reservation.ReserveTripActivity;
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

//ContactReserveActivity - App screen which shows the user a limited Profile of their Driver/Rider so they can Contact and reserve a ride from them.
public class ContactReserveActivity extends MyActionBarActivity
        implements View.OnClickListener {
    /**
     * Used as the Flurry event name, the Crashlytics log tag and the content description written
     * into the Espresso click lines.
     */
    private static final String TAG = ContactReserveActivity.class.getSimpleName();
    //Facebook
    public static final String FACEBOOK = "Facebook";
    public static final String FACEBOOK1 = "facebook";
    public static final String FREE = "Free";
    public static final String FEES = "fees";
    public static final String TYPE = "type";
    public static final String RIDER = "Rider";
    private static final String PREF_BUG_ISSUE = "PREF_BUG_ISSUE";
    /**
     * When true, lifecycle steps, clicks and toasts are written to Crashlytics as Espresso test
     * lines; it is re-read from preferences in both onCreate and onResume.
     */
    private boolean pref_bug_issue = false;

    /**
     * Starts as the stored SMS partner serial and is replaced by the recipient reply; it is the
     * provider selection argument and the serial passed to the comments and reservation screens.
     */
    private String recipientserial = "";
    private ImageView iv_driver_photo;
    private TextView tv_introduce_yourself;
    private TextView tv_gender;
    private TextView tv_smoker;
    private TextView tv_membersince;
    private TextView tv_first_name;
    private TextView tv_licplate;
    private TextView tv_rating;
    private TextView tv_destination_type;

    private Button btn_facebook;
    private Button btn_contact;
    private Button btn_viewcomments;
    private Button btn_reservetrip;

    private RelativeLayout card_driver_info;

    //Extras passed to the comments and reservation screens
    public static final String WHICH = "which";
    public static final String USERSERIAL = "userserial";

    public static final String DRIVER = "driver";
    public static final String DRIVER1 = "Driver";
    public static final String DRIVER2 = "DRIVER";
    public static final String YOUR_CONTACT = "Your Contact";

    //Drawer
    private Toolbar toolbar;
    private DrawerLayout mDrawerLayout;
    private LinearLayout mDrawerList;
    private ActionBarDrawerToggle actionBarDrawerToggle;

    //FAB
    private Button fabButton;
    private View ib_contact_fix;
    private View fab_home;

    private Bundle extras;
    private String activity_mode;

    /**
     * Read by the comments and reserve button handlers; while it is false, a tap starts the next
     * screen.
     */
    private Boolean ignore_btn_viewcomments = false;
    /**
     * Shared spinner: requestRecipientQueryResponse shows it, and every handler checks isShowing
     * before dismissing, so whichever reply comes first closes it.
     */
    private ProgressDialog progress;
    private Boolean partnerQueried = false;
    /**
     * Set by Check4WebMember from the phone confirmation column and read later in QueryRecipient
     * to choose the placeholder photo.
     */
    private Boolean isWebMember = false;
    private Integer partnerCount = 0;
    /**
     * One-shot flag: when the Facebook reply arrives with it set, the web view opens and the flag
     * is cleared.
     */
    private Boolean callFacebookProfile = false;
    Activity activity;
    /**
     * Holds the trip fee text; a non-empty value containing "$" switches QueryRecipient into
     * reserve mode.
     */
    private String fees = "";
    /**
     * "line" hides the comments, contact and rating views and makes the info card 70 px taller
     * than the photo; the " " default keeps the equals calls working when no extras are passed.
     */
    private String type = " ";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlurryAgent.logEvent(TAG);

        pref_bug_issue = PrefUtils.getPrefBugIssue(getBaseContext());

        this.activity = activity;
        partnerQueried = false;
        partnerCount = 0;

        // Blanks the stored Facebook URL and ID before this screen's Facebook request is made.
        PrefUtils.setPrefFacebookURL(this.getBaseContext(), "") ;
        PrefUtils.setPrefFacebookID( this.getBaseContext(),"");

        // Deletes the cached comments before this contact's comments are requested.
        clearUserComments();
        recipientserial="";

        //Retrieve extras
        {
            extras=getIntent().getExtras();
            if(extras == null){
                activity_mode= "";
                type = " ";
            }else{
                // activity_mode and fees both take the "fees" extra, e.g. "Free ride" becomes "",
                // "$5" stays "$5" and a missing extra (null) becomes "".
                activity_mode= extras.getString(FEES);
                type = extras.getString(TYPE);
                fees = activity_mode;
                //If we pass in free, just remove it.
                if (fees != null && fees.contains(FREE)){
                    fees = "";
                }
                if (fees == null){
                    fees = "";
                }
            }
        }
        // The contact to show comes from the stored SMS partner serial, not from the intent.
        recipientserial = PrefUtils.getPrefSmsPartnerSerial(this.getBaseContext());

        if ( pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_oncreate_setcontentview));
        }

        // Must run before the findViewById calls below, which would otherwise return null.
        setContentView(R.layout.activity_contact_reserve);

        // Created before requestRecipientQueryResponse, which calls show on it.
        progress = new ProgressDialog(this);
        progress.setMessage(getString(R.string.str_loading_your_selected_contact));
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.str_contact);

        iv_driver_photo = (ImageView) findViewById(R.id.iv_driver_photo);
        tv_gender = (TextView) findViewById(R.id.tv_gender);
        tv_membersince = (TextView) findViewById(R.id.tv_membersince);
        // This field is bound to the tv_trip_fee view; QueryRecipient puts the contact's full
        // description in it.
        tv_introduce_yourself = (TextView) findViewById(R.id.tv_trip_fee);
        tv_rating = (TextView) findViewById(R.id.tv_rating);
        tv_smoker = (TextView) findViewById(R.id.tv_smoker);
        tv_first_name = (TextView) findViewById(R.id.tv_first_name);
        tv_destination_type = (TextView) findViewById(R.id.tv_destination_type);
        tv_licplate = (TextView) findViewById(R.id.tv_licplate);
        btn_contact = (Button) findViewById(R.id.btn_contact);
        btn_viewcomments = (Button) findViewById(R.id.btn_viewcomments);

        // Shows the stored partner name at once; QueryRecipient overwrites it once the provider
        // row is read.
        tv_first_name.setText(PrefUtils.getPrefSmsPartnerName(getBaseContext()));

        //Adjust this to the height of the Photo.
        card_driver_info = (RelativeLayout) findViewById(R.id.card_driver_info);
        // Posted so it runs after layout, when getHeight returns the measured height instead of 0;
        // e.g. a 200 px photo gives a minimum card height of 270 in line mode and 200 otherwise.
        iv_driver_photo.post(new Runnable() {
            public void run() {
        int iv_driver_photo_height =  iv_driver_photo.getHeight();
        if(type.equals("line")) {
            card_driver_info.setMinimumHeight(iv_driver_photo_height + 70);
        } else{
            card_driver_info.setMinimumHeight(iv_driver_photo_height);
        }
            }
        });


        if(type.equals("line")) {
            btn_viewcomments.setVisibility(View.INVISIBLE);
            btn_contact.setVisibility(View.INVISIBLE);
            tv_rating.setVisibility(View.INVISIBLE);
        }else {
            btn_viewcomments.setVisibility(View.VISIBLE);
            btn_contact.setVisibility(View.VISIBLE);
            tv_rating.setVisibility(View.VISIBLE);
        }
        // The contact button shares the conversation-opening behaviour with the home FAB.
        btn_contact.setOnClickListener(fabContractFixClickListener);
        btn_viewcomments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoButtonClicked( v);

                if (!ignore_btn_viewcomments) {
                    Intent i = new Intent(getApplicationContext(), ViewCommentsActivity.class);
                    // The comments screen gets WHICH set to "userserial" and the serial under that
                    // same key.
                    i.putExtra(WHICH, USERSERIAL);
                    i.putExtra(USERSERIAL, recipientserial);
                    startActivity(i);
                    overridePendingTransition(R.anim.open_next, R.anim.close_main);
                }
            }
        });

        btn_reservetrip = (Button) findViewById(R.id.btn_reservetrip);
        // Hidden until QueryRecipient finds a fee containing "$".
        btn_reservetrip.setVisibility(View.INVISIBLE);
        btn_reservetrip.setOnClickListener( new View.OnClickListener( ) {
            @Override
            public void onClick( View v ) {
                EspressoButtonClicked( v);

                if (!ignore_btn_viewcomments) {
                    Intent i = new Intent(getApplicationContext(), ReserveTripActivity.class);
                    i.putExtra(WHICH, USERSERIAL);
                    i.putExtra(USERSERIAL, recipientserial);
                    startActivity(i);
                    overridePendingTransition(R.anim.open_next, R.anim.close_main);
                }
            }
        } );

        btn_facebook = (Button) findViewById(R.id.btn_facebook);
        // Starts hidden with the no-Facebook label; the Facebook reply handler decides whether it
        // appears.
        btn_facebook.setText(R.string.str_no_fb);
        btn_facebook.setVisibility(View.INVISIBLE);

        btn_facebook.setClickable(true);
        btn_facebook.setEnabled(true);


        btn_facebook.setOnClickListener( new View.OnClickListener( ) {
            @Override
            public void onClick( View v ) {
                EspressoButtonClicked( v);

                // Opens the web view only when the label is exactly "Facebook", which the reply
                // handler sets; with any other label a tap just hides the button.
                if (btn_facebook.getText().toString().equals(FACEBOOK)) {
                    Intent i = new Intent(getApplicationContext(), WebViewActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.open_next, R.anim.close_main);
                } else {
                    btn_facebook.setVisibility(View.INVISIBLE);
                }
            }
        } );

        // Must run before the next statement, which reads mDrawerList, and after the toolbar is
        // set, because the drawer toggle is tied to it.
        CreateDrawerList();

        //Drawer ListView
        ( (ImageView) mDrawerList.findViewById(R.id.drawer_settings_icon) ).setImageDrawable(new IconDrawable(this, Iconify.IconValue.fa_github).colorRes(R.color.secondary).actionBarSize());

        //Enlarge the FAB's touch area vertically.
        fabButton = (Button) findViewById(R.id.fab_button);

        ( (View) fabButton.getParent() ).post( new Runnable() {
            @Override
            public void run( ) {
                // Posted so the hit rectangle has laid-out bounds; it is widened 25 px up and
                // down, e.g. top 100 and bottom 156 become 75 and 181.
                Rect r = new Rect( );
                fabButton.getHitRect( r );
                r.top = r.top - 25;
                r.bottom = r.bottom + 25;
                ( (View) fabButton.getParent() ).setTouchDelegate( new TouchDelegate( r, fabButton ) );
            }
        } );
        // The FAB stays hidden even though its enlarged touch area is set up.
        fabButton.setVisibility(View.INVISIBLE);

        //Request the profile of the selected contact.
        requestRecipientQueryResponse(recipientserial);

        // The home FAB also opens the conversation screen, through fabHomeClickListener.
        fab_home = findViewById(R.id.fab_home);
        fab_home.setOnClickListener(fabHomeClickListener);

        Utils.configureFab(fab_home);

        // Asks whether the contact has a Facebook profile; the reply sets the Facebook button.
        requestAPIfbProfileQueryResponse(false);
    }



    //Clears the cached user comments from the provider.
    private void clearUserComments( ) {

        // Uses the application context's resolver; the clear URI with no selection removes the
        // cached comments.
        final ContentResolver cr2 = VolleyApplication.getMyContext().getContentResolver( );
        cr2.delete( HONKDBProvider.CONTENT_URI_USERCOMMENTS_CLEAR, null, null );
    }

    //Requests the Facebook profile; optionally opens it once the reply arrives.
    private void requestAPIfbProfileQueryResponse(Boolean _callIntent ) {

        // onCreate passes false, so the reply only updates the Facebook button and does not open
        // the web view.
        this.callFacebookProfile = _callIntent;
        ApiFacebookQueryResponse  aGetImage = new ApiFacebookQueryResponse( );
        aGetImage.apiFacebookQueryResponse("");
    }

    
    /**
     * A reply containing two adjacent double quotes, such as an empty quoted value, means there is
     * no profile and the button stays hidden; any other reply shows an enabled "Facebook" button.
     */
    public void onEventMainThread( ApiFacebookQueryResponseDone event ) {

        if (this.progress != null && this.progress.isShowing()) {
            this.progress.dismiss();
        }

        //Show the FB Button and url, so when the user clicks Call the WebView.
        if (event.message.contains("\"\"")) {
            btn_facebook.setText("No FB");
            btn_facebook.setVisibility(View.INVISIBLE);
            btn_facebook.setVisibility(View.INVISIBLE);
        } else {
            btn_facebook.setClickable(true);
            btn_facebook.setEnabled(true);
            btn_facebook.setText("Facebook");
            btn_facebook.setVisibility(View.VISIBLE);
        }

        if (this.callFacebookProfile) {
            // Flips true to false, so later replies do not open the web view again.
            this.callFacebookProfile = !this.callFacebookProfile;
            Intent i = new Intent(getApplicationContext(), WebViewActivity.class);
            startActivity(i);
            overridePendingTransition(R.anim.open_next, R.anim.close_main);
        }
    }

    //Drawer ListView
    private void CreateDrawerList() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer);
        // The toggle links the drawer to the toolbar's navigation icon; syncState makes the icon
        // match the drawer's current open or closed state.
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        actionBarDrawerToggle.syncState();
        mDrawerLayout.setDrawerListener(actionBarDrawerToggle);

        mDrawerList = (LinearLayout) findViewById(R.id.drawerList);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);


        // Each drawer item resets the Facebook button to its hidden no-FB state before leaving the
        // screen.
        mDrawerList.findViewById(R.id.drawer_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);
                btn_facebook.setText(R.string.str_no_fb);
                btn_facebook.setVisibility(View.INVISIBLE);
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                // CLEAR_TOP returns to an existing MainActivity in the task and closes the
                // activities above it.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                overridePendingTransition(R.anim.open_next, R.anim.close_main);
            }
        });




        mDrawerList.findViewById(R.id.drawer_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);
                btn_facebook.setText(R.string.str_no_fb);
                btn_facebook.setVisibility(View.INVISIBLE);

                // Closes this screen with no transition override, unlike the other drawer items.
                finish();
            }
        });

        mDrawerList.findViewById(R.id.drawer_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);
                btn_facebook.setText(R.string.str_no_fb);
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
                btn_facebook.setText(R.string.str_no_fb);
                btn_facebook.setVisibility(View.INVISIBLE);

                Intent i = new Intent(getApplicationContext(), ContactDorteRelActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.open_next, R.anim.close_main);
            }
        });
    }


    /**
     * Attached to the contact button; it logs the click and opens the conversation screen.
     */
    View.OnClickListener fabContractFixClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EspressoButtonClicked(v);
            isViewConversationCallable();
        }
    };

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
     * Performs no check and always starts the conversation screen with the forward animations.
     */
    private void isViewConversationCallable() {

            Intent i = new Intent(getApplicationContext(), ViewConversationContactActivity.class);
            startActivity(i);
            overridePendingTransition(R.anim.open_next, R.anim.close_main);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only the Facebook label is saved, under the "facebook" key, so after recreation the
        // button's click test in onCreate sees the same label; its visibility is not saved.
        CharSequence csTemp = btn_facebook.getText();
        outState.putCharSequence( FACEBOOK1, csTemp);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);

        // Android calls this only with a non-null bundle, after onCreate has rebuilt btn_facebook.
        CharSequence csTemp = savedState.getCharSequence(FACEBOOK1);
        btn_facebook.setText(csTemp);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The Fabric log event goes out on the bus before this activity registers.
        EventBus.getDefault().post(new FabricLogEvent("photo" + TAG));
        pref_bug_issue = PrefUtils.getPrefBugIssue(getBaseContext());
        if (pref_bug_issue) {
            EspressoResume();
        }

        try {
            // Sticky registration also delivers the latest sticky event of each handled type at
            // once, so a reply posted as sticky while this screen was paused still reaches its
            // handler.
            EventBus.getDefault().registerSticky( this );
        } catch( Exception e) {
            // Registering again throws when this activity is already registered
            e.printStackTrace();
        }
    }

    /**
     * Sends the session ID and stored tripmap serial; the matching reply handler below only
     * dismisses the spinner.
     */
    private void requestGetUserFromTripmaps() {
        ApiTripOwnerQueryResp_GetUsrFromTripmaps aTripmapSerial = new    ApiTripOwnerQueryResp_GetUsrFromTripmaps();
        aTripmapSerial.apiTripOwnerResponse(PrefUtils.getprefSessionID( this.getBaseContext()), PrefUtils.getPrefTripmapserial(this.getBaseContext()));
    }

    public void onEventMainThread( ApiTripOwnerQueryRespDone_GetUsrFromTripmap ev ) {

        if ( this.progress != null && this.progress.isShowing( ) ) {
            this.progress.dismiss( );
        }
    }

    //Posts the recipient request data and calls the recipient API.
    private void requestRecipientQueryResponse(String _partnerserial) {

        // Closed by the recipient reply, by the end of QueryRecipient or by a Volley error event.
        this.progress.show();

        ApiRecipientQueryResponse_GetRecipient  aRecipient = new ApiRecipientQueryResponse_GetRecipient();

        RecipientPostData recipientPostData= new RecipientPostData();
        recipientPostData.addRecipientPostData(PrefUtils.getprefSessionID( this.getBaseContext()), _partnerserial,  PrefUtils.getPrefTripmapserial(this));
        // Posted as sticky before the API call, so a subscriber that registers afterwards still
        // receives the session, partner serial and tripmap serial.
        EventBus.getDefault( ).postSticky( recipientPostData );

        aRecipient.apiRecipientResponse();
    }

    public void onEventMainThread(ApiRecipientQueryRespDone ev ) {

        if ( this.progress != null && this.progress.isShowing( ) ) {
            this.progress.dismiss( );
        }

        // The serial from the reply must be stored before QueryRecipient and the comments request,
        // since both read this field.
        this.recipientserial = ev.message;
        QueryRecipient();
        requestGetUserCommentsQueryResponse();
    }

    /**
     * Reads the provider row for recipientserial and fills the profile views; with no row the
     * views keep their earlier values and only the spinner is dismissed.
     */
    private void QueryRecipient( ) {
        // Fetch the recipient from the provider
        ContentResolver cr = getContentResolver( );
        String image_url;

        // Query parameters
        String[] projection = { "image_url",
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
                "phoneconf"
        };

        String which_state="userserial = ?";
        String[] which_args = { this.recipientserial };
        // The serial is bound through the "?" placeholder rather than joined into the selection
        // string.
        Cursor query = cr.query( HONKDBProvider.CONTENT_URI_RECIPIENT, projection, which_state, which_args, null );
        try {

        // Only the first row is used when several rows share the serial.
        if(query.getCount() > 0) {
            query.moveToFirst();
            image_url = query.getString(query.getColumnIndex("image_url"));
            Check4WebMember(query, image_url);

            String reserveTripLiteral = getString(R.string.str_offer_ride);

            // Matches "driver", "Driver" or "DRIVER" anywhere in comments, e.g. "Driver to
            // airport" labels the contact as a driver; other casings such as "dRiver" fall to the
            // rider branch.
            if (query.getString(query.getColumnIndex("comments")).contains(DRIVER) ||
                query.getString(query.getColumnIndex("comments")).contains(DRIVER1) ||
                query.getString(query.getColumnIndex("comments")).contains(DRIVER2) ) {
                    tv_licplate.setText(R.string.str_driver);
                    // In the driver branch the label stays the offer-ride text with or without a
                    // fee.
                    if (fees != null   &&   fees.length() > 0   &&   fees.contains("$")){
                        reserveTripLiteral = getString(R.string.str_offer_ride);
                    }
            }else {
                    tv_licplate.setText(RIDER);
                    reserveTripLiteral = getString(R.string.str_reserver_trip);
                    // For a rider the fee is appended, e.g. fees "$12" gives the reserve-trip text
                    // followed by " $12".
                    if (fees != null   &&   fees.length() > 0     &&    fees.contains("$")){
                        reserveTripLiteral = reserveTripLiteral + " " + fees;
                    }
            }

            // A fee only counts when it contains "$". With a fee the Facebook button is removed
            // from layout (GONE) and the reserve button shows its label. Without one it is shown
            // until the Facebook reply or the web-member check hides it.
            if (fees != null   &&   fees.length() > 0   &&   fees.contains("$")) {
                btn_facebook.setVisibility(View.GONE);
                btn_reservetrip.setVisibility(View.VISIBLE);
                btn_reservetrip.setText(reserveTripLiteral);
                getSupportActionBar().setTitle(R.string.str_contact_reserve);
            }else{
                btn_facebook.setVisibility(View.VISIBLE);
                btn_reservetrip.setVisibility(View.INVISIBLE);
            }

            // A null column leaves a single space in the view; the same rule applies to member
            // date, description and comments below.
            String gender ="";
            if (query.getString(query.getColumnIndex("gender")) != null){
                gender = query.getString(query.getColumnIndex("gender"));
                tv_gender.setText(gender);
            }else{
                tv_gender.setText(" ");
            }

            if (query.getString(query.getColumnIndex("memberdate")) != null){
                tv_membersince.setText(query.getString(query.getColumnIndex("memberdate")));
            }else {
                tv_membersince.setText(" ");
            }

            if (query.getString(query.getColumnIndex("fulldescription")) != null){
                tv_introduce_yourself.setText(query.getString(query.getColumnIndex("fulldescription")));
            }else{
                tv_introduce_yourself.setText(" ");
            }

            // A null rating leaves the view unchanged.
            if (query.getString(query.getColumnIndex("rating")) != null){
                tv_rating.setText(getString(R.string.str_feedback_colon)+query.getString(query.getColumnIndex("rating")));
            }

            // An empty or single-space smokes value clears the view; anything else is shown after
            // the smokes label.
            if (query.getString(query.getColumnIndex("smokes")).length()>0 &&     !query.getString(query.getColumnIndex("smokes")).equals(" ") ){
                tv_smoker.setText(getString(R.string.str_smokes_colon)+query.getString(query.getColumnIndex("smokes")));
            }else{
                tv_smoker.setText("");
            }

            // The first name alone replaces the stored name unless it is a single space.
            if (query.getString(query.getColumnIndex("firstname")) != null ){
                if (!query.getString(query.getColumnIndex("firstname")).equals(" ")) {
                    tv_first_name.setText(query.getString(query.getColumnIndex("firstname")));
                }
            }

            // When both parts are non-null the view is overwritten with first name, a space and
            // the last initial, e.g. "Ana" and "B." give "Ana B.".
            if (query.getString(query.getColumnIndex("firstname")) != null && query.getString(query.getColumnIndex("lastinitial")) != null){
                tv_first_name.setText(query.getString(query.getColumnIndex("firstname")) + " " + query.getString(query.getColumnIndex("lastinitial")));
            }

            // Saves the shown name as the partner name unless it is the "Your Contact"
            // placeholder.
            if ( tv_first_name.getText() != null &&  tv_first_name.length() > 0  &&  !tv_first_name.getText().toString().equals(YOUR_CONTACT)) {
                PrefUtils.setPrefSmsPartnerName(this.getBaseContext(), tv_first_name.getText().toString());
            }

            if (query.getString(query.getColumnIndex("comments")) != null){
                tv_destination_type.setText(query.getString(query.getColumnIndex("comments")));
            }else{
                tv_destination_type.setText(" ");
            }

            // The placeholder photo is used for a web member whose name is not the app's own name
            // string, or when firstname is empty; the Facebook button is hidden in that case.
            if ((  isWebMember   &&   !tv_first_name.getText().toString().equals(getString(R.string.str_otto)))||
                query.getString(query.getColumnIndex("firstname")).equals("") ) {
                //Web members always get the placeholder photo.
                Picasso.with(this.getBaseContext())
                            .load(R.drawable.photo_webuser)
                            .into(iv_driver_photo);
                btn_facebook.setVisibility( View.INVISIBLE );

            } else {
                if (query.getString(query.getColumnIndex("image_url")) != null && query.getString(query.getColumnIndex("image_url")).length() > 10 && query.getString(query.getColumnIndex("image_url")).contains("http")) {
                    PrefUtils.setPrefSmsPartnerURL(this.getBaseContext(), query.getString(query.getColumnIndex("image_url")));
                    Picasso.with(this.getBaseContext())
                            .load(query.getString(query.getColumnIndex("image_url")).replace(" ", "%20"))
                            .into(iv_driver_photo);
                }
            }
        }
        } finally {
            // Closing in finally releases the cursor even if a view update above throws.
            query.close();
        }

        if(this.progress != null && this.progress.isShowing()) {
            this.progress.dismiss();
        }
    }


    /**
     * Asks for the comments of the stored recipient serial, with an empty first argument.
     */
    private void requestGetUserCommentsQueryResponse() {
        ApiGetUserCommentsQueryResponse apigetusercommentsQueryResponse = new ApiGetUserCommentsQueryResponse();
        apigetusercommentsQueryResponse.apiGetUserCommentsResponse("", this.recipientserial );
    }

    
    public void onEventMainThread( ApiGetUserCommentsQueryResponseDone event ) {
        // A reply of "0" hides the comments button and any other reply shows it, which can make it
        // visible again even in line mode.
        if (event.message.equals("0")) {
            btn_viewcomments.setVisibility(View.INVISIBLE);
        } else {
            btn_viewcomments.setVisibility(View.VISIBLE);
        }
    }


    private void Check4WebMember(Cursor query, String image_url) {
        // Recipients without a confirmed phone are treated as web members
        String photo_url = image_url;
        this.isWebMember = false;
        if (photo_url.contains("--")) {
            photo_url = "";
        }

        if (photo_url.equals(" ")) {
        }

        // Only the phone confirmation column sets the result; the photo URL checks above do not.
        String photo_conf = query.getString(query.getColumnIndex("phoneconf"));


        // E.g. "1" gives false, while "0", any other value or null gives true.
        if ((photo_conf != null && photo_conf.equals("1"))) {
            this.isWebMember = false;
        } else {
            this.isWebMember = true;
        }
    }

    /**
     * Any Volley error closes the spinner; only a message containing the no-internet text also
     * shows a toast and closes the screen.
     */
    public void onEventMainThread( VolleyReturnEvent event) {
        //The error Listener response
        if(this.progress != null && this.progress.isShowing()) {
            this.progress.dismiss();
        }

        if ( event.message.contains( getString( R.string.str_internet_connection_unavailable) ) ) {
            alert( event.message );
            finish();
        }
    }

    @Override
    protected void onPause() {

        // Unregistering before super stops all handlers while the screen is paused; onResume
        // registers again.
        EventBus.getDefault( ).unregister( this );
        super.onPause();
        if ( pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_onpause));
        }
    }

    /**
     * Logs the Espresso toast check first, then shows the message with the application context so
     * the toast does not depend on this activity.
     */
    public void alert (String toastmsg){
        EspressoAlert( toastmsg);
        Toast.makeText(getApplicationContext(), toastmsg, Toast.LENGTH_LONG).show();
    }
    
    @Override
    public void onBackPressed() {
        EspressoBack();

        // Resets the Facebook button to its hidden state before leaving.
        btn_facebook.setText(R.string.str_no_fb);
        btn_facebook.setVisibility(View.INVISIBLE);

        super.onBackPressed();
        // Uses the reverse animations of the forward transitions used elsewhere on this screen.
        overridePendingTransition(R.anim.open_main, R.anim.close_next);
    }

    /**
     * A partner trips reply re-reads the provider so the profile reflects the refreshed data.
     */
    public void onEventMainThread( ApiPartnerQueryRespDone_GetMyTrips event ) {

        if ( this.progress != null && this.progress.isShowing( ) ) {
            this.progress.dismiss( );
        }

        //Call again to populate the contact.
        QueryRecipient();
    }


    /**
     * The interface listener only logs the click; each button has its own listener that does the
     * work.
     */
    @Override
    public void onClick(View v) {

        EspressoButtonClicked(v);
    }

    /**
     * Logs a drawer-open step followed by a click on the tapped item, both only when bug logging
     * is on.
     */
    private void EspressoDrawerButtonClicked(View v) {
        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso:  onView(withId(R.id.drawer)).perform(actionOpenDrawer());");
        }

        if (pref_bug_issue) {
            // Strips the package prefix, e.g. "com.dorterel.otto:id/drawer_home" becomes
            // "drawer_home". getResourceName throws for a view without an id, so views logged here
            // need one.
            String IdAsString = v.getResources( ).getResourceName( v.getId( ) ).replace("com.dorterel.otto:id/", "");
            Crashlytics.log( Log.ERROR, TAG, "-                               :Espresso: onView(withId(R.id." + IdAsString + ")).perform(click());" );
        }
    }

    private void EspressoButtonClicked(View v) {
        if (pref_bug_issue) {
            String IdAsString = v.getResources( ).getResourceName( v.getId( ) ).replace("com.dorterel.otto:id/", "");
            // The click line also matches on content description TAG, pointing the recorded test
            // at this screen's view.
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(allOf(withContentDescription(\"" + TAG + "\"),withId(R.id." + IdAsString + "))).perform(click());");
        }

    }

    /**
     * Logs a typeText step carrying the field's current text.
     */
    private void EspressoEditText(EditText _edittext) {
        if (pref_bug_issue) {
            String IdAsString = _edittext.getResources( ).getResourceName( _edittext.getId( ) ).replace("com.dorterel.otto:id/", "");
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(withId(R.id." + IdAsString + ")).perform(typeText(\"" + _edittext.getText( ).toString( ) + "\"));");
        }
    }

    /**
     * Logs the back press followed by a one-second sleep step for the recorded test.
     */
    private void EspressoBack() {
        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: pressBack();");
        }
        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: SystemClock.sleep(TimeUnit.SECONDS.toMillis(1));");
        }
    }

    private void EspressoResume() {
        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: // onResume " + TAG);
        }
    }

    /**
     * Logs a toast check with the same message that alert then shows.
     */
    private void EspressoAlert(String toastmsg) {
        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: isToastMessageDisplayed(\"" + toastmsg + "\");");
        }
    }
}
