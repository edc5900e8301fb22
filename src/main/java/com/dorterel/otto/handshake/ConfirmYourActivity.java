/*
 * Lets the user confirm the matched partner, a rider or a driver depending on the stored start
 * vicinity mode, before the trip moves on. onCreate resets per-visit state, settles the partner
 * serial, shows a spinner, wires the views and starts two server requests: one for the partner's
 * details and one for a Facebook profile. Their results arrive as EventBus events handled on the
 * main thread while the activity is resumed. The recipient result fills the card from the content
 * provider, and the Facebook result decides whether the Facebook button shows. Checking the box
 * and pressing proceed posts the confirmation as a sticky event and calls the confirm API, whose
 * done event opens the next screen for the current mode; every response handler dismisses the
 * shared progress dialog.
 */
package com.dorterel.otto.handshake;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.dorterel.otto.modelinterfaces.ApiConfirmPartnerResponse;
import com.dorterel.otto.modelinterfaces.ApiFacebookQueryResponse;
import com.dorterel.otto.modelinterfaces.ApiRecipientQueryResponse_GetRecipient;
import com.dorterel.otto.models.CheckForDriverDatumModel;
import com.dorterel.otto.models.CheckForRiderDatumModel;
import com.dorterel.otto.models.ConfirmPartnerPostData;
import com.dorterel.otto.models.RecipientPostData;
import com.dorterel.otto.ui.ContactDorteRelActivity;
import com.dorterel.otto.ui.ViewCommentsActivity;
import com.dorterel.otto.ui.ViewConversationPartnerActivity;
import com.dorterel.otto.ui.WebViewActivity;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.Utils;
import com.dorterel.otto.util.eventbus.ApiConfirmPartnerResponseDone;
import com.dorterel.otto.util.eventbus.ApiFacebookQueryResponseDone;
import com.dorterel.otto.util.eventbus.ApiRecipientQueryRespDone;
import com.dorterel.otto.util.eventbus.VolleyReturnEvent;
import com.dorterel.otto.zmainapp.MainActivity;
import com.dorterel.otto.zmainapp.MyActionBarActivity;
import com.dorterel.otto.zmainapp.VolleyApplication;
import com.flurry.android.FlurryAgent;
import com.joanzapata.android.iconify.IconDrawable;
import com.joanzapata.android.iconify.Iconify;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

/**
 * Registered with EventBus only between onResume and onPause, so the four onEventMainThread
 * handlers run only while this screen is in the foreground.
 */
public class ConfirmYourActivity extends MyActionBarActivity {

    /**
     * Used as the Flurry event name, the Crashlytics log tag and the content description in the
     * logged Espresso click lines.
     */
    private static final String TAG = ConfirmYourActivity.class.getSimpleName();
    private static final String PREF_BUG_ISSUE = "PREF_BUG_ISSUE";

    Activity activity;
    public static final String ACTIVITY_MODE = "activity_mode";
    private ImageView iv_driver_photo ;
    private TextView tv_first_name;
    private TextView tv_gender;
    private TextView tv_destination_type;
    private TextView tv_introduce_yourself;
    private TextView tv_smoker;
    private TextView tv_member_since;
    private Button btn_viewcomments;
    private Button btn_facebook;
    private CheckBox btn_confirm;
    private Button btn_proceed;
    /**
     * Starts empty so that, when no intent extras are read (as on recreation from saved state),
     * the length check in onCreate falls back to the stored partner serial.
     */
    private String recipientserial = "";
    private TextView  tv_rating;
    /**
     * Gate for the comments button; while true, clicks are still logged but ViewCommentsActivity
     * is not opened. This class only ever holds its initial false value.
     */
    private Boolean ignore_btn_viewcomments = false;
    private Bundle extras;
    private String activity_mode;
    private Boolean partnerQueried = false;
    private Boolean isWebMember = false;
    private Boolean callFacebookProfile = false;
    private Integer partnerCount = 0;
    /**
     * Mirrors the check box; proceed sends the confirmation only while this is true.
     */
    private boolean confirmed = false;
    private TextView tv_proceed_literal;
    public static final String WHICH ="which";
    public static final String FACEBOOK ="Facebook";
    public static final String FACEBOOK1 ="facebook";
    public static final String USERSERIAL ="userserial";
    public static final String DASH_DASH ="--";
    public static final String RIDER ="rider";
    private ActionBarDrawerToggle actionBarDrawerToggle;

    private DrawerLayout mDrawerLayout;
    private LinearLayout mDrawerList;
    /**
     * One spinner, shown in onCreate and dismissed by whichever response handler runs first; each
     * dismissal first checks that it is still showing, so later handlers do nothing to it.
     */
    private ProgressDialog progress;
    private View fab_home;

    public static final String JUST_GOBACK = "just_goback";
    private Toolbar toolbar;
    /**
     * Read in onCreate and again in onResume; every Espresso* log and every guarded Crashlytics
     * log in this class is skipped while it is false.
     */
    private boolean pref_bug_issue;

    @Override
    protected void onStart()
    {
        super.onStart();

    }
    /**
     * Order matters here: prefs and the partner serial are settled before setContentView, the
     * drawer is built before its settings icon is replaced, and the two server requests start only
     * after all views and listeners exist.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlurryAgent.logEvent(TAG);
        pref_bug_issue = PrefUtils.getPrefBugIssue(getBaseContext());
        activity = activity;
        partnerQueried = false;
        partnerCount = 0;
        // Clears any Facebook URL and ID left from a previous partner before this partner's
        // profile is queried.
        PrefUtils.setPrefFacebookURL(getBaseContext(),"");
        PrefUtils.setPrefFacebookID(getBaseContext(),"");

        clearUserComments();

        // On recreation the extras are not re-read, so activity_mode keeps null and
        // recipientserial keeps its empty default, which sends it down the fallback branch below.
        if (savedInstanceState == null) {
            extras = getIntent().getExtras();
            if (extras == null) {
                activity_mode= null;
            } else {
                activity_mode= extras.getString(ACTIVITY_MODE);
                // WaitingForActivity hands the partner's serial on under "recipientserial".
                recipientserial = extras.getString("recipientserial");
            }
        }

        // Serials shorter than five characters count as missing: an empty value (length 0) is
        // replaced by the stored serial, while a value of five or more characters is saved as the
        // new stored partner serial.
        if (recipientserial.length() < 5){
            // no usable serial was passed in, fall back to the stored partner serial
            recipientserial = PrefUtils.getPrefSmsPartnerSerial(getBaseContext());
        }  else {
            PrefUtils.setPrefSmsPartnerSerial(getBaseContext(), recipientserial);
        }

        // Crashlytics breadcrumb before inflating the layout, written only while bug reporting is
        // on.
        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_oncreate_setcontentview));
        }
        setContentView(R.layout.activity_confirm_your);
        progress = new ProgressDialog(this);
        progress.setMessage(getString(R.string.str_loading));
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        tv_proceed_literal = (TextView) findViewById(R.id.tv_proceed_literal);
        // Title and verify sentence follow the stored mode: exactly "rider" selects the rider
        // wording, any other value the driver wording.
        if (PrefUtils.getPrefStartVicinityMode(getBaseContext()).equals(RIDER)){
            getSupportActionBar().setTitle(R.string.str_confirm_your_rider);
            tv_proceed_literal.setText(R.string.str_i_verify_that_my_rider_is_);
        } else {
            getSupportActionBar().setTitle(R.string.str_confirm_your_driver);
            tv_proceed_literal.setText(R.string.str_i_verify_that_my_driver_is_);
        }

        iv_driver_photo = (ImageView) findViewById(R.id.iv_driver_photo);
        tv_member_since = (TextView) findViewById(R.id.tv_member_since);
        // The introduction text view is the layout's tv_trip_fee; QueryRecipient writes the
        // partner's comments into it.
        tv_introduce_yourself = (TextView) findViewById(R.id.tv_trip_fee);
        tv_rating = (TextView) findViewById(R.id.tv_rating);
        tv_first_name = (TextView) findViewById(R.id.tv_first_name);

        // Spaces are encoded as %20 so the stored URL can be loaded; a URL containing "--" is
        // treated as no photo, and only a result longer than one character is loaded into the
        // image view.
        String tempurl = PrefUtils.getPrefSmsPartnerURL(getBaseContext()).replace(" ","%20");

        if (tempurl.contains(DASH_DASH)){
            tempurl = "";
        }
        if (tempurl.length() > 1) {
            iv_driver_photo.setVisibility(View.VISIBLE);
            Picasso.with(ConfirmYourActivity.this).load(tempurl).into(iv_driver_photo);
        } else {
            if (isWebMember){
                Picasso.with(getBaseContext()).
                        load(R.drawable.photo_webuser).into(iv_driver_photo);
            }
        }

        btn_confirm = (CheckBox) findViewById(R.id.btn_confirm);
        // Only records the state; nothing is sent until proceed is pressed.
        btn_confirm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                confirmed = isChecked;
            }
        });

        btn_viewcomments = (Button) findViewById(R.id.btn_viewcomments);
        btn_viewcomments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoButtonClicked(v);
                // The comments screen is asked for the user-serial listing with an empty serial.
                if (!ignore_btn_viewcomments){
                    Intent i = new Intent(getApplicationContext(), ViewCommentsActivity.class);
                    i.putExtra(WHICH, USERSERIAL);
                    i.putExtra(USERSERIAL, "");
                    startActivity(i);
                    overridePendingTransition(R.anim.open_next, R.anim.close_main);
                }
            }
        });

        btn_facebook = (Button) findViewById(R.id.btn_facebook);
        // Starts hidden with the no-Facebook label; the label text doubles as state, since the
        // click handler below acts only when the text is exactly "Facebook".
        btn_facebook.setText(R.string.str_no_fb);
        btn_facebook.setVisibility(View.INVISIBLE);
        btn_facebook.setClickable(true);
        btn_facebook.setEnabled(true);
        btn_facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoButtonClicked(v);
                // "Facebook" is set only by the Facebook query handler when a profile exists, or
                // restored from saved state; any other label makes the click do nothing beyond the
                // log.
                if (btn_facebook.getText().toString().equals(FACEBOOK)) {
                    Intent i = new Intent(getApplicationContext(), WebViewActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.open_next, R.anim.close_main);
                }
            }
        });

        btn_proceed = (Button) findViewById(R.id.btn_submit);
        btn_proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoButtonClicked(v);
                // Without the box ticked, a toast asks for it and no request is sent.
                if (confirmed){
                    requestConfirmPartnerResponse();
                } else {
                    String errorMsg = getString(R.string.str_verified_checkbox_must_be_checked);
                    alert(errorMsg);
                }
            }
        });

        // The drawer must be built first because CreateDrawerList assigns mDrawerList, which the
        // next statement reads to swap the settings icon for the fa_github icon.
        CreateDrawerList();
        ((ImageView) mDrawerList.findViewById(R.id.drawer_settings_icon)).
                setImageDrawable(new IconDrawable(this, Iconify.IconValue.fa_github)
                        .colorRes(R.color.secondary).actionBarSize());


        fabButton = (Button) findViewById(R.id.fab_button);
        // The hit rectangle is read in a Runnable posted to the parent so it runs after layout,
        // when the button has real bounds; it is then grown by 25 pixels above and below and
        // handed to the parent as a TouchDelegate.
        View parent = (View) fabButton.getParent();
        // enlarge the touch area of the fab button
        parent.post(new Runnable() {
            public void run() {
                Rect r = new Rect();
                fabButton.getHitRect(r);

                r.top -= 25;
                r.bottom += 25;
                parent.setTouchDelegate(new TouchDelegate(r, fabButton));
            }
        });
        fabButton.setOnClickListener(fabClickListener);

        // Queries the partner held in the waiting-for partner serial preference, not
        // recipientserial; QueryRecipient later filters the local table by the same preference.
        requestRecipientQueryResponse(PrefUtils.getPrefWaiting4PartnerSerial(getBaseContext()));

        fab_home = (View)findViewById(R.id.fab_home);
        fab_home.setOnClickListener(fabHomeClickListener);
        Utils.configureFab(fab_home);

        requestAPIfbProfileQueryResponse(false); // just query the server to see if there is a facebook profile
    }
    private Button fabButton;

    View.OnClickListener fabHomeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            EspressoButtonClicked(view);
            Intent i = new Intent(getApplicationContext(), MainActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP returns to an existing MainActivity in the back stack,
            // finishing the activities above it, instead of stacking a new copy.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            overridePendingTransition(R.anim.open_next1, R.anim.close_main);

        }
    };

    View.OnClickListener fabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
             EspressoButtonClicked(view);
            isViewConversationCallable();

        }
    };

    /**
     * Builds the confirmation from session id, mode and last known position, posts it as a sticky
     * event and only then calls apiConfirmPartnerResponse(), the same post-then-call order used
     * for the recipient query. The result comes back as ApiConfirmPartnerResponseDone.
     */
    private void requestConfirmPartnerResponse() {
        ApiConfirmPartnerResponse aConfirmPartner = new ApiConfirmPartnerResponse();
        ConfirmPartnerPostData confirmpartnerPostData = new ConfirmPartnerPostData();
        confirmpartnerPostData.setSessionid(PrefUtils.getprefSessionID(getBaseContext()));
        confirmpartnerPostData.setType(PrefUtils.getPrefStartVicinityMode(getBaseContext()));
        // Removes the sticky rider or driver check datum matching the current mode; the removed
        // event itself is not used here.
        if (PrefUtils.getPrefStartVicinityMode(getBaseContext()).equals(RIDER)) {
            CheckForRiderDatumModel model = EventBus.getDefault().removeStickyEvent(CheckForRiderDatumModel.class);
        } else {
            CheckForDriverDatumModel model = EventBus.getDefault().removeStickyEvent(CheckForDriverDatumModel.class);
        }
        confirmpartnerPostData.setLat(PrefUtils.getPrefLastLat(getBaseContext()));
        confirmpartnerPostData.setLon(PrefUtils.getPrefLastLon(getBaseContext()));

        EventBus.getDefault().postSticky(confirmpartnerPostData);

        aConfirmPartner.apiConfirmPartnerResponse();
    }




    /**
     * Stores the flag in callFacebookProfile and asks the server for a Facebook profile with an
     * empty argument; the reply arrives as ApiFacebookQueryResponseDone.
     */
    private void requestAPIfbProfileQueryResponse(Boolean _callIntent) {
        callFacebookProfile = _callIntent;
        ApiFacebookQueryResponse aFacebookQueryResponse = new ApiFacebookQueryResponse();
        aFacebookQueryResponse.apiFacebookQueryResponse("");
    }

    /**
     * A message containing an empty quoted pair ("") means no profile, so the button stays hidden
     * with the no-Facebook label; otherwise it is shown, enabled and labelled "Facebook", which
     * arms its click handler.
     */
    public void onEventMainThread(ApiFacebookQueryResponseDone event) {
        if (progress != null && progress.isShowing()) {

            progress.dismiss();

        }

        if (event.message.contains("\"\"")){
            btn_facebook.setText(R.string.str_no_fb);
            btn_facebook.setVisibility(View.INVISIBLE);
            btn_facebook.setVisibility(View.INVISIBLE);
        } else {
            btn_facebook.setClickable(true);
            btn_facebook.setEnabled(true);
            btn_facebook.setText(FACEBOOK);
            btn_facebook.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Deletes through the provider's clear URI with null selection and arguments, so no row filter
     * is passed; it uses the application context's resolver rather than this activity's.
     */
    private void clearUserComments() {
        ContentResolver contentResolver = VolleyApplication.getMyContext().getContentResolver();
        contentResolver.delete(HONKDBProvider.CONTENT_URI_USERCOMMENTS_CLEAR, null, null);
    }



    /**
     * Wires the navigation drawer. Each item resets the Facebook button to hidden with the
     * no-Facebook label before leaving, as onBackPressed does.
     */
    private void CreateDrawerList() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer);
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        // syncState aligns the toolbar's drawer indicator with the drawer's current open or closed
        // state.
        actionBarDrawerToggle.syncState();
        mDrawerLayout.setDrawerListener(actionBarDrawerToggle);
        mDrawerList = (LinearLayout) findViewById(R.id.drawerList);
        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);


        mDrawerList.findViewById(R.id.drawer_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);
                btn_facebook.setText(R.string.str_no_fb);
                btn_facebook.setVisibility(View.INVISIBLE);
                Intent i = new Intent(getApplicationContext(), MainActivity.class);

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
                // Exit finishes only this activity; the screens below it in the back stack remain.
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
     * Opens ViewConversationPartnerActivity on every call, passing JUST_GOBACK as false.
     */
    private void isViewConversationCallable() {

        Intent i = new Intent(getApplicationContext(), ViewConversationPartnerActivity.class);
        i.putExtra(JUST_GOBACK, false);
        startActivity(i);
        overridePendingTransition(R.anim.open_next, R.anim.close_main);

    }


    /**
     * Saves the Facebook label so a recreated screen keeps whether the button's click is armed.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putCharSequence(FACEBOOK1, btn_facebook.getText());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedState) {
        // onRestoreInstanceState runs after onStart, so this restored label replaces the
        // no-Facebook text onCreate set; visibility is not restored and stays as onCreate left it
        // until the new Facebook reply arrives.
        super.onRestoreInstanceState(savedState);
        btn_facebook.setText(savedState.getCharSequence(FACEBOOK1));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs a Fabric event named "photo" plus the class name, giving
        // "photoConfirmYourActivity".
        EventBus.getDefault().post(new FabricLogEvent("photo" + TAG));
        pref_bug_issue = PrefUtils.getPrefBugIssue(getBaseContext());
        if (pref_bug_issue) {
            EspressoResume();
        }
        // Records this screen as the last activity in preferences.
        PrefUtils.setPrefLastActivity(getBaseContext(), ConfirmYourActivity.class.getSimpleName());
        try{
            // registerSticky also delivers sticky events already posted for the handled event
            // types; an exception from registering is printed and otherwise ignored.
            EventBus.getDefault().registerSticky(this);
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    @Override
    protected void onPause() {
        // Unregistering before super.onPause stops event delivery while the screen is not in the
        // foreground.
        EventBus.getDefault().unregister(this);
        super.onPause();

        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_onpause));
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Puts the session id, the given serial and an empty trip map serial into a sticky
     * RecipientPostData, then starts the recipient request; completion is signalled by
     * ApiRecipientQueryRespDone.
     */
    private void requestRecipientQueryResponse(String _partnerserial) {
        ApiRecipientQueryResponse_GetRecipient aRecipient = new ApiRecipientQueryResponse_GetRecipient();
        RecipientPostData recipientPostData = new RecipientPostData();
        recipientPostData.setSessionid(PrefUtils.getprefSessionID(getBaseContext()));
        recipientPostData.setRecipientserial(_partnerserial);
        recipientPostData.setTripmapserial("");
        EventBus.getDefault().postSticky(recipientPostData);
        aRecipient.apiRecipientResponse();
    }

    /**
     * Dismisses the spinner, then reads the partner's details from the local recipient table that
     * the request is expected to have filled.
     */
    public void onEventMainThread(ApiRecipientQueryRespDone event) {
        if (progress != null && progress.isShowing()) {

            progress.dismiss();

        }
        QueryRecipient();

    }

    /**
     * Fills the partner card from the first local recipient row whose userserial matches the
     * waiting-for partner serial. With no matching row the views keep their layout text; the
     * spinner is dismissed on every path.
     */
    private void QueryRecipient() {
        ContentResolver cr = this.getContentResolver();
        String[] projection = {"image_url", "rating", "userserial", "userstatus", "gender", "memberdate", "fulldescription", "comments", "firstname", "lastinitial", "smokes"};
        final String which_state = "userserial = ?";
        String[] which_args = {String.valueOf(PrefUtils.getPrefWaiting4PartnerSerial(getBaseContext()))};
        Cursor cursor = cr.query(HONKDBProvider.CONTENT_URI_RECIPIENT, projection, which_state, which_args, null);
        if (cursor.getCount() > 0) {

            cursor.moveToFirst();
            tv_first_name.setText(cursor.getString(cursor.getColumnIndex("firstname")) + " " + cursor.getString(cursor.getColumnIndex("lastinitial")));
            // A comments value of exactly " to " is skipped, so the introduction keeps its
            // previous text.
            if (!cursor.getString(cursor.getColumnIndex("comments")).equals(" to ")) {
                tv_introduce_yourself.setText(cursor.getString(cursor.getColumnIndex("comments")));
            }
            tv_rating.setText(getString(R.string.str_feedback_colon) + cursor.getString(cursor.getColumnIndex("rating")));
            tv_member_since.setText(cursor.getString(cursor.getColumnIndex("memberdate")));
            // Picasso shows the loading image while fetching and the missing-photo image if the
            // URL fails to load.
            Picasso.with(getBaseContext()).
                    load(cursor.getString(cursor.getColumnIndex("image_url"))).
                    placeholder(R.drawable.photo_loading).
                    error(R.drawable.photo_missing).
                    into(iv_driver_photo);

            if (progress != null && progress.isShowing()) {
                progress.dismiss();
            }
        }
        cursor.close();
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }

    }

    /**
     * Marks the partner as a web member only when all seven values are empty: first name, last
     * initial, status, gender, smokes, image URL and description. An image URL containing "--" or
     * equal to a single space counts as empty, so a row whose URL is "--" and whose other fields
     * are empty sets isWebMember to true, while any non-empty first name leaves it false.
     */
    private void Check4WebMember(Cursor _query, String _image_url) {
        isWebMember = false;
        if (_image_url.contains(DASH_DASH)){
            _image_url = "";
        }
        if (_image_url.equals(" ")){
            _image_url = "";
        }
        String firstname =  _query.getString(_query.getColumnIndex("firstname"));
        String lastinitial = _query.getString(_query.getColumnIndex("lastinitial"));
        String userstatus = _query.getString(_query.getColumnIndex("userstatus"));
        String gender = _query.getString(_query.getColumnIndex("gender"));
        String smokes = _query.getString(_query.getColumnIndex("smokes"));
        String fulldescription = _query.getString(_query.getColumnIndex("fulldescription"));

        // a member with no profile data at all is a web member
        if (firstname.equals("")){
            if (lastinitial.equals("")){
                if (userstatus.equals("")){
                    if (gender.equals("")){
                        if (smokes.equals("")){
                            if (_image_url.equals("")){
                                if (fulldescription.equals("")){
                                    isWebMember = true;
                                }
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Only a message containing the no-internet string is acted on: it is toasted and the screen
     * finishes. Any other Volley message just dismisses the spinner.
     */
    public void onEventMainThread(VolleyReturnEvent event) {
        if (progress != null && progress.isShowing()) {

            progress.dismiss();

        }
        if (event.message.contains(getString(R.string.str_internet_connection_Unavailable))){
            alert(event.message);
            finish();
        }
    }



    /**
     * Routes on the stored mode: "rider" opens WaitingForRider2FEEActivity, any other mode
     * ActiveTrip_MilesActivity. This activity is not finished, so back returns here.
     */
    public void onEventMainThread(ApiConfirmPartnerResponseDone event) {
        if (progress != null && progress.isShowing()) {

            progress.dismiss();

        }
        if (PrefUtils.getPrefStartVicinityMode(getBaseContext()).equals(RIDER)) {
            Intent i = new Intent(getApplicationContext(), WaitingForRider2FEEActivity.class);

            startActivity(i);
            overridePendingTransition(R.anim.open_next, R.anim.close_main);
        } else {
            Intent i = new Intent(getApplicationContext(), ActiveTrip_MilesActivity.class);

            startActivity(i);
            overridePendingTransition(R.anim.open_next, R.anim.close_main);
        }

    }


    /**
     * Returns false for any context; the argument is not read.
     */
    public static Boolean checkFacebookLogin(Context context) {
        return false;
    }

    /**
     * Logs the message for the Espresso trace before showing it as a long toast.
     */
    public void alert(String toastmsg){
        EspressoAlert(toastmsg);
        Toast.makeText(getApplicationContext(), toastmsg, Toast.LENGTH_LONG).show();
    }


    /**
     * Resets the Facebook button before leaving, then plays the open_main and close_next pair, the
     * counterpart of the open_next and close_main pair used when opening screens.
     */
    public void onBackPressed(){
        EspressoBack();
        btn_facebook.setText(R.string.str_no_fb);
        btn_facebook.setVisibility(View.INVISIBLE);
        super.onBackPressed();
        overridePendingTransition(R.anim.open_main, R.anim.close_next);
    }

    /**
     * Looks up the partner table row for recipientserial; when one exists the spinner is dismissed
     * and the cursor closed. No column of the row is read.
     */
    private void QueryPartnerImageURL() {
        ContentResolver contentResolver = getContentResolver();
        String[] projection = {"partnerserial", "name", "image_url", "_id"};
        final String str_where = "partnerserial" + " = ?";
        String[] str_where_args = {String.valueOf(recipientserial)};
        Cursor cursor = contentResolver.query(HONKDBProvider.CONTENT_URI_PARTNER, projection, str_where, str_where_args, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            if (progress != null && progress.isShowing()) {
                progress.dismiss();
            }
            cursor.close();
        }
    }

    // The Espresso* methods log Espresso test steps to Crashlytics when bug reporting is enabled
    private void EspressoButtonClicked (View v) {
        if (pref_bug_issue){
        // Strips the package id prefix, e.g. "com.dorterel.otto:id/btn_submit" becomes
        // "btn_submit". getResourceName throws for a view without an id.
        String IdAsString = v.getResources().getResourceName(v.getId()).replace("com.dorterel.otto:id/","");
        // The logged line is an Espresso click on the view matched by this class's TAG as content
        // description and its id, such as withId(R.id.btn_submit).
        Crashlytics.log(Log.ERROR,TAG,"-                               :Espresso: onView(allOf(withContentDescription(\"" + TAG  + "\"),withId(R.id." + IdAsString + "))).perform(click());");
        }
    }
    /**
     * Logs a typeText step carrying the field's current text inside quotes, inserted as it stands.
     */
    private void EspressoEditText (EditText _edittext){
        if (pref_bug_issue) {
            String IdAsString = _edittext.getResources().getResourceName(_edittext.getId()).replace("com.dorterel.otto:id/", "");

            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(withId(R.id." + IdAsString + ")).perform(typeText(\"" + _edittext.getText().toString() + "\"));");

        }
    }

    /**
     * Logs a pressBack step followed by a one-second sleep step, so a replay waits after going
     * back.
     */
    private void EspressoBack () {
        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: pressBack();");
        }
        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: SystemClock.sleep(TimeUnit.SECONDS.toMillis(1));");
        }
    }

    /**
     * Logs a comment line marking onResume of this screen.
     */
    private void EspressoResume () {
        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: // onResume " + TAG);
        }
    }

    /**
     * Logs a toast check for the given message.
     */
    private void EspressoAlert (String toastmsg) {
        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: isToastMessageDisplayed(\"" + toastmsg  + "\");");
        }
    }

    /**
     * Logs opening the drawer first and then the click on the item, so a replay opens the drawer
     * before clicking.
     */
    private void EspressoDrawerButtonClicked (View v) {
        if (pref_bug_issue){
            Crashlytics.log(Log.ERROR,TAG,"-                               :Espresso:  onView(withId(R.id.drawer)).perform(actionOpenDrawer());");
        }
        if (pref_bug_issue){
            String IdAsString = v.getResources().getResourceName(v.getId()).replace("com.dorterel.otto:id/","");
            Crashlytics.log(Log.ERROR,TAG,"-                               :Espresso: onView(withId(R.id." + IdAsString + ")).perform(click());");
        }
    }

}
