/*
 * Shows the profile of one messaging or trip partner and refreshes it from the server. onCreate
 * takes the partner serial from the intent or from preferences, shows a spinner and starts the
 * recipient and Facebook requests. Their results arrive as EventBus events in the
 * onEventMainThread overloads, which dismiss the spinner and fill the views from the local content
 * provider through queryRecipient. The screen listens for events only between onResume
 * (registerSticky) and onPause (unregister). When the pref_bug_issue flag is set, the Espresso
 * helpers write every user action to the Crashlytics log as an Espresso test statement.
 */
package com.dorterel.otto.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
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
import com.dorterel.otto.modelinterfaces.ApiRecipientQueryResponse_GetRecipient;
import com.dorterel.otto.models.RecipientPostData;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.Utils;
import com.dorterel.otto.util.eventbus.ApiFacebookQueryResponseDone;
import com.dorterel.otto.util.eventbus.ApiGetUserCommentsQueryResponseDone;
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

/**
 * The partner serial lives both in recipientserial and in the stored SMS-partner-serial
 * preference; onCreate keeps the two equal, and the query and comment methods read only the
 * preference.
 */
public class PartnerInfoActivity extends MyActionBarActivity {

    private static final String TAG = PartnerInfoActivity.class.getSimpleName();
    Activity activity;

    /**
     * Shown once in onCreate and dismissed by whichever event handler or query finishes first;
     * every dismiss is guarded by isShowing, so repeated attempts do nothing.
     */
    private ProgressDialog progress;

    /**
     * Intent extra keys and values shared with the screens that start this one; TYPE with the
     * value "line" switches this screen to a reduced layout.
     */
    public final static String ACTIVITY_MODE = "activity_mode";
    private String activity_mode;
    public final static String TYPE = "type";
    public final static String WHICH = "which";
    public final static String USERSERIAL = "userserial";
    /**
     * FACEBOOK_LOWERCASE is the bundle key in onSaveInstanceState; FACEBOOK is the button label
     * that both marks a found profile and enables the button's click.
     */
    public final static String FACEBOOK_LOWERCASE = "facebook";
    public final static String FACEBOOK = "Facebook";
    /**
     * Used both as the extra key and as the value it must hold for the start-trip button to
     * appear.
     */
    public final static String RIDERVSRIDER = "ridervsrider";

    /**
     * Sent as true to the conversation screen by isViewConversationCallable.
     */
    public final static String JUST_GOBACK = "just_goback";
    /**
     * Stays " " when there are no extras, but becomes null when the extra is absent from a
     * non-empty bundle, which is why onCreate checks it for null.
     */
    private String riderVsRider = " ";
    private Bundle extras;

    /**
     * Starts empty, so a missing or short ACTIVITY_MODE extra makes onCreate fall back to the
     * stored preference.
     */
    private String recipientserial = "";

    private ImageView iv_driver_photo;
    private TextView tv_gender;
    private TextView tv_membersince;
    private TextView tv_introduce_yourself;
    private TextView tv_rating;
    private TextView tv_smoker;

    private Button btn_viewcomments;
    private Button btn_contact;

    private TextView tv_first_name;
    private TextView tv_destination_type;

    private RelativeLayout card_driver_info;

    private Button btn_start_trip;


    private Boolean ignore_btn_viewcomments = false;
    public static final String OK = "OK ";
    private static final String PREF_BUG_ISSUE = "PREF_BUG_ISSUE";
    /**
     * Gates all Crashlytics and Espresso logging; read in onCreate and read again in onResume, so
     * a settings change takes effect on return.
     */
    private boolean pref_bug_issue;

    private Boolean partnerQueried = false;
    /**
     * Set by check4WebMember when the recipient row has no profile data at all.
     */
    private Boolean isWebMember = false;
    private Boolean callFacebookProfile = false;

    /**
     * Compared with "line" throughout: that value hides the rating, comments, contact, gender,
     * member-since and smoker views and shows the start-trip button.
     */
    private String type = " ";
    /**
     * Built again on each onResume by createSMSfab; its visibility follows the unviewed message
     * count.
     */
    private FloatingActionButton btn_SmsFAB;
    private View fab_home;
    private Button fabButton;

    // Navigation Drawer

    private Toolbar toolbar;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle actionBarDrawerToggle;
    private LinearLayout mDrawerList;
    private Integer partnerCount = 0;


    private Button btn_facebook;



    /**
     * Adds nothing to the superclass; all setup happens in onCreate and onResume.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Records each opening of this screen in Flurry under the class name.
        FlurryAgent.logEvent(TAG);

        // Read before any logging below, because the Espresso and Crashlytics calls all test this
        // flag.
        pref_bug_issue = PrefUtils.getPrefBugIssue(getBaseContext());
        activity = activity;

        // Resets the per-screen state in case the instance is reused for a new partner.
        partnerQueried = false;
        partnerCount = 0;

        // Blanks the stored Facebook URL and ID before the new Facebook request below runs.
        PrefUtils.setPrefFacebookURL(getBaseContext(), "");
        PrefUtils.setPrefFacebookID(getBaseContext(), "");

        // Deletes the locally cached user comments before comments for this partner are requested.
        clearUserComments();

        // Extras are read only on a fresh start; after recreation, savedInstanceState is non-null
        // and the serial stays empty until the fallback below.
        if (savedInstanceState == null) {
            extras = getIntent().getExtras();
            if (extras == null) {
                activity_mode = null;
                type = " ";
            } else {
                activity_mode = extras.getString(ACTIVITY_MODE, "");
                // The ACTIVITY_MODE extra carries the partner serial. Extras are read only on a
                // fresh start, so after recreation the serial comes from preferences, as it does
                // when the conversation screen opens this one with the serial stored, not sent.
                recipientserial = activity_mode;
                // type is null if the bundle lacks TYPE, and the later type.equals calls need a
                // non-null value.
                type = extras.getString(TYPE);

                riderVsRider = extras.getString(RIDERVSRIDER);

            }
        }
        Log.e(TAG, "PartnerInfoActivity recipientserial: " + recipientserial);
        Log.e(TAG, "PartnerInfoActivity type: " + type);

        // A serial shorter than 5 characters counts as absent. For example, "" after recreation
        // has length 0, so the stored serial is used; "12345" is kept and saved, so queryRecipient
        // and the comments request, which read the preference, see the new partner.
        if (recipientserial.length() < 5) {
            recipientserial = PrefUtils.getPrefSmsPartnerSerial(getBaseContext());
        } else {
            // this is a new recipientserial!
            PrefUtils.setPrefSmsPartnerSerial(getBaseContext(), recipientserial);
        }
        // When the flag is on, each step of interest is written to Crashlytics so a failing
        // session can be followed.
        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_oncreate_setcontentview));
        }

        setContentView(R.layout.activity_partner_info);

        // Indeterminate spinner that stays up until a server reply or the local query dismisses
        // it.
        progress = new ProgressDialog(this);
        progress.setMessage(getString(R.string.str_loading_your_selected_contact));
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        btn_start_trip = (Button) findViewById(R.id.btn_start_trip);
        // && binds tighter than ||, so this reads (riderVsRider is non-null and equals
        // RIDERVSRIDER) or type is "line"; for example, riderVsRider null with type "line" still
        // shows the button.
        if (riderVsRider != null && riderVsRider.equals(RIDERVSRIDER) || type.equals("line")) {
            btn_start_trip.setVisibility(View.VISIBLE);
        } else {
            btn_start_trip.setVisibility(View.INVISIBLE);

        }
        // Navigation Drawer
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.str_partner_info);

        iv_driver_photo = (ImageView) findViewById(R.id.iv_driver_photo);

        tv_gender = (TextView) findViewById(R.id.tv_gender);
        tv_membersince = (TextView) findViewById(R.id.tv_membersince);
        tv_introduce_yourself = (TextView) findViewById(R.id.tv_trip_fee);        // NOTE: "introduce_yourself" and "full description" are synonyms!
        tv_rating = (TextView) findViewById(R.id.tv_rating);
        tv_smoker = (TextView) findViewById(R.id.tv_smoker);
        tv_first_name = (TextView) findViewById(R.id.tv_first_name);
        tv_destination_type = (TextView) findViewById(R.id.tv_destination_type);

        btn_viewcomments = (Button) findViewById(R.id.btn_viewcomments);
        btn_contact = (Button) findViewById(R.id.btn_contact);

        card_driver_info = (RelativeLayout) findViewById(R.id.card_driver_info);
        // Posted so that it runs after layout, when getHeight returns the measured photo height;
        // the "line" layout gets 70 extra pixels of card height, for example 200 px becomes 270.
        iv_driver_photo.post(new Runnable() {
            public void run() {
                int iv_driver_photo_height = iv_driver_photo.getHeight();
                if (type.equals("line")) {
                    card_driver_info.setMinimumHeight(iv_driver_photo_height+70);
                } else {
                    card_driver_info.setMinimumHeight(iv_driver_photo_height);
                }
            }
        });

        // The "line" layout has no rating, comments or contact actions.
        if (type.equals("line")) {
            btn_viewcomments.setVisibility(View.INVISIBLE);
            btn_contact.setVisibility(View.INVISIBLE);
            tv_rating.setVisibility(View.INVISIBLE);
        } else {
            btn_viewcomments.setVisibility(View.VISIBLE);   // initially Invisible! becomes visible with API result
            btn_contact.setVisibility(View.VISIBLE);
            tv_rating.setVisibility(View.VISIBLE);
        }

        // Uses the image URL cached by a previous queryRecipient, with spaces encoded, so "a
        // b.jpg" becomes "a%20b.jpg"; a value containing "--" is treated as no picture.
        String tempurl = PrefUtils.getPrefSmsPartnerURL(getBaseContext()).replace(" ", "%20");
        if (tempurl.contains("--")) {
            tempurl = "";
        }

        // Any URL longer than one character is loaded right away, before the server answers;
        // queryRecipient may later replace it.
        if (tempurl.length() > 1) {
            // partner picture is on server!
            iv_driver_photo.setVisibility(View.VISIBLE);
            Picasso.with(this).load(tempurl)
                    .into(iv_driver_photo);
        } else if (isWebMember) {
            Picasso.with(getBaseContext()).load(R.drawable.photo_webuser)
                    .into(iv_driver_photo);
        }

        // Both types show the same confirmation dialog, with different titles; its OK button
        // returns to MainActivity.
        btn_start_trip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoButtonClicked(v);
                String dialogLiteral = "Enjoy your Trip!";
                if (type.equals("line")) {
                    dialogLiteral = "We've noted your match with your partner on our server, please enjoy your trip!";
                }
                textDialogRiderVsRider( dialogLiteral, getString(R.string.str_your_partner_has_been_recorded));
            }
        });

        // Hidden for every type, overriding the setting above; the
        // ApiGetUserCommentsQueryResponseDone handler shows it once comments are known to exist.
        btn_viewcomments.setVisibility(View.INVISIBLE);
        btn_viewcomments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoButtonClicked(v);
                if (!ignore_btn_viewcomments) {
                    // The serial extra is empty, so the comments screen depends on the comments
                    // already cached for this partner.
                    Intent i = new Intent(getApplicationContext(), ViewCommentsActivity.class);
                    i.putExtra(WHICH, USERSERIAL);
                    i.putExtra(USERSERIAL, "");
                    startActivity(i);
                    overridePendingTransition(R.anim.open_next, R.anim.close_main);
                }
            }
        });

        // The contact button and the floating button both open the conversation through the same
        // method.
        btn_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoButtonClicked(v);
                isViewConversationCallable();
            }
        });

        // Starts hidden with the no-Facebook label; the Facebook response event shows it and
        // relabels it FACEBOOK when a profile exists.
        btn_facebook = (Button) findViewById(R.id.btn_facebook);
        btn_facebook.setText(R.string.str_no_fb);
        btn_facebook.setVisibility(View.INVISIBLE);

        btn_facebook.setClickable(true);
        btn_facebook.setEnabled(true);
        btn_facebook.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EspressoButtonClicked(v);
                            // A click does something only while the label is FACEBOOK, so the
                            // hidden or no-profile state makes the button inert even if it is
                            // touched.
                            if (btn_facebook.getText().toString().equals(FACEBOOK)) {
                                // jump to the facebook profile
                                Intent i = new Intent(getApplicationContext(), WebViewActivity.class);
                                startActivity(i);
                                overridePendingTransition(R.anim.open_next, R.anim.close_main);
                            }
                        }
                    }
        );
        // Must run before the lookup below, because it assigns mDrawerList.
        createDrawerList();
        ImageView iv_drawer_settings = (ImageView) mDrawerList.findViewById(R.id.drawer_settings_icon);
        // Replaces the settings icon with an Iconify font glyph sized for the action bar.
        Drawable icon = new IconDrawable(this, Iconify.IconValue.fa_github)
                .colorRes(R.color.secondary)
                .actionBarSize();
        iv_drawer_settings.setImageDrawable(icon);

        // Partner Fluff
        fabButton = (Button) findViewById(R.id.fab_button);
        // The hit rectangle is only valid after layout, hence the post; it is widened by 25 px at
        // top and bottom, so a button spanning y 100 to 148 accepts touches from 75 to 173.
        final View parent = (View) fabButton.getParent();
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

        // Its completion arrives as ApiRecipientQueryRespDone, which fills the views from the
        // local table.
        requestRecipientQueryResponse(recipientserial);

        fab_home = findViewById(R.id.fab_home);
        fab_home.setOnClickListener(fabHomeClickListener);
        Utils.configureFab(fab_home);


        // The false flag means this call is only to learn whether a profile exists; the result
        // arrives as ApiFacebookQueryResponseDone.
        requestAPIfbProfileQueryResponse(false);

    }

    // Facebook Profile

    private void requestAPIfbProfileQueryResponse(Boolean _callIntent) {
        // Stores the flag in callFacebookProfile, then starts the request with an empty argument.
        callFacebookProfile = _callIntent;
        ApiFacebookQueryResponse aFacebook = new ApiFacebookQueryResponse();
        aFacebook.apiFacebookQueryResponse("");

    }

    /**
     * A message containing an empty quoted string ("") is taken to mean the partner has no
     * Facebook profile; any other message shows the enabled button labelled FACEBOOK.
     */
    public void onEventMainThread(ApiFacebookQueryResponseDone event) {
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
        if (event.message.contains("\"\"")) {
            // no fb here so hide the button
            btn_facebook.setText(R.string.str_no_fb);
            btn_facebook.setVisibility(View.INVISIBLE);
        } else {
                btn_facebook.setClickable(true);
                btn_facebook.setEnabled(true);
                btn_facebook.setText(FACEBOOK);
                btn_facebook.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Deletes through the dedicated clear URI with no selection, which leaves the selection of
     * rows to remove to the provider; it uses the application context rather than this activity.
     */
    private void clearUserComments() {
        ContentResolver cr2 = VolleyApplication.getMyContext().getContentResolver();
        cr2.delete(HONKDBProvider.CONTENT_URI_USERCOMMENTS_CLEAR, null, null);

    }

    /**
     * Wires the drawer to the toolbar toggle; syncState sets the toggle icon to match the drawer's
     * current open or closed state.
     */
    private void createDrawerList() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer);

        actionBarDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        actionBarDrawerToggle.syncState();
        mDrawerLayout.setDrawerListener(actionBarDrawerToggle);

        mDrawerList = (LinearLayout) findViewById(R.id.drawerList);
        new LinearLayoutManager(this).setOrientation(LinearLayoutManager.VERTICAL);
        // Each drawer action first resets the Facebook button to its hidden no-profile state, then
        // navigates.
        mDrawerList.findViewById(R.id.drawer_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);
                btn_facebook.setText(R.string.str_no_fb);
                btn_facebook.setVisibility(View.INVISIBLE);

                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                // CLEAR_TOP returns to an existing MainActivity in the task and finishes the
                // activities above it, this one included.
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

                // Exit only finishes this screen; the previous activity in the stack comes back.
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
     * Same navigation as the drawer's home entry, but with the open_next1 entry animation and
     * without resetting the Facebook button.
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

    View.OnClickListener fabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EspressoButtonClicked(v);
            isViewConversationCallable();
        }
    };

    /**
     * Always starts the conversation screen, with JUST_GOBACK set to true.
     */
    private void isViewConversationCallable() {
        Intent i = new Intent(getApplicationContext(), ViewConversationPartnerActivity.class);
        i.putExtra(JUST_GOBACK, true);
        startActivity(i);
        overridePendingTransition(R.anim.open_next, R.anim.close_main);
    }

    /**
     * Saves the Facebook button label so a recreated screen can show the same state.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // save the state of btn_FB
        outState.putCharSequence(FACEBOOK_LOWERCASE,btn_facebook.getText());

    }

    /**
     * The key here comes from a string resource and must equal FACEBOOK_LOWERCASE, the key written
     * in onSaveInstanceState, for the saved label to come back.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);
        // Restore the state of btn_FB
        btn_facebook.setText(savedState.getCharSequence(getString(R.string.str_facebook_lowercase)));
    }



    /**
     * Runs on every return to this screen, so registration, the message button and the comments
     * count are refreshed each time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Posts a log event naming this screen with a "photo" prefix for other subscribers to
        // handle.
        EventBus.getDefault().post(new FabricLogEvent("photo"+TAG));

        pref_bug_issue = PrefUtils.getPrefBugIssue(getBaseContext());
        if (pref_bug_issue) {
            EspressoResume();
        }

        // Records this screen as the last one visited, by simple class name.
        PrefUtils.setPrefLastActivity(getBaseContext(), PartnerInfoActivity.class.getSimpleName());

        // registerSticky also delivers the latest sticky event of each subscribed type posted
        // before this point; a failing registration is only printed.
        try {
            EventBus.getDefault().registerSticky(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        createSMSfab();

        // The message button is shown only while there are unviewed messages; a count of 0 keeps
        // it hidden.
        if (PrefUtils.getPrefUnviewedCountTotal(getBaseContext()) > 0) {
            btn_SmsFAB.setVisibility(View.VISIBLE);
        } else {
            btn_SmsFAB.setVisibility(View.INVISIBLE);
        }
        btn_SmsFAB.invalidate();  // redraw the button

        // Asks again on each resume, so new comments can make the view-comments button appear
        // after returning.
        requestGetUserCommentsQueryResponse();

    }

    /**
     * Builds a 48-size opaque red mail button in the top-right corner; it starts invisible and
     * onResume sets its visibility.
     */
    private void createSMSfab() {

        btn_SmsFAB = new FloatingActionButton.Builder(this)
                .withDrawable(getResources().getDrawable(R.drawable.ic_email))
                .withButtonColor(0xFFFF0000).withGravity(Gravity.TOP | Gravity.RIGHT)
                .withMargins(0, 0, 160, 48).withButtonSize(48).create();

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
     * Requests the comment count for the partner serial stored in preferences, passing an empty
     * no-sync string.
     */
    private void requestGetUserCommentsQueryResponse() {
        ApiGetUserCommentsQueryResponse apigetusercommentsQueryResponse = new ApiGetUserCommentsQueryResponse();
        String str_nosync = "";
        apigetusercommentsQueryResponse.apiGetUserCommentsResponse(str_nosync, PrefUtils.getPrefSmsPartnerSerial(getBaseContext()));

    }

    /**
     * The message carries the comment count as text: "0" hides the button and any other value,
     * such as "3", shows it.
     */
    public void onEventMainThread(ApiGetUserCommentsQueryResponseDone event) {
        // Hide comments button if none.
        if (event.message.equals("0")) {
            btn_viewcomments.setVisibility(View.INVISIBLE);
        } else {
            btn_viewcomments.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unregistered before super.onPause, so no event reaches this screen while it is paused.
     */
    @Override
    protected void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_onpause));
        }
    }

    /**
     * A trip-owner reply also refreshes the partner views from the local table.
     */
    public void onEventMainThread(ApiTripOwnerQueryRespDone_GetUsrFromTripmap event) {
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }

        queryRecipient();

    }

    /**
     * Packs the session ID, the partner serial and a single-space third value, posts them as a
     * sticky event, then starts the call; the post comes first so the data is already on the bus
     * when the call begins.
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
     * Fills the views from the stored row, then refreshes the comment count for the same partner.
     */
    public void onEventMainThread(ApiRecipientQueryRespDone event) {
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
        queryRecipient();
        requestGetUserCommentsQueryResponse();

    }

    /**
     * Reads the partner row by the stored serial and uses only the first match; with no match the
     * views keep their current contents and only the spinner is dismissed.
     */
    private void queryRecipient() {
        ContentResolver cr6 = getContentResolver();
        String[] projection6 = new String[]{"image_url","rating","userserial","userstatus","gender","memberdate","fulldescription","comments","firstname","lastinitial","smokes"};
        String partnerSerial = PrefUtils.getPrefSmsPartnerSerial(getBaseContext());
        String which_state = "userserial" + " = ?";
        Log.e(TAG, "queryRecipient: "+which_state+" "+partnerSerial );
        Cursor query6 = cr6.query(HONKDBProvider.CONTENT_URI_RECIPIENT, projection6, which_state, new String[]{partnerSerial}, null);
        try {
        int x6 = query6.getCount();
        if (x6 > 0) {
            query6.moveToFirst();
            // Runs first, so isWebMember reflects this row before the views are filled.
            check4WebMember(query6, query6.getString(query6.getColumnIndex("image_url")));
            // Shows the trimmed rating after the prefix label.
            tv_rating.setText(getString(R.string.str_facebook_colon) + query6.getString(query6.getColumnIndex("rating")).toString().trim());
            tv_gender.setVisibility(View.VISIBLE);
            if (query6.getString(query6.getColumnIndex("gender")) != null) {
                // "F" shows Female; any other non-null value shows Male.
                tv_gender.setText(query6.getString(query6.getColumnIndex("gender")).equals("F") ?"Female" : "Male");
            } else {
                tv_gender.setText(" ");
            }
            // In the "line" layout, gender and member-since are blanked and removed from layout
            // even when the row has values.
            if (type.equals("line")) {
                tv_gender.setText(" ");
                tv_gender.setVisibility(View.GONE);
            }
            // MemberSince
            tv_membersince.setVisibility(View.VISIBLE);
            if (query6.getString(query6.getColumnIndex("memberdate")) != null) {
                tv_membersince.setText(query6.getString(query6.getColumnIndex("memberdate")));
            } else {
                tv_membersince.setText(" ");
            }
            if (type.equals("line")) {
                tv_membersince.setText(" ");
                tv_membersince.setVisibility(View.GONE);
            }
            // this is full description
            if (query6.getString(query6.getColumnIndex("fulldescription")) != null) {
                tv_introduce_yourself.setText(query6.getString(query6.getColumnIndex("fulldescription")));
            } else {
                tv_introduce_yourself.setText(" ");
            }

            tv_smoker.setVisibility(View.VISIBLE);
            // A non-empty value other than a single space is shown with the smokes prefix; an
            // empty value or " " clears the text.
            if (query6.getString(query6.getColumnIndex("smokes")).length() > 0 ) {
                if (!query6.getString(query6.getColumnIndex("smokes")).equals(" ")) {
                    tv_smoker.setText(getString(R.string.str_smokes_colon) + query6.getString(query6.getColumnIndex("smokes")));
                } else {
                    tv_smoker.setText("");
                }
            } else {
                tv_smoker.setText("");
            }
            if (type.equals("line")) {
                tv_smoker.setVisibility(View.GONE);
            }
            if (query6.getString(query6.getColumnIndex("firstname")) != null) {
                tv_first_name.setText(query6.getString(query6.getColumnIndex("firstname")));
            } else {
                tv_first_name.setText(R.string.str_contact);
            }
            // When both parts exist, the label becomes "first initial", for example "Ana" and "K"
            // give "Ana K", overriding the first-name-only text set above.
            if (query6.getString(query6.getColumnIndex("firstname")) != null && query6.getString(query6.getColumnIndex("lastinitial")) != null) {
                tv_first_name.setText(query6.getString(query6.getColumnIndex("firstname")) + " " + query6.getString(query6.getColumnIndex("lastinitial")));
            }
            // Saves the shown name as the partner name unless the label reads exactly "Contact".
            if (tv_first_name.getText() != null) {
                if (tv_first_name.length()  > 0) {
                    if (!tv_first_name.getText().toString().equals("Contact")) {
                        PrefUtils.setPrefSmsPartnerName(getBaseContext(), tv_first_name.getText().toString());
                    }
                }
            }

            // Only URLs longer than 10 characters that contain "http" are cached and loaded;
            // photo_missing appears if the load fails.
            String partnerInfoImageUrl = query6.getString(query6.getColumnIndex("image_url")).replace(" ", "%20");
            if (partnerInfoImageUrl != null && partnerInfoImageUrl.length() > 10) {
                if (partnerInfoImageUrl.contains("http")) {
                    PrefUtils.setPrefSmsPartnerURL(getBaseContext(), partnerInfoImageUrl);
                    Picasso.with(getBaseContext()).load(partnerInfoImageUrl)
                            .error(R.drawable.photo_missing)
                            .into(iv_driver_photo);
                }
            }

            if (progress != null && progress.isShowing()) {
                progress.dismiss();
            }
        }
        } finally {
            // Closes the cursor even if updating a view throws.
            query6.close();
        }

        // Also dismisses when no row matched, so the spinner never outlives the query.
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
    }

    /**
     * Treats an image URL containing "--" or equal to a single space as empty; the partner counts
     * as a web member only when that URL and first name, last initial, status, gender, smokes and
     * description are all empty strings.
     */
    private void check4WebMember(Cursor _query, String _image_url) {
        isWebMember = false;

        if (_image_url.contains("--")) {
            _image_url = "";
        }
        String s = (_image_url.equals(" ")) ? "" : _image_url;

        String firstname = _query.getString(_query.getColumnIndex("firstname"));
        String lastinitial = _query.getString(_query.getColumnIndex("lastinitial"));
        String userstatus = _query.getString(_query.getColumnIndex("userstatus"));
        String gender = _query.getString(_query.getColumnIndex("gender"));
        String smokes = _query.getString(_query.getColumnIndex("smokes"));
        String fulldescription = _query.getString(_query.getColumnIndex("fulldescription"));

        if (       _query.getString(_query.getColumnIndex("firstname")).equals("")
                && _query.getString(_query.getColumnIndex("lastinitial")).equals("")
                && _query.getString(_query.getColumnIndex("userstatus")).equals("")
                && _query.getString(_query.getColumnIndex("gender")).equals("")
                && _query.getString(_query.getColumnIndex("smokes")).equals("")
                && s.equals("")
                && _query.getString(_query.getColumnIndex("fulldescription")).equals("")
                ) {
            isWebMember = true;
        }
    }

    // this will close activity if internet connection is unavailable
    public void onEventMainThread(VolleyReturnEvent event) {
        // Every network reply dismisses the spinner; only the no-internet message also shows a
        // toast and closes this screen.
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
        if (event.message.contains(getString(R.string.str_internet_connection_unavailable))) {
            alert(event.message);
            finish();
        }
    }

    /**
     * Logs the Espresso check first, then shows a long toast on the application context, which is
     * not tied to this activity that the caller finishes right after.
     */
    public void alert(String toastmsg) {
        EspressoAlert(toastmsg);
        Toast.makeText(getApplicationContext(), toastmsg, Toast.LENGTH_LONG).show();
    }

    /**
     * Resets the Facebook button, lets the superclass finish the screen, then applies the reverse
     * transition.
     */
    @Override
    public void onBackPressed() {
        EspressoBack();
        btn_facebook.setText(R.string.str_no_fb);
        btn_facebook.setVisibility(View.INVISIBLE);

        super.onBackPressed();
        overridePendingTransition(R.anim.open_main, R.anim.close_next);
    }

    /**
     * Looks up the partner row for recipientserial and dismisses the spinner when one exists.
     */
    private void queryPartnerImageURL() {
        ContentResolver cr4 = getContentResolver();
        String[] projection4 = new String[]{"partnerserial", "name", "image_url", "_id"};
        String str_where = "partnerserial" + " = ?";
        Cursor query4 = cr4.query(HONKDBProvider.CONTENT_URI_PARTNER, projection4, str_where, new String[]{recipientserial}, null);
        int x4 = query4.getCount();
        if (x4 > 0) {
            query4.moveToFirst();

            if (progress != null && progress.isShowing()) {
                progress.dismiss();
            }
            query4.close();
        }
    }

    /**
     * Returns false for any context.
     */
    public static Boolean checkFacebookLogin(Context context) {
        return false;
    }

    /**
     * Clears the start-trip guide preference, then shows a non-cancelable dialog whose only button
     * returns to MainActivity.
     */
    private void textDialogRiderVsRider(String title, String dialogtext) {
        PrefUtils.setPrefStartTripGuide(getBaseContext(), false);

        LayoutInflater li = LayoutInflater.from(getBaseContext());
        View promptsView = li.inflate(R.layout.alertdialog_web_member, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(promptsView);

        final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
        userInput.addTextChangedListener(new EspressoTextWatcher(userInput));
        final TextView tv_custom_dialog_title = (TextView) promptsView.findViewById(R.id.tv_custom_dialog_title);
        final TextView tv_text_dialog = (TextView) promptsView.findViewById(R.id.tv_text_dialog);
        tv_custom_dialog_title.setText(title);
        tv_text_dialog.setText(dialogtext);
        // setCancelable(false) means back or an outside tap cannot dismiss it, so OK is the only
        // way out.
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton(OK,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                EspressoAlertDialogButtonClicked(OK);
                                dialog.cancel();
                                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                                startActivity(i);
                                overridePendingTransition(R.anim.open_next, R.anim.close_main);
                            }
                        });
        final AlertDialog alertDialog = alertDialogBuilder.create();
        // The dialog's buttons exist only once it is shown, so the positive button's background is
        // set in the show listener.
        alertDialog.setOnShowListener( new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE);
                Button positiveButton = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEUTRAL);
                Drawable positiveButtonDrawable = getResources().getDrawable(R.color.btn_background);
                positiveButton.setBackground(positiveButtonDrawable);
            }
        });
        alertDialog.show();

    }



    // ESPRESSO

    private void EspressoDrawerButtonClicked(View v) { // Navigation Drawer stuff
        // Call this to log method and details:
        if( pref_bug_issue) {
            // Logs opening the drawer first, so the logged steps replay as an open followed by a
            // click on the item.
            Crashlytics.log(Log.ERROR, TAG, "-                               " + ":Espresso:" + "  " + "onView(withId(R.id.drawer)).perform(actionOpenDrawer());");
        }
        if( pref_bug_issue) {
            // Strips the package prefix from the resource name, e.g.
            // "com.dorterel.otto:id/drawer_home" becomes "drawer_home".
            String buttonStr = v.getResources().getResourceName(v.getId()).replace("com.dorterel.otto:id/","");
            Crashlytics.log(Log.ERROR, TAG, "-                               " + ":Espresso:" + " onView(withId(R.id."+buttonStr+")).perform(click());");
        }

    }

    /**
     * The logged statement matches the view by its id and by a content description equal to this
     * screen's TAG.
     */
    private void EspressoButtonClicked(View v) {
        if( pref_bug_issue) {
            String buttonStr = v.getResources().getResourceName(v.getId()).replace("com.dorterel.otto:id/","");
            Crashlytics.log(Log.ERROR, TAG, "-                               " + ":Espresso:" + " onView(allOf(withContentDescription(\""+TAG+"\"),withId(R.id."+buttonStr+"))).perform(click());");
        }

    }

    /**
     * Logs the text currently in the field as the text to type.
     */
    private void EspressoEditText(EditText _edittext) {
        if( pref_bug_issue) {
            String etextStr = _edittext.getResources().getResourceName(_edittext.getId()).replace("com.dorterel.otto:id/","");
            Crashlytics.log(Log.ERROR, TAG, "-                               " + ":Espresso:" + " onView(withId(R.id."+etextStr+")).perform(typeText(\""+_edittext.getText().toString()+"\"));");
        }
    }

    /**
     * Logs the back press followed by a one-second pause for the transition.
     */
    private void EspressoBack() {
        if( pref_bug_issue)  {
            Crashlytics.log(Log.ERROR, TAG, "-                               " + ":Espresso:" + " pressBack();");
        }
        if( pref_bug_issue)  {
            Crashlytics.log(Log.ERROR, TAG, "-                               " + ":Espresso:" + " SystemClock.sleep(TimeUnit.SECONDS.toMillis(1));");
        }
    }

    /**
     * Writes a comment line naming this screen into the logged steps.
     */
    private void EspressoResume() {
        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, "-                               " + ":Espresso:" + " // onResume " + TAG);
        }
    }

    /**
     * Logs a check that the given toast text is displayed.
     */
    private void EspressoAlert(String toastmsg) {
        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, "-                               " + ":Espresso:" + " isToastMessageDisplayed(\"" + toastmsg + "\");");
        }
    }

    /**
     * Logs a click on the dialog button with the given label, followed by a one-second pause.
     */
    private void EspressoAlertDialogButtonClicked(String _buttonName) {
        if( pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, "-                               " + ":Espresso:" + "  " + "onView(withText(\""+_buttonName+"\")).inRoot(isDialog()).perform(click()); SystemClock.sleep(TimeUnit.SECONDS.toMillis(1));");
        }
    }

}
