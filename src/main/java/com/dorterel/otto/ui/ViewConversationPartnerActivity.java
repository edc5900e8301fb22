/*
 * Shows the message conversation with one partner and lets the user send new texts. onCreate wires
 * up the views, shows a spinner and fires the first message query. While the activity is resumed
 * it handles EventBus events, and each query-done event schedules the next query after
 * defaultPERIOD milliseconds; a send shortens that delay to 5 ms for one round. Partner identity,
 * session and sort order are read from and written to PrefUtils preferences. When the
 * PREF_BUG_ISSUE preference is on, user actions are also logged to Crashlytics as lines written in
 * Espresso test syntax.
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
import android.os.Handler;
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
import com.dorterel.otto.sms.SMSPollingReceiver;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.Utils;
import com.dorterel.otto.util.eventbus.ApiSMSQueryRespDone_GetMessages;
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

public class ViewConversationPartnerActivity extends MyActionBarActivity {

    private static final String TAG = ViewConversationPartnerActivity.class.getSimpleName();
    /**
     * Intent extra key. When true, the profile button returns to the caller instead of opening
     * PartnerInfoActivity.
     */
    public static final String JUST_GOBACK = "just_goback";
    /**
     * Tag carried by the SMSSendOccurred event that is posted after each send.
     */
    public static final String REPOSITION = "reposition";
    public static final String TYPE = "type";
    /**
     * Written as both the user serial and the session ID when logging off from the drawer.
     */
    public static final String DEMO = "demo";
    /**
     * Characters left under the 122 limit, negative when over it. mTextEditorWatcher sets it; the
     * layout listener and the send button read it.
     */
    private int charCtr = 0;
    /**
     * Cached PREF_BUG_ISSUE setting, reread in onCreate and onResume. It gates every Crashlytics
     * log call in this class.
     */
    private boolean pref_bug_issue;
    private TextView tv_number_of_characters;
    private TextView tv_sms_text;
    private Activity activity;
    /**
     * Spinner shown from onCreate. It is dismissed 2 seconds after an SMSListReloaded event, or in
     * onDestroy.
     */
    private ProgressDialog progress = null;
    private Boolean activityActive = true;
    /**
     * Limits the web-member dialog to one showing per activity instance; onCreate resets it.
     */
    private Boolean webMemberDialog = false;
    private static final String LIST_STATE = "listState";
    private Parcelable mListState = null;
    private SMSPollingReceiver AlarmReceiver = new SMSPollingReceiver();
    private Bundle extras;
    private boolean mJust_Goback = false;
    private static final String PREF_BUG_ISSUE = "PREF_BUG_ISSUE";
    /**
     * Delay in ms before the next query once a query-done event arrives. A send sets it to 5 so
     * the new message is read back almost at once. The query-done handler and onDestroy restore it
     * to 5000.
     */
    private long defaultPERIOD = 5000L;

    private Toolbar toolbar;
    private ActionBarDrawerToggle actionBarDrawerToggle;
    private Button btn_first;
    private Button btn_last;
    private Button btn_viewprofile;
    private Button ib_send;
    private LinearLayout mDrawerList;
    private DrawerLayout mDrawerLayout;

    /**
     * Values that the first and last buttons store in the conversation sort preference.
     */
    public static final String FIRST = "First";
    public static final String LAST = "Last";
    /**
     * Label of the dialog's positive button, and also the name logged when that button is clicked.
     */
    public static final String OK = "OK ";


    /**
     * FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity forward and finishes the activities
     * above it, including this one.
     */
    View.OnClickListener fabHomeClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            EspressoButtonClicked(v);

            // Go to home screen and clear out all previous screens
            Intent i = new Intent(getApplicationContext(), MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);

            overridePendingTransition(R.anim.open_next1, R.anim.close_main);
        }
    };

    View.OnClickListener fabClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            EspressoButtonClicked(v);

            // Manual refresh that asks for the messages now instead of waiting for the next
            // scheduled poll.
            requestSMSQueryResponse();
        }
    };
    private View fabButton;
    private View fab_home;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FlurryAgent.logEvent(TAG);
        pref_bug_issue = PrefUtils.getPrefBugIssue(getBaseContext());

        activity = activity;

        //----------------------------------------
        // restore any saved instance state info
        if (getIntent() != null) {
            extras = getIntent().getExtras();
            if (extras != null) {
                // extract other info needed
                mJust_Goback = extras.getBoolean(JUST_GOBACK);
            }
        }

        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_oncreate_setcontentview));
        }
        setContentView(R.layout.activity_view_conversations);

        hideKeyboard();

        webMemberDialog = false;

        // The spinner stays up until the first SMSListReloaded event arrives.
        progress = new ProgressDialog(this);
        progress.setMessage(getString(R.string.str_reading_texts));
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.str_send_message);

        ImageView iv_image = (ImageView) findViewById(R.id.iv_image);
        // Spaces become %20 so Picasso gets a usable URL; for example "my pic.jpg" becomes
        // "my%20pic.jpg". The image view is made visible only when the URL has at least 2
        // characters.
        String tempurl = PrefUtils.getPrefSmsPartnerURL(getBaseContext()).replace(" ", "%20");
        if (tempurl.length() > 1) {
            iv_image.setVisibility(View.VISIBLE);
            Picasso.with(this).load(tempurl).into(iv_image);
        }

        TextView tv_text = (TextView) findViewById(R.id.tv_name);

        // Show the character counter only while the soft keyboard is open
        final View activityRootView = findViewById(R.id.rootlayout);
        // Runs on every layout pass. A difference above 100 px between the root view and the
        // content height is taken to mean the keyboard is up. It uses tv_number_of_characters,
        // which is assigned later in onCreate, before the first layout pass. Over the limit the
        // count is drawn at size 24 instead of 18, in the test colour.
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                        if (heightDiff > 100) {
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


        //-------------------------------------------------------
        btn_viewprofile = (Button) findViewById(R.id.btn_viewprofile);
        btn_viewprofile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoButtonClicked(v);

                // mJust_Goback is read from the intent extras, which are kept when the activity
                // is recreated.
                if (mJust_Goback) {
                    // Exit back to calling activity
                    onBackPressed();
                } else {
                    // Start PartnerInfoActivity Activity
                    PrefUtils.setPrefSmsPartnerSerial(v.getContext(), PrefUtils.getPrefSmsPartnerSerial(getBaseContext()));
                    Intent i = new Intent(getApplicationContext(), PartnerInfoActivity.class);
                    // The TYPE extra is a single space here.
                    i.putExtra(TYPE, " ");
                    startActivity(i);
                }
            }
        });

        //-------------------------------------------------------
        btn_first = (Button) findViewById(R.id.btn_first);
        btn_first.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoButtonClicked(v);

                // The first and last buttons differ only in the value they store; both then
                // restart the list loader.
                PrefUtils.setPrefConversationSort(getBaseContext(), FIRST);
                reloadListFragment();
            }
        });

        //-------------------------------------------------------
        btn_last = (Button) findViewById(R.id.btn_last);
        btn_last.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoButtonClicked(v);

                PrefUtils.setPrefConversationSort(getBaseContext(), LAST);
                reloadListFragment();
            }
        });

        //-------------------------------------------------------
        ib_send = (Button) findViewById(R.id.ib_send);
        ib_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoButtonClicked(v);

                // Checks run in order: empty text gives the no-message toast, then a negative
                // charCtr (over 122 characters) gives the limit toast. A message is sent only when
                // both checks pass.
                if (tv_sms_text.getText().toString().equals("") || (tv_sms_text.getText().length() == 0)) {
                    alert(getString(R.string.str_no_message_entered));
                } else {
                    if (charCtr < 0) {
                        alert(getString(R.string.str_message_are_limted_to_122_characters));
                    } else {
                        hideKeyboard();

                        // Re-read almost immediately after sending
                        defaultPERIOD = 5L;

                        // This must run before requestSMSWriteResponse, which clears tv_sms_text.
                        // In the other order the local row would store an empty message.
                        addMessagetoDB();
                        requestSMSWriteResponse();


                        // Reposition list to last item
                        SMSSendOccurred smsSendOccurred = new SMSSendOccurred(REPOSITION);
                        // Posted on the default EventBus for whichever subscriber repositions the
                        // list.
                        EventBus.getDefault().post(smsSendOccurred);
                    }
                }
            }
        });

        //-------------------------------------------------------
        tv_number_of_characters = (TextView) findViewById(R.id.tv_number_of_characters);
        tv_sms_text = (TextView) findViewById(R.id.tv_sms_text);
        // The watcher keeps charCtr and the counter text in step with every edit.
        tv_sms_text.addTextChangedListener(mTextEditorWatcher);

        //-------------------------------------------------------
        CreateDrawerList();

        //-------------------------------------------------------
        ImageView navSettings = (ImageView) mDrawerList.findViewById(R.id.drawer_settings_icon);
        // The settings entry uses an Iconify glyph, tinted with the secondary colour and sized for
        // the action bar.
        navSettings.setImageDrawable(new IconDrawable(this, Iconify.IconValue.fa_github).colorRes(R.color.secondary).actionBarSize());

        //-------------------------------------------------------
        fabButton = findViewById(R.id.fab_button);
        final View parent = (View) fabButton.getParent();  // button: immediate parent
        // Posted to the parent so it runs after layout, when getHitRect returns the button's real
        // bounds. The TouchDelegate then accepts touches up to 25 px above and below the button.
        parent.post(new Runnable() {
            public void run() {
                Rect rect = new Rect();
                fabButton.getHitRect(rect);
                rect.top -= 25;    // increase top hit area
                rect.bottom += 25; // increase bottom hit area
                parent.setTouchDelegate(new TouchDelegate(rect, fabButton));
            }
        });

        fabButton.setOnClickListener(fabClickListener);
        Utils.configureFab(fabButton);

        fab_home = findViewById(R.id.fab_home);
        fab_home.setOnClickListener(fabHomeClickListener);
        Utils.configureFab(fab_home);

        //-------------------------------------------------------


        Log.e(getClass().getSimpleName(), "----- requestSMSQueryResponse from onCreate");
        // Starts the polling chain, because the query-done handler schedules the next request.
        requestSMSQueryResponse();

    }


    /**
     * Builds the drawer toggle on the toolbar and attaches one click handler to each drawer entry.
     * It must run after toolbar is assigned, since the toggle is built with it. Each handler first
     * logs its Espresso line.
     */
    private void CreateDrawerList() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer);
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar,
                R.string.drawer_open,
                R.string.drawer_close);
        // syncState makes the toolbar indicator match the drawer's current open or closed state.
        actionBarDrawerToggle.syncState();
        mDrawerLayout.setDrawerListener(actionBarDrawerToggle);

        mDrawerList = (LinearLayout) findViewById(R.id.drawerList);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);

        mDrawerList.findViewById(R.id.drawer_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);

                // Go to home screen and clear out all previous screens
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                // Same CLEAR_TOP navigation as the home fab, but without the custom transition.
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

                // Logging off only rewrites the stored user serial and session ID to DEMO; this
                // screen stays open.
                PrefUtils.setPrefUserSerial(getBaseContext(), DEMO);
                PrefUtils.setPrefSessionID(getBaseContext(), DEMO);
            }
        });

        mDrawerList.findViewById(R.id.drawer_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);

                // Exit finishes only this activity; the rest of the back stack remains.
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
     * Looks up ViewConversationListFragment by R.id.listconversations and restarts its loader 0,
     * with the fragment itself as callbacks. The fragment must be in the layout, otherwise the
     * lookup returns null.
     */
    private void reloadListFragment() {
        // Reload the conversation list fragment so it picks up the new sort order
        ViewConversationListFragment viewconversationListFragment = (ViewConversationListFragment)
                getFragmentManager().findFragmentById(R.id.listconversations);
        viewconversationListFragment.getLoaderManager().restartLoader(0, null, viewconversationListFragment);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posts a FabricLogEvent named "photo" followed by the class name.
        EventBus.getDefault().post(new FabricLogEvent("photo" + TAG));

        pref_bug_issue = PrefUtils.getPrefBugIssue(getBaseContext());

        if (pref_bug_issue) {
            EspressoResume();
        }

        // Records this screen as the last one visited.
        PrefUtils.setPrefLastActivity(getBaseContext(), ViewConversationPartnerActivity.class.getSimpleName());

        // receive event bus responses in this activity
        try {
            // registerSticky also delivers the latest sticky event of each subscribed type
            // straight away, so a result posted while the activity was paused is still handled.
            // Exceptions, such as the one for registering twice, are printed instead of crashing
            // the resume.
            EventBus.getDefault().registerSticky(this);
        } catch (Exception e) {
            e.printStackTrace();
        }


        hideKeyboard();
    }

    @Override
    protected void onPause() {

        // Unregistering here means the event handlers run only between onResume and onPause.
        // Delayed polls already posted to a Handler still fire.
        EventBus.getDefault().unregister(this);
        super.onPause();
        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_onpause));
        }
    }

    @Override
    protected void onDestroy() {
        activityActive = false;
        // The spinner is dismissed here so it does not outlive the activity's window.
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
        super.onDestroy();


        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_ondestroy));
        }

        // Resets the poll delay and clears the polling preference so that no fast re-read carries
        // over.
        defaultPERIOD = 5000L;
        PrefUtils.setPrefPollingSMS(getBaseContext(), false);

    }

    private final TextWatcher mTextEditorWatcher = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable s) {
            // Remaining characters; negative when over the 122 character limit
            charCtr = 122 - s.length();

            // For example, 130 characters gives charCtr -8 and the counter shows 8. Only the
            // colour and size set by the layout listener tell over from under.
            Integer absCharCtr = charCtr;
            if (charCtr < 0) {
                absCharCtr = charCtr * -1;
            }
            tv_number_of_characters.setText(String.valueOf(absCharCtr));
        }
    };

    /**
     * Shows a long toast and logs it as an Espresso toast check.
     */
    public void alert(String toastmsg) {
        EspressoAlert(toastmsg);

        Toast.makeText(getApplicationContext(), toastmsg, Toast.LENGTH_LONG).show();
    }

    /**
     * Queries messages for the stored session and partner (serial, name and image URL). The
     * ApiSMSQueryRespDone_GetMessages handler below schedules the next call.
     */
    private void requestSMSQueryResponse() {
        Log.e("ViewConversationPartnr", "requestSMSQueryRepsonse  called");

        new ApiSMSQueryResponse_GetMessages().apiSMSResponse(
                PrefUtils.getprefSessionID(getBaseContext()),
                PrefUtils.getPrefSmsPartnerSerial(getBaseContext()),
                PrefUtils.getPrefSmsPartnerName(getBaseContext()),
                PrefUtils.getPrefSmsPartnerURL(getBaseContext())
        );

    }

    private void requestSMSWriteResponse() {

        // The write call takes no arguments, so the post data reaches it only through the sticky
        // event posted just before it. That order must be kept.
        ApiSMSWriteResponse_SendMsg aSMSMessage = new ApiSMSWriteResponse_SendMsg();

        SMSsendPostData smssendPostData = new SMSsendPostData();
        smssendPostData.setSessionid(PrefUtils.getprefSessionID(getBaseContext()));
        smssendPostData.setRecipientserial(PrefUtils.getPrefSmsPartnerSerial(getBaseContext()));
        smssendPostData.setContent(tv_sms_text.getText().toString());
        smssendPostData.setTripmapserial("");
        //--------------------------------------------
        if (tv_sms_text.getText().toString().length() > 0) {
            EventBus.getDefault().postSticky(smssendPostData);
            aSMSMessage.apiSMSWriteResponse();
        }

        // Clearing the input reruns the text watcher, which resets charCtr to 122.
        tv_sms_text.setText("");

    }

    /**
     * Shows the web-based member dialog once. It is skipped when the partner name equals the
     * str_otto string, and shown only when the server message contains "web-based".
     */
    public void onEventMainThread(ApiSMSWriteRespDone_SendMsg event) {

        // Add text to Dialog and display it.
        if ((!PrefUtils.getPrefSmsPartnerName(getBaseContext()).equals(getString(R.string.str_otto))) && event.message.contains("web-based") && (webMemberDialog == false)) {
            textDialog("Message Sent", "You have contacted a web-based member who may not have the mobile app with its verification features. Your message will be sent to their email, and messages from this user will be sent to your email. You should meet this member in a public place and take a photo for verification before traveling together.");
            webMemberDialog = true;
        }
    }


    public void onEventMainThread(ApiSMSQueryRespDone_GetMessages event) {

        // Poll for new messages again after the current period
        Handler handler = new Handler();
        // The Handler is created on the main thread, so the delayed request runs there too. The
        // delay is read before the reset below, so a 5 ms period set by a send applies to this one
        // poll only.
        handler.postDelayed(
                new Runnable() {
                    public void run() {
                        Log.e(getClass().getSimpleName(), "----- requestSMSQueryResponse from ApiSMSQueryRespDone_GetMessages w delay");
                        requestSMSQueryResponse();
                    }
                },
                defaultPERIOD);
        defaultPERIOD = 5000L;
    }

    public void onEventMainThread(VolleyReturnEvent event) {

        // A connection-unavailable message shows a toast and closes the screen; other Volley
        // messages are ignored here.
        if (event.message.contains(getString(R.string.str_internet_connection_unavailable))) {
            alert(event.message);
            finish();
        }
    }

    /************************************************
     * onEventMainThread(SMSListReloaded event)
     * SMSListReloaded event
     ************************************************/
    public void onEventMainThread(SMSListReloaded event) {
        // Nothing to do unless the spinner is still showing.
        if (progress == null || !progress.isShowing()) {
            return;
        }
        // Waits 2 seconds on a separate thread so the main thread is not blocked. Each event that
        // arrives while the spinner shows starts another such thread.
        Thread timeout = new Thread() {
            public void run() {
                try {
                    sleep(2000L);
                    progress.dismiss();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };

        timeout.start();

    }


    /**
     * Inserts the outgoing message into the local SMS table at HONKDBProvider.CONTENT_URI_SMS. The
     * row is marked with fullname "Me" and ffromm "1" and stamped with the current local time in
     * yyyy-MM-dd HH:mm:ss form. It reads tv_sms_text, so it must run before the input is cleared.
     */
    private void addMessagetoDB() {

        // Add row to SMS table

        ContentResolver cr2 = VolleyApplication.getMyContext().getContentResolver();
        ContentValues values = new ContentValues();

        String mNow = String.valueOf(DateFormat.format("yyyy-MM-dd HH:mm:ss", new Date()));
        values.put("userserial", PrefUtils.getprefUserSerial(VolleyApplication.getMyContext()));
        values.put("ids", 1464);
        values.put("partnerserial", PrefUtils.getPrefSmsPartnerSerial(getBaseContext()));
        values.put("message", tv_sms_text.getText().toString());
        values.put("ddatetime", mNow);
        values.put("fullname", "Me");
        values.put("ffromm", "1");
        values.put("image_url", "");
        cr2.insert(HONKDBProvider.CONTENT_URI_SMS, values);


    }

    /**
     * Acts only when some view has focus. HIDE_NOT_ALWAYS keeps the keyboard if it was shown with
     * SHOW_FORCED.
     */
    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /************************************************
     * textDialog()
     * Show a text-based Dialog
     ************************************************/
    private void textDialog(String title, String dialogtext) {
        // get alertdialog_web_member.xml view
        LayoutInflater li = LayoutInflater.from(getBaseContext());
        // Inflated with no parent; the builder attaches it as the dialog's content.
        View promptsView = li.inflate(R.layout.alertdialog_web_member, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // set alertdialog_web_member.xml to alertdialog builder
        alertDialogBuilder.setView(promptsView);

        final EditText userInput = (EditText) promptsView
                .findViewById(R.id.editTextDialogUserInput);
        userInput.addTextChangedListener(new EspressoTextWatcher(userInput));

        final TextView tv_custom_dialog_title = (TextView) promptsView
                .findViewById(R.id.tv_custom_dialog_title);

        final TextView tv_text_dialog = (TextView) promptsView
                .findViewById(R.id.tv_text_dialog);

        // set dialog message
        tv_custom_dialog_title.setText(title);
        tv_text_dialog.setText(dialogtext);

        // Not cancellable, so only the OK button closes the dialog.
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton(OK,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                EspressoAlertDialogButtonClicked(OK);

                                // CANCEL the dialog
                                dialog.cancel();
                            }
                        });

        // create alert dialog
        final AlertDialog alertDialog = alertDialogBuilder.create();

        // Styling is done in onShow because getButton returns the buttons only once the dialog has
        // been shown.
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
    }


    @Override
    public void onBackPressed() {
        // Logged before the default back handling, which finishes the activity.
        EspressoBack();

        super.onBackPressed();
    }


    /**
     * Logs an open-drawer step, then a click on the entry's ID.
     */
    private void EspressoDrawerButtonClicked(View v) {

        if (pref_bug_issue) {
            Crashlytics.log(android.util.Log.ERROR, TAG, "-                               :Espresso:  onView(withId(R.id.drawer)).perform(actionOpenDrawer());");
        }

        if (pref_bug_issue) {
            // Resource names have the form "com.dorterel.otto:id/ib_send". Stripping the prefix
            // leaves "ib_send" for the logged Espresso line. getResourceName throws for a view
            // without an ID.
            String IdAsString = v.getResources().getResourceName(v.getId()).replace("com.dorterel.otto:id/", "");
            Crashlytics.log(android.util.Log.ERROR, TAG, "-                               :Espresso: onView(withId(R.id." + IdAsString + ")).perform(click());");
        }
    }

    /**
     * Logs a click matched by both content description (the class name) and the stripped resource
     * ID.
     */
    private void EspressoButtonClicked(View v) {

        if (pref_bug_issue) {
            String IdAsString = v.getResources().getResourceName(v.getId()).replace("com.dorterel.otto:id/", "");
            Crashlytics.log(android.util.Log.ERROR, TAG, "-                               :Espresso: onView(allOf(withContentDescription(\"" + TAG + "\"),withId(R.id." + IdAsString + "))).perform(click());");
        }
    }

    /**
     * Logs a typeText step with the field's current text inserted verbatim.
     */
    private void EspressoEditText(EditText _edittext) {
        if (pref_bug_issue) {
            String IdAsString = _edittext.getResources().getResourceName(_edittext.getId()).replace("com.dorterel.otto:id/", "");
            Crashlytics.log(android.util.Log.ERROR, TAG, "-                               :Espresso: onView(withId(R.id." + IdAsString + ")).perform(typeText(\"" + _edittext.getText().toString() + "\"));");
        }
    }

    /**
     * Logs a back press followed by a one-second sleep step.
     */
    private void EspressoBack() {
        if (pref_bug_issue) {
            Crashlytics.log(android.util.Log.ERROR, TAG, "-                               :Espresso: pressBack();");
        }

        if (pref_bug_issue) {
            Crashlytics.log(android.util.Log.ERROR, TAG, "-                               :Espresso: SystemClock.sleep(TimeUnit.SECONDS.toMillis(1));");
        }
    }

    /**
     * Logs an onResume marker as a comment line.
     */
    private void EspressoResume() {
        if (pref_bug_issue) {
            Crashlytics.log(android.util.Log.ERROR, TAG, "-                               :Espresso: // onResume " + TAG);
        }
    }

    /**
     * Logs a toast check for the given message.
     */
    private void EspressoAlert(String toastmsg) {
        if (pref_bug_issue) {
            Crashlytics.log(android.util.Log.ERROR, TAG, "-                               :Espresso: isToastMessageDisplayed(\"" + toastmsg + "\");");
        }
    }

    /**
     * Logs a click on a dialog button found by its text, followed by a one-second sleep.
     */
    private void EspressoAlertDialogButtonClicked(String _buttonName) {
        if (pref_bug_issue) {
            Crashlytics.log(android.util.Log.ERROR, TAG, "-                               :Espresso:  onView(withText(\"" + _buttonName + "\")).inRoot(isDialog()).perform(click()); SystemClock.sleep(TimeUnit.SECONDS.toMillis(1));");
        }
    }

}
