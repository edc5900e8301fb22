/*
 * Shows a Facebook profile page in a WebView for the Facebook id kept in preferences. When that id
 * is non-empty, onCreate loads the page at once. Otherwise, if a partner serial is stored,
 * requestAPIfbProfileQueryResponse shows a spinner, subscribes to the event bus and starts a
 * query. The ApiFacebookQueryResponseDone handler then rereads the id and loads the page, and the
 * VolleyReturnEvent handler reports errors. Both handlers dismiss that spinner, and only that
 * method registers them, so they always find it created.
 */
package com.dorterel.otto.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.dorterel.otto.R;
import com.dorterel.otto.modelinterfaces.ApiFacebookQueryResponse;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.eventbus.ApiFacebookQueryResponseDone;
import com.dorterel.otto.util.eventbus.VolleyReturnEvent;
import com.flurry.android.FlurryAgent;

import de.greenrobot.event.EventBus;

public class FacebookWebViewActivity extends Activity {
    private static final String URL_WEBVIEW = "URL_WEBVIEW" ;
    private static final String PREF_BUG_ISSUE = "PREF_BUG_ISSUE";
    private static final String TAG = FacebookWebViewActivity.class.getSimpleName();
    public static final String HTTP_WWW_FACEBOOK_COM_APP_SCOPED_USER_ID = "http://www.facebook.com/app_scoped_user_id/";
    /**
     * Path segment used in place of the user id when the stored id is null or empty.
     */
    public static final String FBKEY = "YOUR_FACEBOOK_APP_ID";
    private ProgressDialog progress;
    /**
     * Read once in onCreate and checked by every Crashlytics line in this class, so changing the
     * preference takes effect only when the activity is created again.
     */
    private boolean pref_bug_issue;
    private String recipientserial = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlurryAgent.logEvent( TAG );
          pref_bug_issue = PrefUtils.getPrefBugIssue( getBaseContext() );
        if (pref_bug_issue) {Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_oncreate_setcontentview) );}
        setContentView(R.layout.activity_webview);
        // A non-empty stored id skips the network query and the event-bus registration entirely.
        if (PrefUtils.getPrefFacebookID(getBaseContext()).length() > 0 ) {
            Web4Facebook(PrefUtils.getPrefFacebookID(getBaseContext()));
        } else {
        recipientserial = PrefUtils.getPrefSmsPartnerSerial(getBaseContext());
        // With a null serial nothing is loaded and the WebView stays blank.
        if ( recipientserial != null ) {
            requestAPIfbProfileQueryResponse();
        }}
        }

    /**
     * This shows the spinner dialog that the event handlers below dismiss, registers for them and
     * sends the query with an empty argument. The no-connection reply is posted at once.
     */
    private void requestAPIfbProfileQueryResponse() {
        progress = new ProgressDialog(this);
        progress.setMessage("Facebook ...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();
        // Registration comes after progress is assigned, so a handler that fires straight away
        // still finds a dialog to dismiss.
        EventBus.getDefault().register(this);
        ApiFacebookQueryResponse apiFacebookQueryResponse = new ApiFacebookQueryResponse();
        apiFacebookQueryResponse.apiFacebookQueryResponse("");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(ApiFacebookQueryResponseDone event) {
        progress.dismiss();
        // The event carries no id. The handler rereads the preference, and an empty value falls
        // back to FBKEY inside Web4Facebook.
        Web4Facebook(PrefUtils.getPrefFacebookID(getBaseContext()));
    }


    public void onEventMainThread(VolleyReturnEvent event) {
        progress.dismiss();
        // A no-connection message closes the activity after its toast. Any other message only
        // shows the toast and keeps the screen open.
        if ( event.message.contains( getString(R.string.str_internet_connection_unavailable) ) ) { alert(event.message);finish(); return; }
        alert(event.message);
    }

    private class Callback extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets this WebView load every followed link itself instead of passing
            // it to another app.
            return false;
        }
    }

    private void Web4Facebook(String _fb_id) {
        String web_url =  HTTP_WWW_FACEBOOK_COM_APP_SCOPED_USER_ID + ( (_fb_id == null || _fb_id.length() == 0) ? FBKEY : _fb_id ) + "/";
        Uri url = Uri.parse(web_url).buildUpon().scheme("https").build();
        WebView webView = (WebView) findViewById(R.id.webview);
        webView.setWebViewClient(new Callback());
        // Both branches apply the same settings. The else branch loads the address from
        // R.string.url_www_facebook_com instead of the built URL.
        if (url != null) {
            webView.loadUrl(url.toString());
            // JavaScript and DOM storage are enabled for the loaded page, while file access stays
            // off.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            webView.setScrollbarFadingEnabled(false);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
            webView.getSettings().setAllowFileAccess(false);
            webView.getSettings().setDomStorageEnabled(true);
        }
        else {
            webView.loadUrl(getString(R.string.url_www_facebook_com));
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            webView.setScrollbarFadingEnabled(false);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
            webView.getSettings().setAllowFileAccess(false);
            webView.getSettings().setDomStorageEnabled(true);
        }
    }

    /**
     * Logs the text as a test step, then shows a long toast through the application context so it
     * does not depend on this activity's window.
     */
    public void alert(String toastmsg) {EspressoAlert( toastmsg );Toast.makeText( getApplicationContext(),toastmsg,Toast.LENGTH_LONG ).show();
    }

    @Override
    public void onBackPressed() {
        // The back step is logged before the default handling finishes the activity, and then the
        // reverse transition is played.
        EspressoBack();
        super.onBackPressed();
        overridePendingTransition(R.anim.open_main, R.anim.close_next);
    }

    private void EspressoBack() {
        // Each Espresso helper writes only when pref_bug_issue is true. The text is a test
        // instruction that replays the user's action.
        if (pref_bug_issue) {Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: pressBack();" );}
        if (pref_bug_issue) {Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: SystemClock.sleep(TimeUnit.SECONDS.toMillis(1));" );}
    }

    private void EspressoResume() {
        if (pref_bug_issue) {Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: // onResume " + TAG );}
    }

    private void EspressoAlert(String toastmsg) {
        if (pref_bug_issue) {Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: isToastMessageDisplayed(\"" + toastmsg + "\");" );}
    }
}
