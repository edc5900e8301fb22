/*
 * Sends a partner's profile id and link to the server for storage and reports the reply on the
 * default EventBus. When offline it only posts the localized no-connection text as a
 * VolleyReturnEvent. When online it queues a POST carrying the session id plus the two arguments.
 * The reply, or the error's text, is judged only by its shape. A non-empty string with more than
 * three double quotes and a colon is forwarded whole in ApiFacebookWriteResponseDone. Anything
 * else goes back as a VolleyReturnEvent.
 */
package com.dorterel.otto.modelinterfaces;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.crashlytics.android.Crashlytics;
import com.dorterel.otto.R;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.eventbus.ApiFacebookWriteResponseDone;
import com.dorterel.otto.util.eventbus.VolleyReturnEvent;
import com.dorterel.otto.volley.MyVolley;
import com.dorterel.otto.zmainapp.VolleyApplication;
import com.google.gson.GsonBuilder;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class ApiFacebookWriteResponse {
    private static final String TAG = ApiFacebookWriteResponse.class.getSimpleName();
    private static final String PREF_BUG_ISSUE = "PREF_BUG_ISSUE";

    /**
     * Read once at construction; when true, sent fields and replies are written to the Crashlytics
     * log.
     */
    private boolean pref_bug_issue = PrefUtils.getPrefBugIssue(VolleyApplication.getMyContext());

    //json keys
    public static final String SESSIONID = "sessionid";
    public static final String FB_ID = "fb_id";
    public static final String FB_URL = "fb_url";
    /**
     * Posted when the reply is null or empty, so subscribers never receive an empty event text.
     */
    public static final String EMPTY_RESULT = "Empty result";

    // Send api message.
    public void apiFacebookWriteResponse(final String _fb_id, final String _fb_uri) {

        // Both arguments are final because getParams reads them later, when Volley builds the
        // body.
        if (!isNetworkAvailable()) {
            apiNetworkUnAvailableMsg("saving Facebook profile information");
        }
        else {
            RequestQueue queue = MyVolley.getRequestQueue();
            final StringRequest myReq = new StringRequest(Request.Method.POST,
                    VolleyApplication.getMyContext().getString(R.string.http_fbsaveprofile),
                    createMyReqSuccessListener(),
                    createMyReqErrorListener()) {

                @Override
                public Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();

                    // the POST parameters:
                    params.put(SESSIONID, PrefUtils.getprefSessionID(VolleyApplication.getMyContext()));
                    // Both values are put into the map exactly as passed, with no null or length
                    // check, unlike the serial fallback in the profile query.
                    params.put(FB_ID, _fb_id);
                    params.put(FB_URL, _fb_uri);

                    // The masked copy goes only to the log; the returned map keeps the real
                    // session id.
                    if (pref_bug_issue) {
                        // keep the session id out of the crash log
                        Map<String, String> loggedParams = new HashMap<String, String>(params);
                        loggedParams.put(SESSIONID, "***");
                        Crashlytics.log(Log.ERROR, TAG, "Api params: " + loggedParams);
                    }
                    return params;
                }
            };
            // Asynchronous; the result comes back through the listeners below.
            queue.add(myReq);
        }
    }

    private Response.Listener<String> createMyReqSuccessListener() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                setResponseSuccess(response);
            }
        };
    }

    private Response.ErrorListener createMyReqErrorListener() {
        // Error text follows the same checks as a reply and usually surfaces as a
        // VolleyReturnEvent unless it looks like JSON.
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // this sends payload to parsing...
                setResponseSuccess(error.toString());
            }
        };
    }

    private void setResponseSuccess(String result)  {

        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, "JSON result ..." + result);
        }

        // The counts are taken before the null check; getCharFreq returns an empty map for null,
        // so the final else handles it.
        Map<Character, Integer> freqs = getCharFreq(result);
        Integer iQuotes = freqs.get('\"');
        Integer iColon = freqs.get(':');

        if (result != null && result.length() > 0) {
            // The done event carries the whole reply text, so subscribers must read any fields
            // themselves. For example, {"ok":"1"} has four quotes and a colon and passes.
            if ((iQuotes != null) && (iColon != null) &&(iQuotes > 3) && (iColon > 0)) {

                GsonBuilder gsonb = new GsonBuilder();
                gsonb.excludeFieldsWithoutExposeAnnotation();
                gsonb.serializeNulls();
                gsonb.create();
                EventBus.getDefault().post(new ApiFacebookWriteResponseDone(result.toString()));
            } else {
                //----this is retroFIX's way of getting the response to the calling activity
                EventBus.getDefault().post(new VolleyReturnEvent(result.toString()));

                if (pref_bug_issue) {
                    Crashlytics.log(Log.ERROR, TAG, "JSON result Volley Return ..." + result);
                }
            }
        } else {
            // Handles both null and "" without calling toString on null.
            EventBus.getDefault().post(new VolleyReturnEvent(EMPTY_RESULT));
        }
    }

    /**
     * Maps each character to its count; a null string gives an empty map.
     */
    public static Map<Character, Integer> getCharFreq(String str) {
        Map<Character, Integer> freqs = new HashMap<Character, Integer>();
        if (str != null) {
            for (char c : str.toCharArray()) {
                Integer count = freqs.get(c);
                freqs.put(c, (count == null) ? 1 : count + 1);
            }
        }
        return freqs;
    }
    /**
     * True only for an active network that reports itself connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager  // method for checking for internet connection
                = (ConnectivityManager) VolleyApplication.getMyContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
    /**
     * Posts the localized no-connection text, the same event type used for replies that are not
     * JSON.
     */
    private void apiNetworkUnAvailableMsg(String _purpose) {
        final String mReturn = VolleyApplication.getMyContext().getString(R.string.str_internet_connection_unavailable);
        EventBus.getDefault().post(new VolleyReturnEvent(mReturn));
    }
}
