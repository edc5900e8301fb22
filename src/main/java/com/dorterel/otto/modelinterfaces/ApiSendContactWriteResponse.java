/*
 * Posts a contact message to the server together with a phone number and either a session id or an
 * email, then forwards the reply on the EventBus. apiSendContactWriteResponse captures its
 * arguments in the request's getParams, which Volley calls when it builds the body. The success
 * and error listeners both end in setResponseSuccess. Whatever text comes back, including an
 * error's string form, is posted as ApiSendContactWriteResponseDone without any JSON check. When
 * the device is offline nothing is queued, and a VolleyReturnEvent with the unavailable-network
 * text is posted instead.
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
import com.dorterel.otto.util.eventbus.ApiSendContactWriteResponseDone;
import com.dorterel.otto.util.eventbus.VolleyReturnEvent;
import com.dorterel.otto.volley.MyVolley;
import com.dorterel.otto.zmainapp.VolleyApplication;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class ApiSendContactWriteResponse {

    private static final String TAG = ApiSendContactWriteResponse.class.getSimpleName();

    /**
     * Read once from preferences in the constructor; when true, params and replies are also
     * written to the Crashlytics log.
     */
    private boolean pref_bug_issue = false;
    private static final String PREF_BUG_ISSUE = "PREF_BUG_ISSUE";


    public static final String SESSIONID = "sessionid";
    public static final String CONTENT = "content";
    public static final String PHONE = "phone";
    public static final String EMAIL = "email";



    private String mContent;

    public ApiSendContactWriteResponse() {
        this.pref_bug_issue = PrefUtils.getPrefBugIssue(VolleyApplication.getMyContext());

    }

    public void apiSendContactWriteResponse(final String sessionid, final String _mcontent, final String _phone, final String _email) {

        mContent = _mcontent;

        // Checked before queueing so an offline device gets an immediate VolleyReturnEvent.
        if (!isNetworkAvailable()) {
            apiNetworkUnAvailableMsg("sending a message");
            return;
        }

        RequestQueue queue = MyVolley.getRequestQueue();

        StringRequest myReq = new StringRequest(Request.Method.POST,
                VolleyApplication.getMyContext().getString(R.string.http_sendcontact), createMyReqSuccessListener(),
                createMyReqErrorListener()) {

            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                // The content is sent on every request, while the phone field is added only when
                // it is non-empty.
                params.put(CONTENT, _mcontent);
                if (_phone.length() > 0) {params.put(PHONE, _phone);}

                // A session id counts as valid only above eight characters: a 32-character id is
                // sent and the email left out, while an id of eight or fewer is replaced by the
                // email, and with an empty email neither field is sent.
                if (sessionid.length() > 8) {
                        params.put(SESSIONID, sessionid);
                } else if (_email.length() > 0) {  /* Without a valid sessionid, post the email instead */
                        params.put(EMAIL, _email);
                }

                if (pref_bug_issue) {Crashlytics.log(Log.ERROR, TAG, "Api params: " + params);}

                return params;
            }
        };

        queue.add(myReq);
    }

        /*Start of Volley Listener Helper*/

        private Response.Listener<String> createMyReqSuccessListener() {
            return new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {setResponseSuccess(response);}
            };
        }

        private Response.ErrorListener createMyReqErrorListener() {
            return new Response.ErrorListener() {
                // Errors are not told apart from replies: the error's string form goes to
                // setResponseSuccess like a body.
                @Override
                public void onErrorResponse(VolleyError error) {setResponseSuccess(error.toString());}
            };
        }

        /**
         * The reply is not filtered by the quote and colon counts; the raw text, untrimmed, goes
         * straight into ApiSendContactWriteResponseDone.
         */
        private void setResponseSuccess(String result) {

        if (pref_bug_issue) {Crashlytics.log(Log.ERROR, TAG, "JSON result ..." + result);}

        Map<Character, Integer> alphaFreq = getCharFreq(result);

        Integer quotes = alphaFreq.get('"'); /* The char is converted to an Object. If null, no such char was found in the String */
        Integer colon = alphaFreq.get(':'); /* The char is converted to an Object. If null, no such char was found in the String */


        EventBus.getDefault().post(new ApiSendContactWriteResponseDone(result));
    }

    /**
     * Counts how often each character occurs, so "a:a" gives a=2 and ':'=1; a null string yields
     * an empty map.
     */
    public static Map<Character, Integer> getCharFreq(String data) {
        /* Start of getCharFreq */
        Map<Character, Integer> freq = new HashMap<Character, Integer>();
        if (data != null) {
            for (char c : data.toCharArray()) {
                Integer f = freq.get(c); // the char will be automatically converted to a Character object
                freq.put(c, f == null ? 1 : f + 1); // auto-boxing will automatically convert f + 1 to an Integer
            }
        }
        return freq;
    }
    /* End of getCharFreq */


     /*Start of Helper Methods*/

        private boolean isNetworkAvailable() {

            ConnectivityManager cm = (ConnectivityManager) VolleyApplication.getMyContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
            // Online only when an active network exists and reports itself connected.
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        }

        /**
         * Posts the localized unavailable-network string as a VolleyReturnEvent, so subscribers
         * handle it like any other non-JSON reply.
         */
        private void apiNetworkUnAvailableMsg(String _purpose) {
            String mReturn = VolleyApplication.getMyContext().getString(R.string.str_internet_connection_unavailable);

            EventBus.getDefault().post(new VolleyReturnEvent(mReturn));
        }

    /*End of Helper Methods*/

}
