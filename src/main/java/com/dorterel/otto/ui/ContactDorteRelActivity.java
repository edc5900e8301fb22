/*
 * Lets the user write a message to the app's contact address and send it through a contact-write
 * API, while showing a phone number fetched from a settings API. Both API replies come back as
 * greenrobot EventBus events: onResume registers this activity and requests the settings, and
 * onPause unregisters it, so replies are handled only while the screen is in front. A stored
 * issue-logging preference decides whether user actions are written to the Crashlytics log as
 * Espresso-style test statements. After the send reply arrives, the message text is logged, issue
 * logging is switched off and the activity finishes.
 */
package com.dorterel.otto.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.dorterel.otto.R;
import com.dorterel.otto.eventbus.FabricLogEvent;
import com.dorterel.otto.modelinterfaces.ApiGetSettingsQueryResponse;
import com.dorterel.otto.modelinterfaces.ApiSendContactWriteResponse;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.Utils;
import com.dorterel.otto.util.eventbus.ApiGetSettingsQueryResponseDone;
import com.dorterel.otto.util.eventbus.ApiSendContactWriteResponseDone;
import com.dorterel.otto.util.eventbus.VolleyReturnEvent;
import com.dorterel.otto.widget.EspressoTextWatcher;
import com.dorterel.otto.zmainapp.MainActivity;
import com.dorterel.otto.zmainapp.VolleyApplication;
import com.flurry.android.FlurryAgent;

import de.greenrobot.event.EventBus;

/**
 * Screen state lives in the view fields and in pref_bug_issue, which every Espresso logging helper
 * checks before writing anything.
 */
public class ContactDorteRelActivity extends Activity {

    private final static String SEND_MAIL_TO = "SEND_MAIL_TO";
    /**
     * Matched as a plain substring of the reply body, including the single space after the colon,
     * so a body holding "success":"1" without that space takes the failure branch.
     */
    public static final String SUCCESS_1 = "\"success\": \"1\"";
    public static final String DEMO = "demo";

    private TextView tv_phonenumber;
    /**
     * Caches the last phone number received so onResume can show it again before the new settings
     * request answers; it starts empty, which skips that restore.
     */
    private String hold_phonenumber = "";

    /**
     * Only message is set, in sendMail; to and subject are filled in onCreate from string
     * resources.
     */
    String to,subject,message;
    EditText tv_phone;
    EditText tv_email;
    EditText MessageTxt;
    Button buttonSend;
    private View fabButton;
    private Toolbar toolbar;
    private ActionBarDrawerToggle actionBarDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private LinearLayout mDrawerList;

    private View fab_home;

    private static final String TAG = ContactDorteRelActivity.class.getSimpleName();
    /**
     * Copy of the stored preference, read in onCreate and again in each onResume; the dialog
     * buttons change only the stored value, not this field.
     */
    private boolean pref_bug_issue;
    private static final String PREF_BUG_ISSUE = "PREF_BUG_ISSUE";


    /**
     * Wires the views and buttons, shows the contact fields only for demo credentials, and offers
     * to enable issue logging when it is off.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Records a Flurry event named by the class simple name, "ContactDorteRelActivity".
        FlurryAgent.logEvent(TAG);

        pref_bug_issue = PrefUtils.getPrefBugIssue(getBaseContext());        

        if (pref_bug_issue) { Crashlytics.log(Log.ERROR,TAG,  getString(R.string.str_oncreate_setcontentview));}

        setContentView(R.layout.activity_contact_dorterel);

        buttonSend = (Button) findViewById(R.id.btn_send);

        tv_phonenumber = (TextView) findViewById(R.id.tv_phonenumber);

        MessageTxt = (EditText) findViewById(R.id.message);
        // The Espresso watchers are attached before any text is entered, so typed text can be
        // traced from the start.
        MessageTxt.addTextChangedListener(new EspressoTextWatcher(MessageTxt));
        MessageTxt.requestFocus();

        tv_phone = (EditText) findViewById(R.id.tv_phone);
        tv_phone.addTextChangedListener(new EspressoTextWatcher(tv_phone));
        tv_email = (EditText) findViewById(R.id.tv_email);
        tv_email.addTextChangedListener(new EspressoTextWatcher(tv_email));

        // Phone and email entry fields are shown when the stored sender or password matches one of
        // these literal values. INVISIBLE keeps their layout space, and sendMail still reads and
        // sends whatever text they hold.
        if (PrefUtils.getprefSendFrom(getBaseContext()).equals(DEMO) ||
            PrefUtils.getprefPassword(getBaseContext()).equals(DEMO) ||
            PrefUtils.getprefPassword(getBaseContext()).equals("123456") ) {
                tv_phone.setVisibility(View.VISIBLE);
                tv_email.setVisibility(View.VISIBLE);
        } else {
                tv_phone.setVisibility(View.INVISIBLE);
                tv_email.setVisibility(View.INVISIBLE);
        }

        to = getString(R.string.str_pbmail);
        subject = getString(R.string.str_otto_contact_email);

        // The send button and the floating action button run the same steps: log the click, then
        // try to send.
        buttonSend.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                EspressoButtonClicked(v);
                sendMail();
            }
        });

        View.OnClickListener fabClickListener = new View.OnClickListener() {
            public void onClick(View view) {
                EspressoButtonClicked(view);
                sendMail();
            }
        };

        fabButton = findViewById(R.id.fab_button);
        // Use a parent to resize the hit rectangle of the floating action button
        final View parent = (View) fabButton.getParent();
        // Posted to the parent so it runs after layout; before layout getHitRect would return an
        // empty rectangle. The rectangle is in the parent's coordinates: a button spanning 100 to
        // 156 vertically becomes touchable from 75 to 181.
        parent.post(new Runnable() {
            public void run() {
                Rect r = new Rect();
                fabButton.getHitRect(r);
                r.top -= 25;
                r.bottom += 25;
                // Set the extended hit rectangle to the floating action button
                parent.setTouchDelegate( new TouchDelegate( r , fabButton));
            }
        });
        fabButton.setOnClickListener(fabClickListener);
        Utils.configureFab(fabButton);


        // The home button returns to MainActivity, clearing activities above it on the back stack.
        fab_home = findViewById(R.id.fab_home);
        fab_home.setOnClickListener(fabHomeClickListener);
        Utils.configureFab(fab_home);

        // Offers issue logging, so that the steps to a problem are logged before it is reported
        // here; sending the message turns logging off again.
        if (!pref_bug_issue) {
            // The positive button carries this same title, and textDialog compares against it to
            // decide on or off, so the two strings must stay equal.
            textDialog("Enable Issue Logging", "Turn on issue logging, repeat the steps that went wrong, then come back here and describe the problem.");
        }
    }


    /**
     * FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity to the top instead of stacking a new
     * one over this screen.
     */
    View.OnClickListener fabHomeClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            EspressoButtonClicked(view);
            Intent i = new Intent(getApplicationContext(), MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            overridePendingTransition(R.anim.open_next1, R.anim.close_main);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        // Posts a FabricLogEvent named "photoContactDorteRelActivity" for whichever subscriber
        // logs screen views.
        EventBus.getDefault().post(new FabricLogEvent("photo"+TAG));

        // Read again here so a choice made in the issue-logging dialog during an earlier visit
        // takes effect for this visit.
        pref_bug_issue = PrefUtils.getPrefBugIssue(getBaseContext());
        
        if (pref_bug_issue) {EspressoResume();}
        
        PrefUtils.setPrefLastActivity(getBaseContext(), ContactDorteRelActivity.class.getSimpleName());
        try {
            // Registration comes before the settings request so its reply event can be received; a
            // sticky event posted earlier is delivered right away. Any exception from registering
            // is printed and the screen carries on.
            EventBus.getDefault().registerSticky(this);
        } catch (Exception e){
            e.printStackTrace();
        }


        if (hold_phonenumber != null && hold_phonenumber.length() > 0) {
            tv_phonenumber.setText(hold_phonenumber);
        }

        // The reply reaches this activity as an ApiGetSettingsQueryResponseDone event, handled
        // below.
        ApiGetSettingsQueryResponse aGetSettings = new ApiGetSettingsQueryResponse();
        aGetSettings.apiGetSettingsQueryResponse(PrefUtils.getprefSessionID(getBaseContext()));

    }

    @Override
    protected void onPause() {

        // Unregistering before super.onPause stops replies from touching the views while the
        // screen is not in front.
        EventBus.getDefault().unregister(this);

        super.onPause();
        if (pref_bug_issue) { Crashlytics.log(Log.ERROR,TAG,getString(R.string.str_onpause));}
    }

    /**
     * EventBus finds this handler by its method name and parameter type and calls it on the UI
     * thread, so renaming it stops delivery. The text is shown and also cached for the next
     * onResume.
     */
    public void onEventMainThread(ApiGetSettingsQueryResponseDone event) {

        tv_phonenumber.setText(event.message);
        hold_phonenumber = event.message;

    }

    /**
     * Checks connectivity first; without a network it shows a dialog whose OK closes the screen,
     * and nothing is sent.
     */
    private void sendMail(){
        if (!isNetworkAvailable()) {
            // Network Unavailable
            textDialogNoInternet(getString(R.string.str_no_internet_connection) ,
						        getString(R.string.str_no__try_otto_at_a_later_time));
            return;
        }

        message= MessageTxt.getText().toString();
        // An empty message only shows a toast; a message of spaces has a length above zero and is
        // sent.
        if (message == null || message.length() == 0) {
            alert(getString(R.string.str_blank_message_period));
        } else {

            String mPhone =tv_phone.getText().toString();
            String mEmail =tv_email.getText().toString();

            // The "sent" toast appears as soon as the request is started, before any reply comes
            // back.
            alert(getString(R.string.str_message_sent));

            ApiSendContactWriteResponse aApiSendContactWriteResponse
                    = new ApiSendContactWriteResponse();
            // Sends the session id, message, phone and email; this class handles the reply in the
            // ApiSendContactWriteResponseDone handler.
            aApiSendContactWriteResponse.apiSendContactWriteResponse(
                    PrefUtils.getprefSessionID( getBaseContext() ), message, mPhone, mEmail);
        }
    }

    /**
     * Both outcomes show a toast, log the message to Crashlytics, clear the issue-logging
     * preference and close the screen; they differ only in the toast text and an extra warning log
     * line on failure.
     */
    public void onEventMainThread(ApiSendContactWriteResponseDone event) {
        if (event.message.contains(SUCCESS_1)) {
            alert(getString(R.string.str_your_message_has_been_sent));
            overridePendingTransition(R.anim.open_main, R.anim.close_next);
                SendToCrashlytics();

            finish();
        } else {

            alert(getString(R.string.str_sending_your_message));
            Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_warning_warning_warning));
                SendToCrashlytics();

            finish();
        }
    }


    // helper toast
    public void alert(String toastmsg) { 
        // Logs the toast text as an Espresso toast check before showing it, using the application
        // context so the toast does not depend on this activity.
        EspressoAlert(toastmsg);
        Toast.makeText(getApplicationContext(), toastmsg, Toast.LENGTH_LONG).show(); 
    }


    /**
     * Logs the back press before super finishes the activity; the transition is applied after it
     * so it replaces the default closing animation.
     */
    @Override
    public void onBackPressed() {
        EspressoBack();
        super.onBackPressed();
        overridePendingTransition(R.anim.open_main, R.anim.close_next);
    }


    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                VolleyApplication.getMyContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // False when there is no active network or the active one is not yet connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    // Posts a notice that the internet connection is unavailable
    private void apiNetworkUnAvailableMsg(String _purpose){
        // Posts a VolleyReturnEvent carrying the localized connection-unavailable text to the
        // default bus.
        Context context = VolleyApplication.getMyContext();
        String mReturn = context.getString(R.string.str_internet_connection_unavailable);
        EventBus.getDefault().post(new VolleyReturnEvent(mReturn));
    }


    // helper dialog informing about missing connectivity
    private void textDialogNoInternet(String title, String dialogtext) {
        // Inflated with a null root, so layout parameters on the layout's root element are not
        // applied.
        LayoutInflater li = LayoutInflater.from(getBaseContext());
        View promptsView = li.inflate(R.layout.alertdialog_text_dialog, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(promptsView);
        final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
        userInput.addTextChangedListener(new EspressoTextWatcher(userInput));
        TextView tv_custom_dialog_title  = (TextView) promptsView.findViewById(R.id.tv_custom_dialog_title);
        TextView tv_text_dialog  = (TextView) promptsView.findViewById(R.id.tv_text_dialog);
        tv_custom_dialog_title.setText(title);
        tv_text_dialog.setText(dialogtext);
        // set dialog message
        alertDialogBuilder
                .setCancelable(true)
                .setPositiveButton("OK ",new DialogInterface.OnClickListener() { 
                    public void onClick(DialogInterface dialog,int id) {
                        EspressoAlertDialogButtonClicked("OK ");
                        dialog.cancel();
                        finish();
                    }   
                });
        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        // Dialog buttons exist only once the dialog is shown, so the positive button's background
        // is set here.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
            Button b = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE);
            Button b2 = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
            Button b3 = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEUTRAL);
            Drawable btnDrawablePositive = getResources().getDrawable(R.color.btn_background);
            //noinspection deprecation
            b2.setBackground(btnDrawablePositive);
            }
        });
        // show it
        alertDialog.show();
    }


    // helper confirmation dialog
    private void textDialog(String title, String dialogtext) {
        // Unlike textDialogNoInternet, this dialog cannot be cancelled, so one of its two buttons
        // must be pressed.
        LayoutInflater li = LayoutInflater.from(getBaseContext());
        View promptsView = li.inflate(R.layout.alertdialog_web_member, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(promptsView);
        final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
        userInput.addTextChangedListener(new EspressoTextWatcher(userInput));
        TextView tv_custom_dialog_title  = (TextView) promptsView.findViewById(R.id.tv_custom_dialog_title);
        TextView tv_text_dialog  = (TextView) promptsView.findViewById(R.id.tv_text_dialog);
        tv_custom_dialog_title.setText(title);
        tv_text_dialog.setText(dialogtext);
        // set dialog message
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton(title,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        EspressoAlertDialogButtonClicked(title);
                        // With the title "Enable Issue Logging" the preference is set true; any
                        // other title sets it false. The field pref_bug_issue keeps its old value
                        // until the next onResume reads it again.
                        if (title.equals("Enable Issue Logging")) {
                            PrefUtils.setPrefBugIssue(getBaseContext(), true);
                        } else {
                            PrefUtils.setPrefBugIssue(getBaseContext(), false);
                        }
                        dialog.cancel();
                    }
                })
                .setNegativeButton("Cancel ",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        EspressoAlertDialogButtonClicked("Cancel ");
                        // Declining stores false, so the offer appears again on the next onCreate.
                        PrefUtils.setPrefBugIssue(getBaseContext(), false);
                        dialog.cancel();
                    }
                });
        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
            Button b = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE);
            Button b2 = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
            Button b3 = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEUTRAL);
            Drawable btnDrawablePositive = getResources().getDrawable(R.color.btn_background);
            //noinspection deprecation
            b2.setBackground(btnDrawablePositive);
            }
        });
        // show it
        alertDialog.show();
    }


    /**
     * Writes a marker line and the user's message text to the Crashlytics log, then turns issue
     * logging off in preferences.
     */
    private void SendToCrashlytics() {

        Crashlytics.log(Log.ERROR, "USER reported issue : ", "...  .............................. ...");
        Crashlytics.log(Log.ERROR, "USER description : ", MessageTxt.getText().toString());

        PrefUtils.setPrefBugIssue(getBaseContext(), false);

        // background thread that only sleeps for one second
        Thread timeout = new Thread() {
            public void run () {
                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };        
        timeout.start();

        forceCrash();

    } 


    /**
     * Writes a marker line to the Crashlytics log naming this screen.
     */
    public void forceCrash() {
        Crashlytics.log(Log.ERROR,TAG,"-                               :Espresso: // FORCED CRASH for Fabric " + TAG);
        TextView view = (TextView) findViewById(R.id.tv_bio_literal);
    }


    /**
     * Logs an Espresso step that opens the drawer, followed by a click on the given view's id.
     */
    private void EspressoDrawerButtonClicked (View v) {
        if (pref_bug_issue) { Crashlytics.log(Log.ERROR,TAG,"-                               :Espresso:  onView(withId(R.id.drawer)).perform(actionOpenDrawer());" );}
        if (pref_bug_issue) {
            // Drops the package prefix from the resource name, so
            // "com.dorterel.otto:id/btn_send" becomes "btn_send". getResourceName throws for a
            // view with no id.
            String IdAsString = v.getResources().getResourceName(v.getId()).replace("com.dorterel.otto:id/", "");
            Crashlytics.log(Log.ERROR,TAG,"-                               :Espresso: onView(withId(R.id."+IdAsString+")).perform(click());");}
    }


    /**
     * For the send button this logs
     * onView(allOf(withContentDescription("ContactDorteRelActivity"),withId(R.id.btn_send))).perform(click());
     * so the replayed step also matches on the content description.
     */
    private void EspressoButtonClicked (View v) {
        if (pref_bug_issue) {
            String IdAsString = v.getResources().getResourceName(v.getId()).replace("com.dorterel.otto:id/", "");
            Crashlytics.log(Log.ERROR,TAG,"-                               :Espresso: onView(allOf(withContentDescription(\""+TAG+"\"),withId(R.id."+IdAsString+"))).perform(click());");
        }
    }


    /**
     * For the message field holding hi this logs
     * onView(withId(R.id.message)).perform(typeText("hi")); with the text placed inside the quotes
     * as it is.
     */
    private void EspressoEditText (EditText _edittext) {
        if (pref_bug_issue) {
            String IdAsString = _edittext.getResources().getResourceName(_edittext.getId()).replace("com.dorterel.otto:id/", "");
            Crashlytics.log(Log.ERROR,TAG,"-                               :Espresso: onView(withId(R.id."+IdAsString+")).perform(typeText(\""+_edittext.getText().toString()+"\"));");
        }
    }


    /**
     * Logs a back press followed by a one-second pause, giving a replayed test time for the
     * closing transition.
     */
    private void EspressoBack () {
        if (pref_bug_issue) { Crashlytics.log(Log.ERROR,TAG,"-                               :Espresso: pressBack();");}
        if (pref_bug_issue) { Crashlytics.log(Log.ERROR,TAG,"-                               :Espresso: SystemClock.sleep(TimeUnit.SECONDS.toMillis(1));");}
    }


    /**
     * Logs a Java comment line, so a replayed script marks where this screen resumed without
     * running anything.
     */
    private void EspressoResume () {
        if (pref_bug_issue) { Crashlytics.log(Log.ERROR,TAG,"-                               :Espresso: // onResume "+TAG);}
    }


    /**
     * Logs a toast check using the exact toast text.
     */
    private void EspressoAlert (String toastmsg) {
        if (pref_bug_issue) { Crashlytics.log(Log.ERROR,TAG,"-                               :Espresso: isToastMessageDisplayed(\""+toastmsg+"\");" );}
    }


    /**
     * Buttons are matched by their whole label inside a dialog root, so callers pass the labels
     * exactly, trailing spaces included, as in "OK " and "Cancel ".
     */
    private void EspressoAlertDialogButtonClicked(String _buttonName) {
        if (pref_bug_issue) { Crashlytics.log(Log.ERROR,TAG,"-                               :Espresso:  onView(withText(\""+_buttonName+"\")).inRoot(isDialog()).perform(click()); SystemClock.sleep(TimeUnit.SECONDS.toMillis(1));"); }
    }


}
