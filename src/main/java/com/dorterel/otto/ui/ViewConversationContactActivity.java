/*
 * Shows one SMS conversation with the partner stored in preferences and lets the user type and
 * send a message to that partner. onCreate builds the toolbar, partner photo, buttons, drawer and
 * floating buttons. It then sets the polling preference and starts PollingSMSService. onResume
 * registers this activity on the EventBus, queries the partner's messages and shows a spinner, and
 * onPause unregisters it. The send button inserts a local copy of the message through the content
 * provider, posts the send data as a sticky event and calls the write API. The onEventMainThread
 * handlers react to the send result, to network errors and to the list reload, which dismisses the
 * spinner. The Espresso helpers write test-replay lines to Crashlytics only when the bug-issue
 * preference is set.
 */
package com.dorterel.otto.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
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
import com.dorterel.otto.modelinterfaces.ApiSMSQueryResponse_GetMessages;
import com.dorterel.otto.modelinterfaces.ApiSMSWriteResponse_SendMsg;
import com.dorterel.otto.models.SMSsendPostData;
import com.dorterel.otto.services.PollingSMSService;
import com.dorterel.otto.sms.SMSPollingReceiver;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.Utils;
import com.dorterel.otto.util.eventbus.ApiSMSWriteRespDone_SendMsg;
import com.dorterel.otto.util.eventbus.SMSListReloaded;
import com.dorterel.otto.util.eventbus.SMSSendOccurred;
import com.dorterel.otto.util.eventbus.VolleyReturnEvent;
import com.dorterel.otto.widget.EspressoTextWatcher;
import com.dorterel.otto.zmainapp.MainActivity;
import com.dorterel.otto.zmainapp.MyActionBarActivity;
import com.dorterel.otto.zmainapp.VolleyApplication;
import com.flurry.android.FlurryAgent;
import com.joanzapata.android.iconify.IconDrawable;
import com.joanzapata.android.iconify.Iconify;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.Date;

/**
 * The conversation list is not built here: it lives in the fragment with id listconversations, and
 * this activity only asks it to reload through reloadListFragment.
 */
public class ViewConversationContactActivity extends MyActionBarActivity {
    private static final String TAG = ViewConversationContactActivity.class.getSimpleName();
    private Button btn_first;
    private Button btn_last;
    private Button btn_viewprofile;
    private TextView tv_number_of_characters;
    private TextView tv_sms_text;
    private TextView tv_sent_message;
    private ActionBarDrawerToggle actionBarDrawerToggle;
    private Toolbar toolbar;
    private DrawerLayout mDrawerLayout;
    private LinearLayout mDrawerList;
    private Button ib_send;
    /**
     * Characters left out of 122, set by mTextEditorWatcher; a negative value means the text is
     * over the limit, e.g. 130 typed characters give -8. The send button and the keyboard layout
     * listener both read it.
     */
    private int charCtr = 0;
    /**
     * Created and shown in onCreate, shown again on every onResume, and dismissed by ScrollListUp
     * after a list reload or in onDestroy.
     */
    private ProgressDialog progress = null;
    private View fabButton;
    Activity activity;
    /**
     * Cleared in onDestroy; pauseTakeABreath starts its thread only while this is true.
     */
    private Boolean activityActive = true;
    /**
     * Limits the web-based member dialog to once per activity instance; onCreate resets it and
     * onEventMainThread sets it after showing the dialog.
     */
    private Boolean webMemberDialog = false;
    private Parcelable mListState = null;
    private Boolean sending_a_message = false;
    private LinearLayout ll_sending_message;
    private View fab_home;
    private static final String LIST_STATE = "listState";
    /**
     * Payload of the SMSSendOccurred event posted after each send.
     */
    public static final String REPOSITION = "reposition";
    /**
     * FIRST and LAST are the two values the sort buttons store as the conversation sort
     * preference.
     */
    public static final String FIRST = "First";
    public static final String LAST = "Last";
    /**
     * Stored as fullname on the locally inserted copy of each sent message.
     */
    public static final String ME = "Me";
    /**
     * Written as both user serial and session id when the user logs off from the drawer.
     */
    public static final String DEMO = "demo";
    private static final String PREF_BUG_ISSUE = "PREF_BUG_ISSUE";
    /**
     * Substring looked for in the send response; when present, the one-time web member dialog may
     * be shown.
     */
    public static final String WEB_BASED = "web-based";
    /**
     * Gates every Crashlytics log line in this class; read in onCreate and read again on each
     * onResume, so a settings change applies after returning.
     */
    private boolean pref_bug_issue;
    SMSPollingReceiver AlarmReceiver = new SMSPollingReceiver();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlurryAgent.logEvent(TAG);
        pref_bug_issue = PrefUtils.getPrefBugIssue(getBaseContext());
        activity = activity;
        // Logged before setContentView, so a crash while inflating the layout still leaves this
        // line in the Crashlytics log.
        if (pref_bug_issue) Crashlytics.log(Log.ERROR, (TAG),(getString(R.string.str_oncreate_setcontentview)));
        setContentView(R.layout.activity_view_conversations);
        hideKeyboard();
        webMemberDialog = false;
        // The spinner blocks the screen from the start and stays until a list reload event leads
        // to its dismissal.
        progress = new ProgressDialog(this);
        progress.setMessage("Reading texts");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();
        // ---- ---- Set up Toolbar ---- ----
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.str_send_message);
        tv_sent_message = (TextView) findViewById(R.id.tv_sent_message);
        // Populating Relative Layout
        ImageView iv_image = (ImageView) findViewById(R.id.iv_image);
        // Spaces in the stored URL become %20 so Picasso gets a valid URL. A value of length 0 or
        // 1 falls back to the bundled placeholder photo.
        String tempurl = PrefUtils.getPrefSmsPartnerURL(getBaseContext()).replace(" ","%20");
        if (tempurl.length() > 1) {
            iv_image.setVisibility(View.VISIBLE);
            Picasso.with(this).load(tempurl).into(iv_image);
        } else {
            Picasso.with(this).load(R.drawable.photo_webuser).into(iv_image);
        }
        TextView tv_name = (TextView) findViewById(R.id.tv_name);
        // ---- ---- test detection of keyboard open or closed
        final View activityRootView = findViewById(R.id.rootlayout);
        // Treats a height gap of more than 100 px between the window root and this layout as an
        // open soft keyboard. The counter shows only then, larger and in the test colour when
        // charCtr is negative. tv_number_of_characters is assigned further down, which works
        // because layout callbacks only run after onCreate returns.
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                if (heightDiff > 100) { // if more than 100 pixels, its probably a keyboard...
                    tv_number_of_characters.setVisibility(View.VISIBLE);
                    if (charCtr < 0) {
                        tv_number_of_characters.setTextColor(getResources().getColor(R.color.test));
                        tv_number_of_characters.setTextSize(24);
                    } else {
                        tv_number_of_characters.setTextColor(getResources().getColor(R.color.black));
                        tv_number_of_characters.setTextSize(18);
                    }
                } else {
                    tv_number_of_characters.setVisibility(View.INVISIBLE);
                }
            }
        });
        btn_viewprofile = (Button) findViewById(R.id.btn_viewprofile);
        // The profile button stays in the layout but is hidden on this screen.
        btn_viewprofile.setVisibility(View.INVISIBLE);
        btn_first = (Button) findViewById(R.id.btn_first);
        // Each sort button stores its order in preferences first and then restarts the list
        // loader, so the reload runs after the new order is saved.
        btn_first.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoButtonClicked(v);
                PrefUtils.setPrefConversationSort(getBaseContext(), ViewConversationContactActivity.FIRST);
                reloadListFragment();
            }
        });
        btn_last = (Button) findViewById(R.id.btn_last);
        btn_last.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoButtonClicked(v);
                PrefUtils.setPrefConversationSort(getBaseContext(), ViewConversationContactActivity.LAST);
                reloadListFragment();
            }
        });
        ib_send = (Button) findViewById(R.id.ib_send);
        // Order matters: addMessagetoDB reads the typed text, and requestSMSWriteResponse reads it
        // again and then clears the editor. Swapping these two calls would insert an empty local
        // message. Empty text and over-limit text only show a toast and send nothing.
        ib_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoButtonClicked(v);
                if (tv_sms_text.getText().toString().equals("") || tv_sms_text.getText().length() == 0) {
                    alert(getString(R.string.str_no_message_entered));
                } else if(charCtr<0) {
                    alert(getString(R.string.str_messages_are_limited_to_122_characters));
                } else {
                    sendingMessageVisibilitly(true);
                    hideKeyboard();
                    addMessagetoDB();
                    requestSMSWriteResponse();
                    // Tells other subscribers that a send happened so they can reposition the
                    // list.
                    SMSSendOccurred smsSendOccurred = new SMSSendOccurred(REPOSITION);
                    EventBus.getDefault().post(smsSendOccurred);
                }
            }
        });
        tv_number_of_characters = (TextView) findViewById(R.id.tv_number_of_characters);
        tv_sms_text = (TextView) findViewById(R.id.tv_sms_text);
        tv_sms_text.addTextChangedListener(mTextEditorWatcher);
        // Must run before the next line, because it assigns mDrawerList.
        CreateDrawerList();
        ImageView iv_drawer_photo = (ImageView) mDrawerList.findViewById(R.id.drawer_settings_icon);
        iv_drawer_photo.setImageDrawable(
                new IconDrawable(this, Iconify.IconValue.fa_github)
                        .colorRes(R.color.secondary)
                        .actionBarSize());
        fabButton = findViewById(R.id.fab_button);
        final View parent = (View) fabButton.getParent();
        // Posting to the parent delays the work until after layout, when getHitRect returns real
        // bounds. The FAB's touch area then grows 25 px above and below, e.g. a rect from 400 to
        // 456 becomes 375 to 481.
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
        fabButton.setOnClickListener(fabClickListener);
        Utils.configureFab(fabButton);
        fab_home = findViewById(R.id.fab_home);
        fab_home.setOnClickListener(fabHomeClickListener);
        Utils.configureFab(fab_home);
        // Polling is switched on while this screen exists; onDestroy sets the same preference back
        // to false.
        PrefUtils.setPrefPollingSMS(getBaseContext(),true);
        Intent i = new Intent(getBaseContext(), PollingSMSService.class);
        startService(i);
    }
    /**
     * Returns to MainActivity; FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing
     * MainActivity instead of stacking a new one, and a custom transition plays.
     */
    View.OnClickListener fabHomeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            EspressoButtonClicked(view);
            Intent i;
            i = new Intent(getApplicationContext(), MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            overridePendingTransition(R.anim.open_next1, R.anim.close_main);
        }
    }; // fabHomeClickListener
    /**
     * Manual refresh: queries the partner's messages again, the same request onResume makes.
     */
    View.OnClickListener fabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            EspressoButtonClicked(view);
            requestSMSQueryResponse();
        }
    }; // fabClickListener
    /**
     * Wires the navigation drawer to the toolbar and attaches click handlers to each drawer entry;
     * it needs toolbar already set, so onCreate calls it after setSupportActionBar.
     */
    private void CreateDrawerList() {
        // ---- start Drawer stuff ----
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer);
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close);
        // setting actionBarDrawerToggle.syncState() lets the
        // hamburger/arrow change based on drawer state.
        actionBarDrawerToggle.syncState();
        mDrawerLayout.setDrawerListener(actionBarDrawerToggle);
        // ---- Drawer ----
        mDrawerList = (LinearLayout) findViewById(R.id.drawerList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(ViewConversationContactActivity.this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // ---- ---- Drawer-button clickListeners ---- ----
        View drawer_home = mDrawerList.findViewById(R.id.drawer_home);
        drawer_home.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });
        View drawer_logon = mDrawerList.findViewById(R.id.drawer_logon);
        drawer_logon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);
                Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(i);
            }
        });
        // Log off only replaces the stored serial and session id with DEMO. It does not leave this
        // screen.
        View drawer_logoff = mDrawerList.findViewById(R.id.drawer_logoff);
        drawer_logoff.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);
                PrefUtils.setPrefUserSerial(getBaseContext(), DEMO);
                PrefUtils.setPrefSessionID(getBaseContext(), DEMO);
            }
        });
        View drawer_exit = mDrawerList.findViewById(R.id.drawer_exit);
        drawer_exit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);
                // Exit closes only this activity; onDestroy then runs its cleanup.
                finish();
            }
        });
        View drawer_settings = mDrawerList.findViewById(R.id.drawer_settings);
        drawer_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);
                Intent i = new Intent(getApplicationContext(), SettingsActivity.class);
                startActivity(i);
            }
        });
        View drawer_mail = mDrawerList.findViewById(R.id.drawer_mail);
        drawer_mail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);
                Intent i = new Intent(getApplicationContext(), ContactDorteRelActivity.class);
                startActivity(i);
            }
        });
    } // end CreateDrawerList
    private void sendingMessageVisibilitly(Boolean _sending_a_message) {
    } // ---- end sendingMessageVisibilitly

    // reloadListFragment - Called from Filter buttons
    //   FIRST and LAST
    private void reloadListFragment() {
        // Pull a reference to the fragment to reload
        ViewConversationListFragment viewconversationListFragment =
                (ViewConversationListFragment) getFragmentManager
                        ().findFragmentById(R.id.listconversations);
        // Restart its loader: we keep this same fragment but simply with refreshed data
        viewconversationListFragment.getLoaderManager().restartLoader(0, null, viewconversationListFragment);
    } // ---- end reloadListFragment

    @Override
    protected void onResume() {
        super.onResume();
        // Tags the analytics event with this screen's name through the event bus instead of
        // calling Fabric directly.
        EventBus.getDefault().post(new FabricLogEvent("photo" + TAG));
        pref_bug_issue = PrefUtils.getPrefBugIssue(getBaseContext());
        if (pref_bug_issue) EspressoResume();
        // Records this screen as the last one visited.
        PrefUtils.setPrefLastActivity(this.getBaseContext(), (ViewConversationContactActivity.class.getSimpleName()));
        try {
            // Sticky registration delivers right away any sticky events posted while the activity
            // was paused. The catch keeps a failed registration, such as registering twice, from
            // crashing onResume.
            EventBus.getDefault().registerSticky(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This may have initiated this screen, reset send message visibility to off
        sendingMessageVisibilitly(false);
        hideKeyboard();
        // Query messages for this member
        requestSMSQueryResponse();
        // The spinner is shown on every resume, not just the first, and waits for the next
        // SMSListReloaded event.
        progress.show();
        TextView tv_name_reload = (TextView) findViewById(R.id.tv_name);
        // The name is re-read on each resume, so a partner chosen elsewhere is shown when
        // returning here.
        tv_name_reload.setText(PrefUtils.getPrefSmsPartnerName(getBaseContext()));
    }

    @Override
    protected void onPause() {
        // Pairs with the registration in onResume, so no handler runs while the activity is not in
        // the foreground.
        EventBus.getDefault().unregister(this);
        super.onPause();
        if (pref_bug_issue) Crashlytics.log(Log.ERROR, (TAG),(getString(R.string.str_onpause)));
    }

    /**
     * Starts a background thread that sleeps 5 seconds; the calling method continues at once and
     * only that thread waits.
     */
    private void pauseTakeABreath() {
        if (activityActive) {
            Thread timeout = new Thread() {
                public void run() {
                    try {
                        sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            };
            timeout.start();
        }
    } // ---- end pauseTakeABreath
    @Override
    protected void onDestroy() {
        activityActive = false;
        // Dismisses a still-visible spinner before the activity window goes away.
        if (progress != null && progress.isShowing()) progress.dismiss();
        super.onDestroy();
        if (pref_bug_issue) Crashlytics.log(Log.ERROR, (TAG),(getString(R.string.str_ondestroy)));
        PrefUtils.setPrefPollingSMS(getBaseContext(), false);

    }
    /**
     * Only afterTextChanged does work; the other two callbacks are required by the interface and
     * left empty.
     */
    private final TextWatcher mTextEditorWatcher = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        //This sets a textview to the current length
        public void afterTextChanged(Editable s) {
            // Remaining count against the 122-character limit, shown without sign. E.g. 100
            // characters show 22, while 130 show 8 with charCtr at -8, which the layout listener
            // colours as over limit.
            charCtr = (122 - s.length());
            Integer absCharCtr = charCtr;
            if (absCharCtr < 0) absCharCtr = (absCharCtr * -1);
            tv_number_of_characters.setText(String.valueOf(absCharCtr));
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
    }; // ---- end mTextEditorWatcher for text length counting
    /**
     * Logs the matching Espresso toast check first, then shows a long toast on the application
     * context.
     */
    public void alert(String toastmsg) {
        EspressoAlert(toastmsg);
        Toast.makeText(this.getApplicationContext(),toastmsg, Toast.LENGTH_LONG).show();
    } // ---- end alert
    private void requestSMSQueryResponse() {
        ApiSMSQueryResponse_GetMessages apismsQueryResponseGetMessages = new ApiSMSQueryResponse_GetMessages();
        // Sends session id, partner serial, partner name and partner URL, all read fresh from
        // preferences at call time.
        apismsQueryResponseGetMessages.apiSMSResponse(
                PrefUtils.getprefSessionID(getBaseContext()), PrefUtils.getPrefSmsPartnerSerial(getBaseContext())
                , PrefUtils.getPrefSmsPartnerName(getBaseContext()), PrefUtils.getPrefSmsPartnerURL(getBaseContext()));
        pauseTakeABreath(); // trying to handle time delay with HONK db write
    } // ---- end requestSMSQueryResponse

    /**
     * Builds the post data from preferences and the editor. It is handed over only as a sticky
     * event posted just before apiSMSWriteResponse, which takes no arguments. Empty text skips
     * both steps, but the editor is cleared in every case.
     */
    private void requestSMSWriteResponse() {
        ApiSMSWriteResponse_SendMsg aSMSMessage = new ApiSMSWriteResponse_SendMsg();
        // ---- post the message
            SMSsendPostData smssendPostData = new SMSsendPostData();
            smssendPostData.setSessionid(PrefUtils.getprefSessionID(getBaseContext()));
            smssendPostData.setRecipientserial(PrefUtils.getPrefSmsPartnerSerial(getBaseContext()));
            smssendPostData.setContent(tv_sms_text.getText().toString());
            // The tripmap serial is read through the application context rather than this
            // activity's base context.
            smssendPostData.setTripmapserial(PrefUtils.getPrefTripmapserial(VolleyApplication.getMyContext()));
            if (tv_sms_text.getText().toString().length() > 0) {
                EventBus.getDefault().postSticky(smssendPostData);
                aSMSMessage.apiSMSWriteResponse();
            }
            tv_sms_text.setText("");// Empty text editor
    } // ---- end requestSMSWriteResponse

    // ---- ---- all the event bus stuff from here to the end of this class, bracketed by --------
    public void onEventMainThread(ApiSMSWriteRespDone_SendMsg event) {
        sendingMessageVisibilitly(false);
        if (!(PrefUtils.getPrefSmsPartnerName(getBaseContext()).equals(getString(R.string.str_otto))) &&
                (event.message.contains(WEB_BASED)) && !webMemberDialog) {
            textDialog(getString(R.string.str_message_sent),
                    "You have contacted a web-based member who may not have the mobile app with its verification features. " +
                            "Your message will be sent to their email, and messages from this user will be sent to your email. " +
                            "You should meet this member in a public place and take a photo for verification before traveling together.");
            webMemberDialog = true;
        }
        requestSMSQueryResponse(); // query so new message is displayed
    }

    /**
     * Only the internet-unavailable message is acted on: it is toasted and the activity closes,
     * returning to the caller. Other messages are ignored.
     */
    public void onEventMainThread(VolleyReturnEvent event) {
        sendingMessageVisibilitly(false);
        if (event.message.contains(getString(R.string.str_internet_connection_unavailable))) {
            alert(event.message);
            this.finish(); // return to calling activity
        }
    }

    /**
     * Fired when the message list has reloaded; it ends the loading state begun by onCreate or
     * onResume.
     */
    public void onEventMainThread(SMSListReloaded event) {
        ScrollListUp();

    }
    /**
     * Dismisses the spinner 2 seconds after a reload, from a background thread, but only if the
     * spinner is still showing when the event arrives.
     */
    private void ScrollListUp() {
        if (progress != null) {
            if (progress.isShowing()) {
                Thread timeout;
                timeout = new Thread() {
                    public void run() {
                        try {
                            sleep(2000);
                            progress.dismiss();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                };
                timeout.start();
            }
        }
    } // ---- end ScrollListUp
    /**
     * Writes the outgoing message straight into the local SMS table so it appears before the
     * server round trip. The row has the current time, fullname ME, ffromm "1", an empty image URL
     * and the same ids value for every message.
     */
    private void addMessagetoDB() {
        ContentResolver resolver = VolleyApplication.getMyContext().getContentResolver();
        ContentValues values = new ContentValues();
        // Formats the time as year-month-day and 24-hour clock, so rows compare in time order as
        // plain strings.
        String mNow = String.valueOf(DateFormat.format("yyyy-MM-dd HH:mm:ss", new Date()));
        values.put("userserial", PrefUtils.getprefUserSerial(VolleyApplication.getMyContext())); // Me
        values.put("ids", Integer.valueOf(1464));
        values.put("partnerserial", PrefUtils.getPrefSmsPartnerSerial(getBaseContext()));
        values.put("message", tv_sms_text.getText().toString());
        values.put("ddatetime", mNow);
        values.put("fullname", ME);
        values.put("ffromm", "1");
        values.put("image_url", "");
        resolver.insert(HONKDBProvider.CONTENT_URI_SMS, values);
    }
    private void hideKeyboard() {
        // Check if no view has focus:
        View view = this.getCurrentFocus();
        // With no focused view there is no window token to pass, so the keyboard is left as it is.
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    } // ---- end hideKeyboard
    /**
     * Shows a custom dialog with a title and body. setCancelable(false) means only the OK button
     * closes it.
     */
    private void textDialog(String title, String dialogtext) {
        LayoutInflater li = LayoutInflater.from(getBaseContext());
        View promptsView = li.inflate(R.layout.alertdialog_web_member, null);
        AlertDialog.Builder alertDialogBuilder =
            new AlertDialog.Builder(this);
        // set prompts.xml to alertdialog builder
        alertDialogBuilder.setView(promptsView);
        final EditText userInput = (EditText) promptsView
                .findViewById(R.id.editTextDialogUserInput);
        // Attaches EspressoTextWatcher to the dialog's input field.
        userInput.addTextChangedListener(new EspressoTextWatcher(userInput));
        final TextView tv_custom_dialog_title = (TextView) promptsView
                .findViewById(R.id.tv_custom_dialog_title);
        final TextView tv_text_dialog = (TextView) promptsView
                .findViewById(R.id.tv_text_dialog);
        tv_custom_dialog_title.setText(title);
        tv_text_dialog.setText(dialogtext);
        // set dialog message
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("OK ",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                EspressoAlertDialogButtonClicked("OK ");
                                dialog.cancel();
                            }
                        });
        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        // change the positive button background in the alertdialog
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button negativeButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE);
                Button positiveButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                Button neutralButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEUTRAL);
                Drawable positiveButtonDrawable = getResources().getDrawable(R.color.btn_background);
                positiveButton.setBackground(positiveButtonDrawable);
            }
        });
        // show it
        alertDialog.show();
    } // ---- end textDialog
    @Override
    public void onBackPressed() {
        // Logs the back press for test replay before the default back behaviour finishes the
        // activity.
        EspressoBack();
        super.onBackPressed();
    }

    // ---- ---- Espresso Section:
    //   Generates key messages which mean the same thing as the Espresso
    //   Call that is used to duplicate the action in a test.
    //   EspressoButtonClicked, EspressoEditText, EspressoAlertDialogButtonClicked, EspressoBack
    private void EspressoDrawerButtonClicked(View v) {
        // ---- Open the left Drawer Fragment
        if (pref_bug_issue) Crashlytics.log(Log.ERROR, (TAG),("-                               :Espresso:  onView(withId(R.id.drawer)).perform(actionOpenDrawer());"));
        // ---- Select one of the Left Drawer Fragment Buttons
        if (pref_bug_issue){
            // getResourceName returns "package:id/name". Removing the prefix leaves the bare id,
            // so "com.dorterel.otto:id/drawer_home" becomes "drawer_home" in the logged Espresso
            // line.
            String IdAsString = v.getResources().getResourceName(v.getId()).replace("com.dorterel.otto:id/", "");
            // The line is a ready-to-paste Espresso statement, so a logged session can be replayed
            // as a test.
            String EspressoLine = "-                               :Espresso: onView(withId(R.id." + IdAsString + ")).perform(click());";
            Crashlytics.log(Log.ERROR, (TAG),(EspressoLine));
        }
    }
    // EspressoButtonClicked - report on button clicks, needs to know the key value - the ID String
    private void EspressoButtonClicked(View v) {
        // Write name of activity with button name
        if (pref_bug_issue){
            String IdAsString = v.getResources().getResourceName(v.getId()).replace("com.dorterel.otto:id/", "");
            String EspressoLine = "-                               :Espresso: onView(allOf(withContentDescription(\"" + TAG
                    + "\"),withId(R.id." + IdAsString + "))).perform(click());";
            Crashlytics.log(Log.ERROR, (TAG),(EspressoLine));
        }
    }
    // EspressoEditText - capture the text entered, needs to know the key value
    private void EspressoEditText(EditText _edittext) {
        // Write edittext's name, and typed value
        if (pref_bug_issue){
            String IdAsString = _edittext.getResources().getResourceName(_edittext.getId()).replace("com.dorterel.otto:id/", "");
            String EspressoLine = "-                               :Espresso: onView(withId(R.id." + IdAsString
                    + ")).perform(typeText(\"" + _edittext.getText().toString() + "\"));";
            Crashlytics.log(Log.ERROR, (TAG),(EspressoLine));
        }
    }

    private void EspressoBack() {
        // The second line adds a one-second pause so a replay waits for the previous screen to
        // appear.
        if (pref_bug_issue) Crashlytics.log(Log.ERROR, (TAG),("-                               :Espresso: pressBack();"));
        if (pref_bug_issue) Crashlytics.log(Log.ERROR, (TAG),("-                               :Espresso: SystemClock.sleep(TimeUnit.SECONDS.toMillis(1));"));
    }
    /**
     * Marks in the replay log where this activity resumed.
     */
    private void EspressoResume() {
        if (pref_bug_issue) Crashlytics.log(Log.ERROR, (TAG),("-                               :Espresso: // onResume " + (TAG)));
    }
    private void EspressoAlert(String toastmsg) {
        // Logs a toast check whose expected text is the exact message just shown by alert.
        if (pref_bug_issue) Crashlytics.log(Log.ERROR, (TAG),("-                               :Espresso: isToastMessageDisplayed("+"\"" + toastmsg + "\");"));
    }
    private void EspressoAlertDialogButtonClicked(String _buttonName) {
        // Matches the dialog button by its visible label inside a dialog root and adds a
        // one-second pause after the click.
        if (pref_bug_issue){
            String EspressoLine = "-                               :Espresso:  onView(withText(\"" + _buttonName
                    + "\")).inRoot(isDialog()).perform(click()); SystemClock.sleep(TimeUnit.SECONDS.toMillis(1));";
            Crashlytics.log(Log.ERROR, (TAG),(EspressoLine));
        }
    }
} // ---- end class ViewConversationContactActivity
