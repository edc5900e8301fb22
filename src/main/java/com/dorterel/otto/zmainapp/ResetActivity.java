/*
 * Password-reset screen where the send button posts the typed email as a multipart form to a URL
 * held in a string resource, using an AsyncTask. The request runs on a background thread, and the
 * reply is judged on the main thread. A non-empty body from a successful response shows a
 * check-your-email toast and closes the screen. Anything else shows a contact message and resets
 * the stored credentials to the demo values. When the bug-issue preference was on at creation,
 * each click, back press and toast is also written to Crashlytics as an Espresso test statement,
 * so the log reads like the steps of a UI test.
 */
package com.dorterel.otto.zmainapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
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
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.dorterel.otto.R;
import com.dorterel.otto.SettingsActivity;
import com.dorterel.otto.ui.ContactDorteRelActivity;
import com.dorterel.otto.ui.LoginActivity;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.Utils;
import com.dorterel.otto.widget.EspressoTextWatcher;
import com.flurry.android.FlurryAgent;
import com.joanzapata.android.iconify.IconDrawable;
import com.joanzapata.android.iconify.Iconify;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class ResetActivity extends MyActionBarActivity {

    private static final String PREF_BUG_ISSUE = "PREF_BUG_ISSUE";
    private static final String URL_WEBVIEW = "URL_WEBVIEW";

    private static final int CONTENT_VIEW_ID = 10101010;

    private static final String TAG = ResetActivity.class.getSimpleName();

    /**
     * EMAIL and PASSWORD are the form field names of the reset request. DEMO is the value written
     * to the stored credentials on logoff or a failed reset.
     */
    public static final String EMAIL = "email";
    public static final String PASSWORD = "password";
    public static final String DEMO = "demo";

    private Toolbar toolbar;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle actionBarDrawerToggle;
    private LinearLayout mDrawerList;        // drawer list
    private String web_url = "";
    /**
     * Read once in onCreate, so the Espresso helpers do not notice later changes to the preference
     * while this activity lives.
     */
    private boolean pref_bug_issue;

    EditText tv_email;
    Button btn_clear;
    Button btn_send_reset;
    Activity activity;
    private View fabButton;
    private View fab_home;

    View.OnClickListener fabHomeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EspressoButtonClicked(v);
            Intent i = new Intent(getApplicationContext(), MainActivity.class);
            // With CLEAR_TOP, if MainActivity is already in the task, the activities above it
            // (this one included) are finished and it comes to the front. Otherwise a new instance
            // is started.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            // Must follow startActivity for the custom enter and exit animations to apply to this
            // transition.
            overridePendingTransition(R.anim.open_next1, R.anim.close_main);
        }
    };

    View.OnClickListener fabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EspressoButtonClicked(v);
            // Closes only this screen, without the transition animation that onBackPressed sets.
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlurryAgent.logEvent(TAG);
        // Read before setContentView so the first Crashlytics line below already depends on it.
        pref_bug_issue = PrefUtils.getPrefBugIssue(getBaseContext());
        activity = activity;

        if (pref_bug_issue == true) Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_oncreate_setcontentview));
        setContentView(R.layout.activity_reset);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.str_reset_password);

        tv_email = (EditText) findViewById(R.id.tv_email);
        tv_email.addTextChangedListener(new EspressoTextWatcher(tv_email));
        btn_clear = (Button)findViewById(R.id.btn_clear);
        btn_clear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                EspressoButtonClicked(v);
                tv_email.setText("");
            }
        });
        btn_send_reset = (Button)findViewById(R.id.btn_send_reset);
        btn_send_reset.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                EspressoButtonClicked(v);
                // Each click starts a new AsyncTask, so repeated clicks send repeated requests.
                sendPostRequest();
            }
        });

        // Must run before the lookup below, because it assigns mDrawerList.
        CreateDrawerList();

        ImageView img = (ImageView) mDrawerList.findViewById(R.id.drawer_settings_icon);
        img.setImageDrawable(new IconDrawable(this, Iconify.IconValue.fa_github).colorRes(R.color.secondary).actionBarSize());

        fabButton = findViewById(R.id.fab_button);
        final View parent = (View) fabButton.getParent();
        // Posting to the parent defers the work until after layout, when getHitRect returns real
        // bounds. The fab's touch area then grows 25 pixels above and below: a hit rect from 100
        // to 156 becomes 75 to 181. The parent forwards touches in that area to the fab.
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

    }



    /**
     * Attaches the drawer toggle to the toolbar and wires each drawer entry. Each entry first logs
     * an Espresso statement and then navigates, logs off or finishes.
     */
    private void CreateDrawerList() {
        mDrawerLayout = (DrawerLayout)  findViewById(R.id.drawer);
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        // Makes the toolbar indicator match the drawer's current open or closed state.
        actionBarDrawerToggle.syncState();
        mDrawerLayout.setDrawerListener(actionBarDrawerToggle);
        mDrawerList = (LinearLayout) findViewById(R.id.drawerList);
        LinearLayoutManager lm = new LinearLayoutManager(this);
        lm.setOrientation(LinearLayout.VERTICAL);
        mDrawerList.findViewById(R.id.drawer_home).setOnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                // Unlike fab_home, this starts MainActivity without CLEAR_TOP, so a new instance
                // goes on top of this screen unless MainActivity's launch mode says otherwise.
                startActivity(i);
            }
        });
        mDrawerList.findViewById(R.id.drawer_logon).setOnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);
                Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(i);
            }
        });
        mDrawerList.findViewById(R.id.drawer_logoff).setOnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);
                // Logoff writes DEMO to the serial and session only. The failed-reset path in
                // onPostExecute also resets the password.
                PrefUtils.setPrefUserSerial(getBaseContext(), DEMO);
                PrefUtils.setPrefSessionID(getBaseContext(), DEMO);
            }
        });
        mDrawerList.findViewById(R.id.drawer_exit).setOnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);
                finish();
            }
        });
        mDrawerList.findViewById(R.id.drawer_settings).setOnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);
                Intent i = new Intent(getApplicationContext(), SettingsActivity.class);
                startActivity(i);
            }
        });
        mDrawerList.findViewById(R.id.drawer_mail).setOnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);
                Intent i = new Intent(getApplicationContext(), ContactDorteRelActivity.class);
                startActivity(i);
            }
        });
    }

    /**
     * This is a separate method, not an override, because the base class's alert is private. The
     * Espresso toast check is logged before the toast is shown.
     */
    public void alert(String toastmsg) {
        EspressoAlert(toastmsg);
        Context context = getApplicationContext(); CharSequence text = toastmsg; int duration = Toast.LENGTH_LONG; android.widget.Toast toast = android.widget.Toast.makeText(context, text, duration);
        toast.show();
    }

    private void sendPostRequest() {
        // A local class that holds a reference to this activity. onPostExecute calls alert and
        // finish on it after the request completes.
        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {

            @Override
            protected String doInBackground(String... params) {

                // params[0] is the email; params[1] goes into the password field.
                String paramUsername = params[0];

                OkHttpClient client = new OkHttpClient();
                RequestBody requestBody = new MultipartBuilder()
                        .type(MultipartBuilder.FORM)
                        .addFormDataPart(EMAIL, paramUsername)
                        .addFormDataPart(PASSWORD, params[1])
                        .build();
                Request request = new Request.Builder()
                        .url(getString(R.string.http_passwordreset))
                        .post(requestBody)
                        .build();

                String line;
                try {
                    // execute blocks this background thread until the reply arrives or an
                    // IOException is thrown.
                    Response response = client.newCall(request).execute();
                    // The whole body is read and closed before the status check. A non-2xx status
                    // then replaces it with null, so an error page's text never reaches
                    // onPostExecute.
                    line = response.body().string();
                    response.body().close();
                    if (!response.isSuccessful()) line = null;
                } catch (IOException ex) {
                    // Goes to standard output rather than the Android log.
                    System.out.println("Second Exception caz of HttpResponse :" + ex);
                    ex.printStackTrace();
                    // A network failure returns null, which onPostExecute handles the same way as
                    // an empty body or an error status.
                    return null;
                }return line;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                // An empty, missing or error-status reply shows the contact message and resets the
                // user to demo credentials; this activity stays open so the user can retry.
                if (result == null || result.length() == 0) {
                    alert(getString(R.string.str_pwd_reset_please_contact_otto));
                    // reset, by logging out
                    PrefUtils.setPrefUserSerial(getBaseContext(), DEMO);
                    PrefUtils.setPrefSessionID(getBaseContext(), DEMO);
                    PrefUtils.setPrefPassword(getBaseContext(), DEMO);
                } else  {
                    alert(getString(R.string.str_please_check_your_email_and_spam_));
                    // Only a successful, non-empty server reply closes this screen.
                    finish();
                }
            }
        }
        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
        // The email text is read on the main thread at click time. A single space is sent as the
        // password field.
        sendPostReqAsyncTask.execute(tv_email.getText().toString(), " ");
    }

    /////////////////////////////////////////////////////////////////////////////////////////
    public void onBackPressed() {
        // The Espresso lines are logged before the default back handling finishes the activity.
        // The transition is overridden after it, so the exit animation applies to this close.
        EspressoBack();
        super.onBackPressed();
        overridePendingTransition(R.anim.open_main, R.anim.close_next);
    }

    private void EspressoDrawerButtonClicked(View v) {
        // Two statements are logged per drawer click: first opening the drawer, then clicking the
        // item. This keeps the recorded steps in the order a test would need.
        if (pref_bug_issue == true) Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso:  onView(withId(R.id.drawer)).perform(actionOpenDrawer());");
        if (pref_bug_issue == true) {
            // Strips the package prefix from the resource name, for example
            // "com.dorterel.otto:id/btn_clear" becomes "btn_clear".
            String IdAsString = "" + v.getResources().getResourceName(v.getId()).replace("com.dorterel.otto:id/", "");
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(withId(R.id." + IdAsString + ")).perform(click());");
        }
    }

    private void EspressoButtonClicked(View v) {
        if (pref_bug_issue == true) {
            String IdAsString = "" + v.getResources().getResourceName(v.getId()).replace("com.dorterel.otto:id/", "");
            // The generated statement matches the view by its id plus a content description equal
            // to this class's simple name, "ResetActivity".
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(allOf(withContentDescription(\"" + TAG + "\"),withId(R.id." + IdAsString + "))).perform(click());");
        }
    }

    private void EspressoEditText(EditText _edittext) {
        if (pref_bug_issue == true) {
            String IdAsString = "" + _edittext.getResources().getResourceName(_edittext.getId()).replace("com.dorterel.otto:id/", "");
            // The field's current text is put inside the quotes as it stands.
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(withId(R.id." + IdAsString + ")).perform(typeText(\"" + _edittext.getText().toString() + "\"));");
        }
    }

    private void EspressoBack() {
        if (pref_bug_issue == true) Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: pressBack();");
        // The pressBack statement is followed by a one-second sleep statement.
        if (pref_bug_issue == true) Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: SystemClock.sleep(TimeUnit.SECONDS.toMillis(1));");
    }

    private void EspressoResume() {
        if (pref_bug_issue == true) Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: // onResume " + TAG);
    }

    private void EspressoAlert(String toastmsg) {
        // The toast text is quoted as it stands, for a toast-display check.
        if (pref_bug_issue == true) Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: isToastMessageDisplayed(\"" + toastmsg + "\");");
    }
}
