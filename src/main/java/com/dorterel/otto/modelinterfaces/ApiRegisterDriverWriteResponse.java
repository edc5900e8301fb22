/*
 * Sends a driver's plate, phone and state to the registration endpoint as a form POST on the
 * shared Volley queue, and reports the outcome on the EventBus. The public method checks
 * connectivity first. With no connected network it posts a VolleyReturnEvent with the localized
 * "unavailable" text and sends nothing. Otherwise the body is built when Volley calls getParams.
 * The success and error listeners both feed one handler, which tidies the text and posts it in an
 * ApiRegisterDriverWriteResponseDone event.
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
import com.dorterel.otto.util.eventbus.ApiRegisterDriverWriteResponseDone;
import com.dorterel.otto.util.eventbus.VolleyReturnEvent;
import com.dorterel.otto.volley.MyVolley;
import com.dorterel.otto.zmainapp.VolleyApplication;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class ApiRegisterDriverWriteResponse {
    private static final String TAG = ApiRegisterDriverWriteResponse.class.getSimpleName();

    /**
     * Form field names sent to the server, used as the keys of the params map.
     */
    public static final String SESSIONID   = "sessionid";
    public static final String PHONE   = "phone";
    public static final String PLATE   = "plate";
    public static final String STATE   = "state";

    private static final String PREF_BUG_ISSUE = "PREF_BUG_ISSUE";
    /**
     * Read once when the instance is constructed, so a later change to the preference is not seen
     * by an existing instance; it turns the Crashlytics logging of params and replies on or off.
     */
    private boolean pref_bug_issue = PrefUtils.getPrefBugIssue(VolleyApplication.getMyContext());

    public void apiRegisterDriverWriteResponse(final String sessionid,
                                               final String _plate,
                                               final String _phone,
                                               final String _state){
        if (!isNetworkAvailable()) {
            apiNetworkUnAvailableMsg("registering a Driver");
        } else {
            RequestQueue queue = MyVolley.getRequestQueue();
            // The URL comes from the http_registerdriver string resource, and overriding getParams
            // makes Volley send the four fields form-encoded in the POST body.
            StringRequest myReq = new StringRequest(Request.Method.POST,
                    VolleyApplication.getMyContext().getResources().getString(R.string.http_registerdriver),
                    createMyReqSuccessListener(),
                    createMyReqErrorListener()) {
                @Override
                public Map<String, String> getParams() throws AuthFailureError {
                    // Volley calls this when it builds the body, not when the request is created,
                    // so the session id below is read from preferences at send time.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put(ApiRegisterDriverWriteResponse.SESSIONID, PrefUtils.getprefSessionID(VolleyApplication.getMyContext()));
                    params.put(ApiRegisterDriverWriteResponse.PLATE, _plate);
                    params.put(ApiRegisterDriverWriteResponse.PHONE, _phone);
                    params.put(ApiRegisterDriverWriteResponse.STATE, _state);
                    if(pref_bug_issue){
                        // keep the session id out of the remote log
                        Map<String, String> loggedParams = new HashMap<String, String>(params);
                        loggedParams.remove(ApiRegisterDriverWriteResponse.SESSIONID);
                        Crashlytics.log(Log.ERROR, TAG, "Api params: " + loggedParams);
                    }
                    return params;
                }
            };
            // Adding returns at once; one of the two listeners runs later, when the reply or the
            // error arrives.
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
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error is turned into its toString text and handled like a reply body, so
                // subscribers to the done event receive error text as well as server replies.
                setResponseSuccess(error.toString());
            }
        };
    }

    /**
     * Removes tabs and puts a comma between back-to-back objects, so {"a":1}{"b":2} becomes
     * {"a":1},{"b":2}, then posts the text for subscribers to interpret.
     */
    private void setResponseSuccess(String result) {
        if(pref_bug_issue){Crashlytics.log(Log.ERROR, TAG, "JSON result ..." + result);}
        Map<Character, Integer> myArray = getCharFreq(result);
        Integer iQuotes = myArray.get('"');
        Integer iColon  = myArray.get(':');
        String temp = result.replace("\t", "");
        temp = temp.replace("}{","},{");
        EventBus.getDefault().post(new ApiRegisterDriverWriteResponseDone(temp.toString()));
    }

    /**
     * Counts each character of s, so "a:b:" gives a=1, :=2, b=1; a null string gives an empty map,
     * and a character that never occurs has no key, so get returns null for it.
     */
    public static Map<Character, Integer> getCharFreq(String s) {
        Map<Character, Integer> charFreq = new HashMap<Character, Integer>();
        if (s == null) {
            return charFreq;
        }
        char[] characters= s.toCharArray();
        for (Character character: characters) {
            Integer count = charFreq.get(character);
            // ++count unboxes the Integer, adds one and boxes the result, which put then stores in
            // place of the old count.
            count = (count == null) ? 1 : ++count;
            charFreq.put(character, count);
        }
        return charFreq;
    }

    /**
     * True only when Android reports an active network that is connected; getActiveNetworkInfo
     * returns null when there is no network at all.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) VolleyApplication.getMyContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    /**
     * Uses the same VolleyReturnEvent type that other failure text is sent with, so subscribers
     * get the localized message through one path.
     */
    private void apiNetworkUnAvailableMsg(String _purpose){
        String mReturn = VolleyApplication.getMyContext().getString(R.string.str_internet_connection_unavailable);
        EventBus.getDefault().post(new VolleyReturnEvent(mReturn));
    }

}
