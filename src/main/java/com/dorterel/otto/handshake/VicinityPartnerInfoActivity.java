/*
 * Shows the profile of one chosen partner, identified by a serial that arrives in the
 * ACTIVITY_MODE extra or was stored in preferences earlier, and offers call, contact, comments,
 * Facebook and start-trip actions. onCreate sets up the views and starts server requests for the
 * recipient, the Facebook profile and later the comment count. Replies come back as EventBus
 * events to the onEventMainThread handlers, which are only delivered between registerSticky in
 * onResume and unregister in onPause. The recipient reply triggers queryRecipient, which reads the
 * partner row from the local content provider by the stored serial and fills the card. When the
 * bug-issue preference is on, user actions are also written to Crashlytics as Espresso-style test
 * steps.
 */
package com.dorterel.otto.handshake;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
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
import com.dorterel.otto.modelinterfaces.ApiMakeCallResponse;
import com.dorterel.otto.modelinterfaces.ApiRecipientQueryResponse_GetRecipient;
import com.dorterel.otto.models.RecipientPostData;
import com.dorterel.otto.ui.ContactDorteRelActivity;
import com.dorterel.otto.ui.ConversationsActivity;
import com.dorterel.otto.ui.ViewCommentsActivity;
import com.dorterel.otto.ui.ViewConversationPartnerActivity;
import com.dorterel.otto.ui.WebViewActivity;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.Utils;
import com.dorterel.otto.util.eventbus.ApiFacebookQueryResponseDone;
import com.dorterel.otto.util.eventbus.ApiGetUserCommentsQueryResponseDone;
import com.dorterel.otto.util.eventbus.ApiMakeCallResponseDone;
import com.dorterel.otto.util.eventbus.ApiRecipientQueryRespDone;
import com.dorterel.otto.util.eventbus.ApiTripOwnerQueryRespDone_GetUsrFromTripmap;
import com.dorterel.otto.util.eventbus.VolleyReturnEvent;
import com.dorterel.otto.widget.EspressoTextWatcher;
import com.dorterel.otto.widget.FloatingActionButton;
import com.dorterel.otto.zmainapp.MainActivity;
import com.dorterel.otto.zmainapp.MyActionBarActivity;
import com.dorterel.otto.zmainapp.VolleyApplication;
import com.flurry.android.FlurryAgent;
import com.joanzapata.android.iconify.IconDrawable;
import com.joanzapata.android.iconify.Iconify;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

public class VicinityPartnerInfoActivity extends MyActionBarActivity {

    private static final String TAG = VicinityPartnerInfoActivity.class.getSimpleName();
    /**
     * Bundle key under which onSaveInstanceState stores the Facebook button label.
     */
    public static final String FACEBOOK_LOWERCASE = "facebook";
    /**
     * Label put on the Facebook button when a profile exists; the button's click handler compares
     * its text to this value to decide whether it is active.
     */
    public static final String FACEBOOK = "Facebook";
    /**
     * Text of the dialog's positive button, with a trailing space; the same string is written to
     * the Espresso log when that button is pressed.
     */
    public static final String OK = "OK ";
    /**
     * Intent extra that carries the partner serial; onCreate copies it into recipientserial.
     */
    public static final String ACTIVITY_MODE = "activity_mode";
    /**
     * Intent extra for the display mode; the value "line" hides rating, comments, contact, gender,
     * member date and smoker info and shows the start-trip button.
     */
    public static final String TYPE = "type";
    public static final String RIDERVSRIDER = "ridervsrider";
    public static final String JUST_GOBACK = "just_goback";
    public static final String USERSERIAL ="userserial";
    public static final String WHICH = "which";

    /**
     * Raw ACTIVITY_MODE extra, or null when the activity was started without extras.
     */
    private String activity_mode;

    private Toolbar toolbar;
    private ImageView iv_driver_photo;
    private TextView tv_gender;
    private TextView tv_membersince;
    private TextView tv_introduce_yourself;
    private TextView tv_rating;
    private TextView tv_smoker;
    private TextView tv_first_name;
    private TextView tv_destination_type;

    private ProgressDialog progress;
    private RelativeLayout card_driver_info;
    Activity activity;

    private Bundle extras;
    private Button btn_call;
    private Button btn_contact;
    private Button btn_facebook;
    private Button btn_viewcomments;
    private Button btn_start_trip;
    /**
     * Stays " " when there are no extras, so the rider-vs-rider test in onCreate fails and the
     * start-trip button stays hidden unless type is "line".
     */
    private String riderVsRider = " ";
    /**
     * Serial of the partner shown; onCreate replaces it with the stored serial when it is shorter
     * than five characters.
     */
    private String recipientserial = "";
    /**
     * Starts false, so a view-comments click always opens ViewCommentsActivity unless this flag is
     * set to true.
     */
    private Boolean ignore_btn_viewcomments = false;

    private Boolean partnerQueried = false;
    /**
     * Set only by check4WebMember, which marks a recipient whose profile columns and image are all
     * empty.
     */
    private Boolean isWebMember = false;
    /**
     * Records the argument of the last Facebook profile request; onCreate passes false.
     */
    private Boolean callFacebookProfile = false;
    private Integer partnerCount = 0;
    /**
     * Starts as " " rather than null so the type.equals("line") checks work when no extras were
     * passed.
     */
    private String type = " ";

    private ActionBarDrawerToggle actionBarDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private LinearLayout mDrawerList;
    private View fab_home;
    private FloatingActionButton btn_SmsFAB;
    /**
     * Whether Crashlytics step logging is on; read in onCreate and again in every onResume, so a
     * change in settings takes effect on return.
     */
    private boolean pref_bug_issue;
    private static final String PREF_BUG_ISSUE = "PREF_BUG_ISSUE";

    @Override
    protected void onStart() {

        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Records one Flurry event named after this class for each creation.
        FlurryAgent.logEvent(TAG);

        pref_bug_issue = PrefUtils.getPrefBugIssue(getBaseContext());
        
        this.activity = activity;

        partnerQueried = false;
        partnerCount = 0;
        // The stored Facebook URL and ID are emptied so data from an earlier partner cannot be
        // used before the new Facebook reply arrives.
        PrefUtils.setPrefFacebookURL(getBaseContext(), "");
        PrefUtils.setPrefFacebookID(getBaseContext(), "");

        // Local comment rows are deleted before the comment count for the new partner is
        // requested.
        clearUserComments();

        {
            extras = getIntent().getExtras();
            if (extras == null) {
                activity_mode = null;
                type = " ";
            } else {
                // Any extras bundle is expected to hold TYPE and RIDERVSRIDER as well; a missing
                // key yields null.
                activity_mode = extras.getString(ACTIVITY_MODE);
                // The ACTIVITY_MODE extra doubles as the partner serial.
                this.recipientserial = activity_mode;
                type = extras.getString(TYPE);
                riderVsRider = extras.getString(RIDERVSRIDER);
            }
        }

        Log.e(TAG, "PartnerInfoActivity recipientserial: " + recipientserial);
        Log.e(TAG, "PartnerInfoActivity type: " + type);

        // Serials shorter than five characters fall back to the partner serial stored earlier.
        // That includes the empty default.
        // Any longer serial is stored, so queryRecipient and the comments query, which both read
        // the stored serial, see the same partner.
        if (recipientserial.length() < 5){
            recipientserial = PrefUtils.getPrefSmsPartnerSerial(getBaseContext());
        }
        else {
            PrefUtils.setPrefSmsPartnerSerial(getBaseContext(), recipientserial);
        }

        // With step logging on, a marker is written just before the layout is inflated.
        if (pref_bug_issue)         Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_oncreate_setcontentview));
        setContentView(R.layout.activity_vicinity_partner_info);

        // The spinner is shown at once and dismissed by whichever reply handler runs first:
        // recipient, Facebook, trip owner or network error.
        this.progress = new ProgressDialog(this);
        this.progress.setMessage(getString(R.string.str_loading_your_selected_contact));
        this.progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.progress.setIndeterminate(true);
        this.progress.show();

        btn_start_trip = (Button) findViewById(R.id.btn_start_trip);

        // The start-trip button shows in two cases: the RIDERVSRIDER extra equals "ridervsrider",
        // or the type is "line"; null for that extra counts as neither.
        if ((riderVsRider != null && riderVsRider.equals(RIDERVSRIDER)) || type.equals("line")){

            btn_start_trip.setVisibility(View.VISIBLE);
        }
        else{
            btn_start_trip.setVisibility(View.INVISIBLE);
        }

        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.str_vicinity_partner_info);

        iv_driver_photo = (ImageView)findViewById(R.id.iv_driver_photo);
        tv_gender = (TextView)findViewById(R.id.tv_gender);
        tv_membersince = (TextView)findViewById(R.id.tv_membersince);
        // The introduction text goes into the view whose id is tv_trip_fee.
        tv_introduce_yourself = (TextView)findViewById(R.id.tv_trip_fee);
        tv_rating = (TextView)findViewById(R.id.tv_rating);
        tv_smoker = (TextView)findViewById(R.id.tv_smoker);
        tv_first_name = (TextView)findViewById(R.id.tv_first_name);
        tv_destination_type = (TextView)findViewById(R.id.tv_destination_type);

        btn_viewcomments = (Button)findViewById(R.id.btn_viewcomments);
        btn_contact = (Button)findViewById(R.id.btn_contact);
        btn_call = (Button)findViewById(R.id.btn_call);
        card_driver_info = (RelativeLayout)findViewById(R.id.card_driver_info);

        // Posted so it runs after layout, when getHeight returns the measured photo height instead
        // of 0; for a 200 px photo the card gets a minimum of 270 px in line mode and 200 px
        // otherwise.
        iv_driver_photo.post(new Runnable() {
            @Override
            public void run() {
                int iv_driver_photo_height = iv_driver_photo.getHeight();
                if (type.equals("line")){
                    card_driver_info.setMinimumHeight(iv_driver_photo_height+70);
                }
                else {
                    card_driver_info.setMinimumHeight(iv_driver_photo_height);
                }
            }
        });

        // In line mode the comments and contact buttons and the rating are hidden; otherwise they
        // are shown.
        if (type.equals("line")){

            btn_viewcomments.setVisibility(View.INVISIBLE);
            btn_contact.setVisibility(View.INVISIBLE);
            tv_rating.setVisibility(View.INVISIBLE);
        }
        else{
            btn_viewcomments.setVisibility(View.VISIBLE);
            btn_contact.setVisibility(View.VISIBLE);
            tv_rating.setVisibility(View.VISIBLE);
        }

        // The partner photo URL saved by an earlier queryRecipient is shown at once, with spaces
        // encoded, so "a b.jpg" becomes "a%20b.jpg".
        String tempurl = PrefUtils.getPrefSmsPartnerURL(getBaseContext()).replace(" ","%20");
        // A URL containing "--" counts as no photo, and anything of one character or less is not
        // loaded.
        if ( tempurl.contains("--") ) tempurl = "";
        if ( tempurl.length() > 1){
            iv_driver_photo.setVisibility(View.VISIBLE);
            Picasso
                    .with(this)
                    .load(tempurl)
                    .into(iv_driver_photo);
        }
        else if (isWebMember){
            Picasso
                    .with(getBaseContext())
                    .load(R.drawable.photo_webuser)
                    .into(iv_driver_photo);

        }

        // The start-trip dialog title depends on the mode, while its body text comes from a string
        // resource in both modes.
        btn_start_trip.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EspressoButtonClicked(v);
                String dialogLiteral= "Enjoy your Trip!";
                if (type.equals("line")){
                    dialogLiteral= "We've noted your match with your partner on our server, please enjoy your trip!";
                }
                // This dialog's OK button leads back to MainActivity.
                textDialogRiderVsRider(dialogLiteral, getString(R.string.str_your_partner_has_been_recorded));
            }
        });

        // The call request uses the serial resolved above; its reply arrives as
        // ApiMakeCallResponseDone and is shown as a toast.
        btn_call.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                EspressoButtonClicked(v);

                requestApiMakeCall(recipientserial);
            }
        });

        // Whatever the mode branch above set, the comments button starts hidden and is only shown
        // once a comment count other than "0" comes back.
        btn_viewcomments.setVisibility(View.INVISIBLE);

        btn_viewcomments.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EspressoButtonClicked(v);
                if (!ignore_btn_viewcomments){
                    // WHICH is set to USERSERIAL with an empty serial value, so
                    // ViewCommentsActivity is not handed a partner serial through the intent.
                    Intent i = new Intent(getApplicationContext(), ViewCommentsActivity.class);
                    i.putExtra(WHICH, USERSERIAL);
                    i.putExtra(USERSERIAL, "");
                    startActivity(i);
                    overridePendingTransition(R.anim.open_next, R.anim.close_main);
                }
            }
        });

        // The contact button and the large fab both lead to the same partner conversation screen.
        btn_contact.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EspressoButtonClicked(v);
                isViewConversationCallable();

            }
        });

        // The button starts hidden with the no-Facebook label and only becomes visible with the
        // "Facebook" label once the Facebook reply reports a profile.
        btn_facebook = (Button) findViewById(R.id.btn_facebook);
        btn_facebook.setText(R.string.str_no_fb);
        btn_facebook.setVisibility(View.INVISIBLE);
        btn_facebook.setClickable(true);
        btn_facebook.setEnabled(true);

        btn_facebook.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                EspressoButtonClicked(v);
                // Clicks do nothing unless the label is exactly FACEBOOK, so the hidden
                // no-Facebook state cannot open the web view.
                if (btn_facebook.getText().toString().equals(FACEBOOK)) {
                    Intent i = new Intent(getApplicationContext(), WebViewActivity.class);

                    startActivity(i);
                    overridePendingTransition(R.anim.open_next, R.anim.close_main);
                }
            }
        });

        // The drawer has to be built before the settings icon lookup, because mDrawerList is
        // assigned inside createDrawerList.
        createDrawerList();
        ImageView v = (ImageView) mDrawerList.findViewById(R.id.drawer_settings_icon);
        v.setImageDrawable(new IconDrawable(this, Iconify.IconValue.fa_github)
                .colorRes(R.color.secondary)
                .actionBarSize());


        fabButton = (Button) findViewById(R.id.fab_button);
        final View parent = (View) fabButton.getParent();
        // enlarge the touch area of the fab button vertically
        parent.post(new Runnable() {
            @Override
            public void run() {

                // getHitRect only returns real bounds after layout, which is why this runs in a
                // post; 25 px is added above and below, so a 48 px tall button gets a 98 px touch
                // area.
                Rect r = new Rect();
                fabButton.getHitRect(r);
                r.top -= 25;
                r.bottom += 25;
                parent.setTouchDelegate(new TouchDelegate(r, fabButton));
            }
        });
        fabButton.setOnClickListener(fabClickListener);

        // The recipient request is started here, before onResume registers with EventBus; its
        // reply reaches this activity only if it is posted after registration or as a sticky
        // event.
        requestRecipientQueryResponse(recipientserial);

        fab_home = findViewById(R.id.fab_home);
        fab_home.setOnClickListener(fabHomeClickListener);
        Utils.configureFab(fab_home);

        // false records that this request is a plain profile check; the reply only switches the
        // Facebook button label and visibility.
        requestAPIfbProfileQueryResponse(false);
    }


    /**
     * Stores the caller's flag and then starts a Facebook profile request with an empty argument.
     */
    private void requestAPIfbProfileQueryResponse(Boolean _callIntent){

        callFacebookProfile = _callIntent;

        ApiFacebookQueryResponse apiFacebookQueryResponse = new ApiFacebookQueryResponse();
        apiFacebookQueryResponse.apiFacebookQueryResponse("");
    }

    /**
     * A reply message containing two consecutive double quotes, as an empty JSON string value
     * would, means no profile: the button stays hidden; any other message enables it and labels it
     * FACEBOOK for the click check.
     */
    public void onEventMainThread(ApiFacebookQueryResponseDone event) {

        // Also closes the loading spinner, since this reply may come before the recipient data.
        if (progress != null && progress.isShowing()) progress.dismiss();

        if (event.message.contains("\"\"")){
            btn_facebook.setText(R.string.str_no_fb);
            btn_facebook.setVisibility(View.INVISIBLE);
        }
        else {
            btn_facebook.setClickable(true);
            btn_facebook.setEnabled(true);
            btn_facebook.setText(FACEBOOK);
            btn_facebook.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Asks the server to place a call to the given partner serial; the outcome comes back as
     * ApiMakeCallResponseDone.
     */
    private void requestApiMakeCall(String serial){

        ApiMakeCallResponse apimakecallResponse = new ApiMakeCallResponse();
        apimakecallResponse.apiMakeCallResponse(serial);
    }

    public void onEventMainThread(ApiMakeCallResponseDone event) {

        Log.d(this.getClass().getSimpleName(), "----- ApiMakeCallResponseDone: " + event.message);

        // The server's message is shown to the user unchanged as a long toast.
        alert(event.message);
    }


    /**
     * Deletes through the user-comments clear URI with no selection, using the application
     * context's resolver.
     */
    private void clearUserComments() {

        ContentResolver mContentResolver = VolleyApplication.getMyContext().getContentResolver();
        int mRowsDeleted = mContentResolver.delete(HONKDBProvider.CONTENT_URI_USERCOMMENTS_CLEAR, null, null);

    }
    /**
     * create the main/drawer menu list
     */
    private void createDrawerList() {
        // The toggle links the toolbar's home icon to the drawer; syncState sets the icon to match
        // the drawer's current open or closed state.
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer);

        actionBarDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                toolbar,
                R.string.drawer_open,
                R.string.drawer_close);
        actionBarDrawerToggle.syncState();
        mDrawerLayout.setDrawerListener(actionBarDrawerToggle);

        // set up the list
        mDrawerList = (LinearLayout) findViewById(R.id.drawerList);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        // Each drawer entry resets the Facebook button to its hidden no-Facebook state before
        // leaving, as the back button does.
        mDrawerList.findViewById(R.id.drawer_home).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EspressoDrawerButtonClicked(v);
                        btn_facebook.setText(R.string.str_no_fb);
                        btn_facebook.setVisibility(View.INVISIBLE);
                        Intent i = new Intent(getApplicationContext(), MainActivity.class);
                        // CLEAR_TOP returns to an existing MainActivity and closes the activities
                        // above it instead of stacking a new copy.
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                        overridePendingTransition(R.anim.open_next, R.anim.close_main);
                    }
                }
        );

        mDrawerList.findViewById(R.id.drawer_exit).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EspressoDrawerButtonClicked(v);
                        btn_facebook.setText(R.string.str_no_fb);
                        btn_facebook.setVisibility(View.INVISIBLE);
                        finish();
                    }
                }
        );

        mDrawerList.findViewById(R.id.drawer_settings).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EspressoDrawerButtonClicked(v);
                        btn_facebook.setText(R.string.str_no_fb);
                        btn_facebook.setVisibility(View.INVISIBLE);
                        Intent i = new Intent(getApplicationContext(), SettingsActivity.class);
                        startActivity(i);
                        overridePendingTransition(R.anim.open_next, R.anim.close_main);
                    }
                }
        );

        mDrawerList.findViewById(R.id.drawer_mail).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EspressoDrawerButtonClicked(v);
                        btn_facebook.setText(R.string.str_no_fb);
                        btn_facebook.setVisibility(View.INVISIBLE);
                        Intent i = new Intent(getApplicationContext(), ContactDorteRelActivity.class);
                        startActivity(i);
                        overridePendingTransition(R.anim.open_next, R.anim.close_main);
                    }
                }
        );
    }

    private Button fabButton;
    /**
     * Opens ViewConversationPartnerActivity with JUST_GOBACK set; it does not start a call or
     * check anything first.
     */
    private void isViewConversationCallable() {

        Intent i = new Intent(getApplicationContext(), ViewConversationPartnerActivity.class);
        i.putExtra(JUST_GOBACK, true);
        startActivity(i);
        overridePendingTransition(R.anim.open_next, R.anim.close_main);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the Facebook button label so the label-based click check behaves the same after
        // recreation.
        outState.putCharSequence(FACEBOOK_LOWERCASE, btn_facebook.getText());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);

        btn_facebook.setText(savedState.getCharSequence(getString(R.string.str_facebook_lowercase)));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each resume posts a FabricLogEvent named "photo" followed by the class name.
        EventBus.getDefault().post(new FabricLogEvent("photo"+TAG));
        pref_bug_issue = PrefUtils.getPrefBugIssue(getBaseContext());
        if (pref_bug_issue) EspressoResume();

        // Records this screen as the last activity in preferences.
        PrefUtils.setPrefLastActivity(getBaseContext(), VicinityPartnerInfoActivity.class.getSimpleName());

        try {
            // Registering sticky also delivers the latest sticky event of each subscribed type at
            // once, so a reply posted as sticky while the activity was paused is not missed; an
            // exception from registering is only printed.
            EventBus.getDefault().registerSticky(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A new SMS fab is built on every resume and only shown while the stored unread total is
        // above zero.
        createSMSfab();
        if (PrefUtils.getPrefUnviewedCountTotal(getBaseContext()) > 0){
            btn_SmsFAB.setVisibility(View.VISIBLE);
        }
        else {
            btn_SmsFAB.setVisibility(View.INVISIBLE);
        }
        btn_SmsFAB.invalidate();

        // The comment count is re-requested on every resume, so the comments button reflects the
        // current count after returning from another screen.
        requestGetUserCommentsQueryResponse();
    }

    /**
     * Builds a red mail fab anchored top-right that opens ConversationsActivity; it starts
     * invisible and onResume decides whether to show it.
     */
    private void createSMSfab(){

        btn_SmsFAB = new FloatingActionButton.Builder(this)
                .withDrawable(getResources().getDrawable(R.drawable.ic_email))
                .withButtonColor(Color.RED)
                .withGravity(Gravity.TOP | Gravity.RIGHT)
                .withMargins(0, 0, 160, 48)
                .withButtonSize(48)
                .create();

        btn_SmsFAB.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                EspressoButtonClicked(v);
                Intent i = new Intent(getApplicationContext(), ConversationsActivity.class);

                startActivity(i);
                overridePendingTransition(R.anim.open_next, R.anim.close_main);
            }
        });

        btn_SmsFAB.setVisibility(View.INVISIBLE);
    }

    /**
     * Returns to an existing MainActivity with CLEAR_TOP, using the open_next1 enter animation
     * instead of open_next.
     */
    View.OnClickListener fabHomeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            EspressoButtonClicked(view);
            Intent i = new Intent(getApplicationContext(), MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            overridePendingTransition(R.anim.open_next1, R.anim.close_main);
        }
    };

    View.OnClickListener fabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            EspressoButtonClicked(view);
            isViewConversationCallable();
        }
    };

    /**
     * Requests the comment count for the serial stored in preferences rather than the field, which
     * matches it whenever onCreate saw a serial of five or more characters.
     */
    private void requestGetUserCommentsQueryResponse(){

        ApiGetUserCommentsQueryResponse apigetusercommentsQueryResponse = new ApiGetUserCommentsQueryResponse();
        apigetusercommentsQueryResponse.apiGetUserCommentsResponse("", PrefUtils.getPrefSmsPartnerSerial(getBaseContext()));
    }

    public void onEventMainThread(ApiGetUserCommentsQueryResponseDone event) {

        // Only the exact reply "0" hides the comments button; any other message, including an
        // error text, shows it.
        if (event.message.equals("0")) {
            btn_viewcomments.setVisibility(View.INVISIBLE);
        }
        else { btn_viewcomments.setVisibility(View.VISIBLE); }
    }

    @Override
    protected void onPause() {

        // Unregistering before super.onPause stops reply handlers from touching views while the
        // activity is not in the foreground.
        EventBus.getDefault().unregister(this);

        super.onPause();

        if (pref_bug_issue) Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_onpause));

    }

    /**
     * A trip-owner reply also ends the spinner and refreshes the card from the local recipient
     * table.
     */
    public void onEventMainThread(ApiTripOwnerQueryRespDone_GetUsrFromTripmap event) {

        if (progress != null && progress.isShowing()) progress.dismiss();

        queryRecipient();
    }

    /**
     * The session ID, partner serial and a single space are put into a RecipientPostData, posted
     * as a sticky EventBus event, and then the recipient request is started.
     */
    private void requestRecipientQueryResponse(String _partnerserial) {

        ApiRecipientQueryResponse_GetRecipient aRecipient = new ApiRecipientQueryResponse_GetRecipient();
        RecipientPostData recipientPostData = new RecipientPostData();
        recipientPostData.addRecipientPostData(PrefUtils.getprefSessionID(getBaseContext()), _partnerserial, " ");

        Log.e(TAG, "requestRecipientQueryResponse param partnerserial: " + _partnerserial);
        EventBus.getDefault().postSticky(recipientPostData);

        aRecipient.apiRecipientResponse();

    }

    /**
     * The recipient data is shown first, and only then is the comment count requested for the same
     * stored serial.
     */
    public void onEventMainThread(ApiRecipientQueryRespDone event) {

        if (progress != null && progress.isShowing()) progress.dismiss();

        queryRecipient();

        requestGetUserCommentsQueryResponse();
    }

    /**
     * Fills the partner card from the first local recipient row whose userserial equals the stored
     * partner serial; the query uses a ? placeholder with the serial as its argument.
     */
    private void queryRecipient()
    {
        ContentResolver contentResolver = this.getContentResolver();

        String[] projection = new String[] {"image_url",
                "rating",
                "userserial",
                "userstatus",
                "gender",
                "memberdate",
                "fulldescription",
                "comments",
                "firstname",
                "lastinitial",
                "smokes",
        };
        String partnerSerial = PrefUtils.getPrefSmsPartnerSerial(getBaseContext());
        String which_state = "userserial = ?";

        Log.e(TAG, "queryRecipient: " + which_state + " " + partnerSerial);

        Cursor cursor = contentResolver.query(HONKDBProvider.CONTENT_URI_RECIPIENT,projection,which_state,
                new String[] {partnerSerial},null);

        // With no matching row, every field keeps its layout default.
        if (cursor.getCount() > 0) {

            cursor.moveToFirst();

            // Must run before the fields below are filled; it assumes image_url and the other
            // profile columns are non-null.
            check4WebMember(cursor, cursor.getString(cursor.getColumnIndex("image_url")));
            // The rating is shown after the str_facebook_colon prefix, with surrounding whitespace
            // trimmed.
            tv_rating.setText(getString(R.string.str_facebook_colon) + cursor.getString(cursor.getColumnIndex("rating")).toString().trim());

            //set gender
            tv_gender.setVisibility(View.VISIBLE);
            if ( cursor.getString(cursor.getColumnIndex("gender")) != null ) {

                // Only "F" maps to Female; any other non-null value, including an empty string,
                // shows Male.
                tv_gender.setText(cursor.getString(cursor.getColumnIndex("gender")).equals("F") ? "Female" : "Male");
            }
            else tv_gender.setText(" ");
            // In line mode gender, member date and smoker info are cleared or hidden after being
            // set, so these checks must stay after the fills.
            if (type.equals("line")){
                tv_gender.setText(" ");
                tv_gender.setVisibility(View.GONE);
            }

            tv_membersince.setVisibility(View.VISIBLE);
            if ( cursor.getString(cursor.getColumnIndex("memberdate")) != null ){

                tv_membersince.setText(cursor.getString(cursor.getColumnIndex("memberdate")));
            }
            else tv_membersince.setText(" ");
            if (type.equals("line")){
                tv_membersince.setText(" ");
                tv_membersince.setVisibility(View.GONE);
            }

            if ( cursor.getString(cursor.getColumnIndex("fulldescription")) != null ) {

                tv_introduce_yourself.setText(cursor.getString(cursor.getColumnIndex("fulldescription")));
            }
            else tv_introduce_yourself.setText(" ");

            tv_smoker.setVisibility(View.VISIBLE);
            // The smoker line appears only when the column is neither empty nor a single space; a
            // value of "no" would read as the smokes prefix followed by "no".
            if ( (cursor.getString(cursor.getColumnIndex("smokes")).length() > 0) &&
                    !cursor.getString(cursor.getColumnIndex("smokes")).equals(" ")){

                tv_smoker.setText(getString(R.string.str_smokes_colon) + cursor.getString(cursor.getColumnIndex("smokes")));
            }
            else tv_smoker.setText("");
            if (type.equals("line")){
                tv_smoker.setVisibility(View.GONE);
            }

            // First name alone is the fallback; when both name columns are non-null the next block
            // overwrites it, so "Ann" and "B" become "Ann B".
            if ( cursor.getString(cursor.getColumnIndex("firstname")) != null ) {

                tv_first_name.setText(cursor.getString(cursor.getColumnIndex("firstname")));
            }
            else tv_first_name.setText(R.string.str_contact);

            if ( cursor.getString(cursor.getColumnIndex("firstname")) != null
                    && cursor.getString(cursor.getColumnIndex("lastinitial")) != null){

                tv_first_name.setText(cursor.getString(cursor.getColumnIndex("firstname")) +
                " " + cursor.getString(cursor.getColumnIndex("lastinitial")));
            }

            // The shown name is saved as the SMS partner name unless it is empty or exactly
            // "Contact".
            if ((tv_first_name.getText() != null) && tv_first_name.length() >0
                    && !tv_first_name.getText().toString().equals("Contact")){

                PrefUtils.setPrefSmsPartnerName(getBaseContext(), tv_first_name.getText().toString());
            }


            // Spaces in the URL are encoded before the checks, so "a b.jpg" is tested and stored
            // as "a%20b.jpg".
            String partnerInfoImageUrl = cursor.getString(cursor.getColumnIndex("image_url"))
                    .replace(" ", "%20");

            // The photo is used only if the URL is longer than 10 characters and contains "http";
            // it is then saved so the next onCreate can show it before this query runs.
            if ((partnerInfoImageUrl != null)&&
                    (partnerInfoImageUrl.length()>10) &&
                    (partnerInfoImageUrl.contains("http")) )
            {

                PrefUtils.setPrefSmsPartnerURL(getBaseContext(), partnerInfoImageUrl);
                Picasso
                        .with(getBaseContext())
                        .load(partnerInfoImageUrl)
                        .error(R.drawable.photo_missing)
                        .into(iv_driver_photo);
            }

            if (progress != null && progress.isShowing()) progress.dismiss();

        }
        cursor.close();
        // Also dismissed here so the spinner closes when no row matched.
        if (progress != null && progress.isShowing()) progress.dismiss();
    }

    // a recipient with no profile data and no image is treated as a web member
    private void check4WebMember(Cursor _query, String _image_url){

        // Reset first, so a previous partner's result never carries over.
        isWebMember = false;
        // "--" and a single space both count as no image, matching the "--" check on the stored
        // URL in onCreate.
        if (_image_url.contains("--")) _image_url = "";
        if (_image_url.equals(" ")) _image_url = "";

        String firstname = _query.getString(_query.getColumnIndex("firstname"));
        String lastinitial = _query.getString(_query.getColumnIndex("lastinitial"));
        String userstatus = _query.getString(_query.getColumnIndex("userstatus"));
        String gender = _query.getString(_query.getColumnIndex("gender"));
        String smoker = _query.getString(_query.getColumnIndex("smokes"));
        String intro = _query.getString(_query.getColumnIndex("fulldescription"));

        // Web member only when first name, last initial, status, gender, smokes and introduction
        // are all empty strings and the image is empty as well; a single space in any text column
        // is enough to make it false.
        if (_query.getString(_query.getColumnIndex("firstname")).equals("") &&
                _query.getString(_query.getColumnIndex("lastinitial")).equals("") &&
                _query.getString(_query.getColumnIndex("userstatus")).equals("") &&
                _query.getString(_query.getColumnIndex("gender")).equals("") &&
                _query.getString(_query.getColumnIndex("smokes")).equals("") &&
                _image_url.equals("") &&
                _query.getString(_query.getColumnIndex("fulldescription")).equals("")
                ) isWebMember = true;
    }

    /**
     * Any network reply closes the spinner; only a message containing the connection-unavailable
     * text also shows a toast and closes this screen.
     */
    public void onEventMainThread(VolleyReturnEvent event) {

        if (progress != null && progress.isShowing()) progress.dismiss();

        if (event.message.contains(getString(R.string.str_internet_connection_unavailable))) {

            alert(event.message);
            finish();
        }
    }

    /**
     * Logs the toast as an Espresso check when logging is on, then shows a long toast through the
     * application context, which does not depend on this activity.
     */
    public void alert(String toastmsg){

        EspressoAlert(toastmsg);

        Toast toast = Toast.makeText(getApplicationContext(), toastmsg, Toast.LENGTH_LONG);
        toast.show();

    }

    @Override
    public void onBackPressed() {
        // The Facebook button is reset before leaving, and the reverse animation pair is applied
        // after super so it overrides the default back transition.
        EspressoBack();

        btn_facebook.setText(R.string.str_no_fb);
        btn_facebook.setVisibility(View.INVISIBLE);

        super.onBackPressed();
        this.overridePendingTransition(R.anim.open_main, R.anim.close_next);
    }

    private void queryPartnerImageURL()
    {
        ContentResolver contentResolver = this.getContentResolver();

        String[] projection = new String[] {"partnerserial",
                "name",
                "image_url",
                "_id"
        };
        String str_where = "partnerserial = ?";

        Cursor cursor = contentResolver.query(HONKDBProvider.CONTENT_URI_PARTNER,projection,str_where,
                new String[] {recipientserial},null);

        if (cursor.getCount() > 0){
            cursor.moveToFirst();

            if(progress != null && progress.isShowing()) progress.dismiss();
            cursor.close();
        }
    }

    public static Boolean checkFacebookLogin(Context context) {
        return false;
    }

    /**
     * Clears the start-trip guide preference and shows a dialog that cannot be dismissed by back
     * or outside taps, so OK is the only exit.
     */
    private void textDialogRiderVsRider(String title, String dialogtext) {

        PrefUtils.setPrefStartTripGuide(getBaseContext(), false);

        LayoutInflater li = LayoutInflater.from(getBaseContext());

        // The inflated view is inflated with no parent; the dialog attaches it through setView.
        View promptsView = li.inflate(R.layout.alertdialog_web_member, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setView(promptsView);
        final EditText userInput = (EditText) promptsView
                .findViewById(R.id.editTextDialogUserInput);

        // Text typed into the dialog's input field is logged by EspressoTextWatcher; the value is
        // not read on OK.
        userInput.addTextChangedListener(new EspressoTextWatcher(userInput));

        TextView tv_custom_dialog_title = (TextView)promptsView.findViewById(R.id.tv_custom_dialog_title);
        TextView tv_text_dialog = (TextView)promptsView.findViewById(R.id.tv_text_dialog);
        tv_custom_dialog_title.setText(title);
        tv_text_dialog.setText(dialogtext);

        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton(OK,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                // OK logs the press, cancels the dialog and opens MainActivity
                                // without CLEAR_TOP.
                                EspressoAlertDialogButtonClicked(OK);

                                dialog.cancel();

                                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                                startActivity(i);
                                overridePendingTransition(R.anim.open_next, R.anim.close_main);
                            }
                        });


        AlertDialog alertDialog = alertDialogBuilder.create();

        // The dialog's buttons only exist once it is shown, so the positive button's background is
        // set in this listener instead of on the builder.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(final DialogInterface dialog) {

                final Button cancelButton = ((AlertDialog)dialog).getButton(AlertDialog.BUTTON_NEGATIVE);
                final Button positiveButton = ((AlertDialog)dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                final Button neutralButton = ((AlertDialog)dialog).getButton(AlertDialog.BUTTON_NEUTRAL);

                Drawable positiveButtonDrawable = getResources().getDrawable(R.color.btn_background);

                positiveButton.setBackground(positiveButtonDrawable);
            }
        });
        alertDialog.show();

    }

    /**
     * When logging is on, records a drawer click as two Espresso-style steps: open the drawer,
     * then click the entry by its id name.
     */
    private void EspressoDrawerButtonClicked(View v) {

        if (pref_bug_issue) Crashlytics.log(Log.ERROR, TAG,
                "-                               :Espresso:  onView(withId(R.id.drawer)).perform(actionOpenDrawer());");
        if (pref_bug_issue) {

            // The package prefix is stripped to leave the bare id name, so
            // "com.dorterel.otto:id/btn_call" becomes "btn_call".
            String IdAsString = v.getResources().getResourceName(v.getId()).replace("com.dorterel.otto:id/", "");
            Crashlytics.log(Log.ERROR, TAG,
                    "-                               :Espresso: onView(withId(R.id." + IdAsString  +")).perform(click());");
        }

    }

    /**
     * Records a click as an Espresso step that matches the view by this class's name as content
     * description together with its id.
     */
    private void EspressoButtonClicked(View v) {

        if (pref_bug_issue) {

            String IdAsString = v.getResources().getResourceName(v.getId()).replace("com.dorterel.otto:id/", "");
            Crashlytics.log(Log.ERROR, TAG,
                    "-                               :Espresso: onView(allOf(withContentDescription(\""+TAG+"\")," +
                            "withId(R.id."+IdAsString+"))).perform(click());");
        }
    }

    /**
     * Records the field's current text inside a typeText step; the text is inserted without
     * escaping.
     */
    private void EspressoEditText(EditText _edittext) {

        if (pref_bug_issue) {
            String IdAsString = _edittext.getResources().getResourceName(_edittext.getId()).replace("com.dorterel.otto:id/", "");
            Crashlytics.log(Log.ERROR, TAG,
                    "-                               :Espresso: onView(withId(R.id." + IdAsString + ")).perform(typeText(\"" + _edittext.getText().toString() + "\"));");
        }
    }


    /**
     * Records a back press followed by a one-second sleep so a replayed test waits for the
     * transition.
     */
    private void EspressoBack() {

        if (pref_bug_issue) Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: pressBack();");
        if (pref_bug_issue) Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: SystemClock.sleep(TimeUnit.SECONDS.toMillis(1));");
    }

    /**
     * Marks in the log that this screen resumed.
     */
    private void EspressoResume(){

        if (pref_bug_issue) Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: // onResume " + TAG);
    }

    /**
     * Records a step that checks the given text is showing as a toast.
     */
    private void EspressoAlert(String toastmsg){

        if (pref_bug_issue) Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: isToastMessageDisplayed(\""+toastmsg+"\");");
    }

    /**
     * Records a click on a dialog button found by its text, followed by a one-second sleep.
     */
    private void EspressoAlertDialogButtonClicked(String _buttonName ) {

        if (pref_bug_issue) Crashlytics.log(Log.ERROR, TAG,
                "-                               :Espresso:  onView(withText(\"" + _buttonName + "\")).inRoot(isDialog()).perform(click()); SystemClock.sleep(TimeUnit.SECONDS.toMillis(1));");
    }

}
