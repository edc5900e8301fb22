/*
 * Opens the URL stored in the Facebook URL preference in a full-screen WebView. onCreate reads and
 * parses the stored value. If it contains "http", the page loads with JavaScript, DOM storage,
 * zoom and a wide viewport enabled; otherwise a toast reports that no profile was found and the
 * activity finishes. The Callback client keeps followed links loading in this WebView. The
 * Espresso* helpers log user actions as test steps to Crashlytics when the bug-issue preference
 * read in onCreate is true.
 */
package com.dorterel.otto.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.dorterel.otto.R;
import com.dorterel.otto.util.PrefUtils;
import com.flurry.android.FlurryAgent;

public class WebViewActivity extends Activity {

	// DECLARE ///////////////////////////////
	private static final String TAG = WebViewActivity.class.getSimpleName();
    private static final String PREF_BUG_ISSUE = "PREF_BUG_ISSUE";
    public static final String HTTP = "http";
    private static final String URL_WEBVIEW = "URL_WEBVIEW";
    /**
     * Read once in onCreate; nothing in this class reads it again later.
     */
    private boolean pref_bug_issue;
    private ProgressDialog progress;

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        FlurryAgent.logEvent(TAG);

        // Read before setContentView so the lifecycle log line just below can depend on it.
        pref_bug_issue = PrefUtils.getPrefBugIssue(getBaseContext());

        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG,
                    getString(R.string.str_oncreate_setcontentview));
        }
        setContentView(R.layout.activity_webview);

        final Uri url = Uri.parse(PrefUtils
                .getPrefFacebookURL(getBaseContext()));

        final WebView webView = (WebView) findViewById(R.id.webview);
        // The client is set before loadUrl, so the first page and any redirects also go through
        // Callback.
        webView.setWebViewClient(new Callback());

        if (url != null && url.toString().contains(HTTP)) {

            webView.loadUrl(url.toString());
            webView.getSettings().setJavaScriptEnabled(true); // enable
            // javascript
            webView.getSettings().setLoadWithOverviewMode(true);
            // Together with setLoadWithOverviewMode, this lays the page out at its own viewport
            // width and starts zoomed out to fit the screen.
            webView.getSettings().setUseWideViewPort(true);
            webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            // Scrollbars are drawn over the content and stay visible instead of fading.
            webView.setScrollbarFadingEnabled(false);
            webView.getSettings().setBuiltInZoomControls(true);

            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
            webView.getSettings().setAllowFileAccess(true);
            webView.getSettings().setDomStorageEnabled(true);

        } else {

            // show toast no facebook page;
            alert(getString(R.string.str_facebook_profile_not_found));

            // The toast uses the application context, so it stays on screen after this activity
            // closes.
            finish();
        }
    } // onCreate

    @Override
    public void onBackPressed() {

        // The step is logged before super.onBackPressed finishes the activity.
        EspressoBack();

        super.onBackPressed();

    }

    /**
     * The text is logged as a toast-check step before the long toast is shown.
     */
    public void alert(final String toastmsg) {

        EspressoAlert(toastmsg);

        Toast.makeText(getApplicationContext(), toastmsg, Toast.LENGTH_LONG)
                .show();
    }

    // Keeps link navigation inside this WebView
    private class Callback extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view,
                                                final String url) {
            // Returning false for every URL makes the WebView load it here rather than passing it
            // to another app.
            return false;
        }
    }

    // ///////////////////////////////////////////////////
    // //////// ESPRESSO TESTING /////////
    // ///////////////////////////////////////////////////

    // //////////////////////////////////////////////////////////////////////////
    // ////////////////////////////////////////////////////////////////////////////

    private void EspressoDrawerButtonClicked(final View v) {
        // Logs an open-drawer step followed by a click step on the view's id name.
        if (pref_bug_issue) {
            Crashlytics
                    .log(Log.ERROR, TAG,
                            "-                               :Espresso:  onView(withId(R.id.drawer)).perform(actionOpenDrawer());");
        }

        if (pref_bug_issue) {
            String IdAsString = v
                    .getResources()
                    .getResourceName(v.getId())
                    .replace("com.dorterel.otto:id/", "");

            Crashlytics
                    .log(Log.ERROR, TAG,
                            "-                               :Espresso: onView(withId(R.id."
                                    + IdAsString + ")).perform(click());");
        }
    }

    /**
     * The logged matcher combines withContentDescription("WebViewActivity") with the clicked
     * view's id name.
     */
    private void EspressoButtonClicked(final View v) {
        if (pref_bug_issue) {
            String IdAsString = v
                    .getResources()
                    .getResourceName(v.getId())
                    .replace("com.dorterel.otto:id/", "");

            Crashlytics
                    .log(Log.ERROR, TAG,
                            "-                               :Espresso: onView(allOf(withContentDescription(\""
                                    + TAG
                                    + "\")"
                                    + ",withId(R.id."
                                    + IdAsString
                                    + "))).perform(click());");
        }
    }

    /**
     * Logs a typeText step carrying the field's text as it is at call time.
     */
    private void EspressoEditText(final EditText _edittext) {
        if (pref_bug_issue) {
            String IdAsString = _edittext
                    .getResources()
                    .getResourceName(_edittext.getId())
                    .replace("com.dorterel.otto:id/", "");

            Crashlytics.log(Log.ERROR, TAG,
                    "-                               :Espresso: onView(withId(R.id."
                            + IdAsString + ")).perform(typeText(\""
                            + _edittext.getText().toString() + "\"));");
        }
    }

    /**
     * Pairs the pressBack step with a one-second sleep step in the log.
     */
    private void EspressoBack() {

        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG,
                    "-                               :Espresso: pressBack();");
        }

        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG,
                    "-                               :Espresso: SystemClock.sleep(TimeUnit.SECONDS.toMillis(1));");
        }
    }

    /**
     * Writes a comment line naming this screen, marking where a resume happened.
     */
    private void EspressoResume() {
        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG,
                    "-                               :Espresso: // onResume "
                            + TAG);
        }
    }

    /**
     * Logs a toast-check step for the given message text.
     */
    private void EspressoAlert(final String toastmsg) {
        if (pref_bug_issue) {
            Crashlytics.log(
                    Log.ERROR,
                    TAG,
                    "-                               :Espresso: isToastMessageDisplayed(\""
                            + toastmsg + "\");");
        }
    }

} // WV
