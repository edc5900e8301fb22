/*
 * Sends a text message to the server as a form POST and reports the outcome on the EventBus. The
 * message fields are not passed in: the caller first posts an SMSsendPostData as a sticky event,
 * and getParams takes it off the bus when Volley builds the request body. The success and error
 * listeners both feed setResponseSuccess. That method counts quotes and colons to judge whether
 * the reply looks like JSON, then posts either ApiSMSWriteRespDone_SendMsg or VolleyReturnEvent.
 * With no active connection nothing is queued, and a VolleyReturnEvent carries the
 * unavailable-network text.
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
import com.dorterel.otto.models.SMSsendPostData;
import com.dorterel.otto.models.Tripmapserial;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.eventbus.ApiSMSWriteRespDone_SendMsg;
import com.dorterel.otto.util.eventbus.VolleyReturnEvent;
import com.dorterel.otto.volley.MyVolley;
import com.dorterel.otto.zmainapp.VolleyApplication;
import com.google.gson.GsonBuilder;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class ApiSMSWriteResponse_SendMsg {

    private static final String TAG = ApiSMSWriteResponse_SendMsg.class.getSimpleName();

    /**
     * Read once from preferences in the constructor; when true, request params and replies are
     * also written to the Crashlytics log.
     */
    private boolean pref_bug_issue = false;
    private static final String PREF_BUG_ISSUE = "PREF_BUG_ISSUE";

    Tripmapserial tripmapserial;

    /**
     * Form field names of the POST body; the values are filled in under these keys by getParams.
     */
    public static final String SESSIONID = "sessionid";
    public static final String RECIPIENTSERIAL = "recipientserial";
    public static final String CONTENT = "content";
    public static final String TRIPMAPSERIAL = "tripmapserial";


    public ApiSMSWriteResponse_SendMsg() {
        this.pref_bug_issue = PrefUtils.getPrefBugIssue(VolleyApplication.getMyContext());

    }

    public void apiSMSWriteResponse() {

        // Checked before queueing, so an offline device gets an immediate VolleyReturnEvent
        // instead of a Volley error later.
        if (!isNetworkAvailable()) {
            apiNetworkUnAvailableMsg("posting message");
            return;
        }

        RequestQueue queue = MyVolley.getRequestQueue();

        StringRequest myReq = new StringRequest(Request.Method.POST,
                VolleyApplication.getMyContext().getString(R.string.http_sendmsg_sms), createMyReqSuccessListener(),
                createMyReqErrorListener()) {

            // Volley calls this when it encodes the body, after apiSMSWriteResponse has returned,
            // so the sticky data only has to be on the bus by then.
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                // Removing rather than just reading the sticky event keeps an already sent message
                // from being picked up by the next request.
                SMSsendPostData smssendPostData = EventBus.getDefault().removeStickyEvent(SMSsendPostData.class);

                params.put(SESSIONID, smssendPostData.getSessionid().toString());
                params.put(RECIPIENTSERIAL, smssendPostData.getRecipientserial().toString());
                params.put(CONTENT, smssendPostData.getContent().toString());
                // A missing trip serial is sent as an empty string, while the other three fields
                // are converted with toString as they are.
                params.put(TRIPMAPSERIAL, smssendPostData.getTripmapserial() != null ? smssendPostData.getTripmapserial().toString() : "");

                if (pref_bug_issue){
                    Crashlytics.log(Log.ERROR, TAG, "Api params: " + params);}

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
                // Errors take the same path as replies: the error's string form is classified like
                // a body, and if it has fewer than four quotes or no colon it goes out as a
                // VolleyReturnEvent.
                @Override
                public void onErrorResponse(VolleyError error) {setResponseSuccess(error.toString());}
            };
        }

        private void setResponseSuccess(String result) {

        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, "JSON result ..." + result);}

        Map<Character, Integer> alphaFreq = getCharFreq(result);

        Integer quotes = alphaFreq.get('"'); /* The char is converted to an Object. If null, no such char was found in the String */
        Integer colon = alphaFreq.get(':'); /* The char is converted to an Object. If null, no such char was found in the String */

        // Only tabs are removed here, and objects written back to back get a comma between them,
        // so {"a":1}{"b":2} becomes {"a":1},{"b":2}.
        String s = result.replace("\t", "").replace("}{", "},{");


        // At least four quotes and one colon count as JSON: {"ok":"1"} has four quotes and one
        // colon and takes the else branch, while a reply with no quote at all is posted as a
        // VolleyReturnEvent.
        if (quotes == null || colon == null
                || quotes <= 3 || colon <= 0) {

            EventBus.getDefault().post(new VolleyReturnEvent(s.toString()));

            if (pref_bug_issue) {
                Crashlytics.log(Log.ERROR, TAG, "JSON result Volley Return ..." + s);
            }
        }
        else {

            GsonBuilder gson = new GsonBuilder();
            gson.excludeFieldsWithoutExposeAnnotation();
            gson.serializeNulls();
            gson.create();

            // The cleaned text is handed on unparsed; decoding is left to subscribers of
            // ApiSMSWriteRespDone_SendMsg.
            EventBus.getDefault().post(new ApiSMSWriteRespDone_SendMsg(s));
        }
    }

    /**
     * Counts how often each character occurs, so "a:a" gives a=2 and ':'=1; a null string yields
     * an empty map, which makes both lookups in setResponseSuccess return null.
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
            // Online only when an active network exists and reports itself connected; no active
            // network counts as offline.
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        }

        /**
         * Posts the localized unavailable-network string as a VolleyReturnEvent, the same event
         * type used for non-JSON replies.
         */
        private void apiNetworkUnAvailableMsg(String _purpose) {
            String mReturn = VolleyApplication.getMyContext().getString(R.string.str_internet_connection_unavailable);

            EventBus.getDefault().post(new VolleyReturnEvent(mReturn));
        }

    /*End of Helper Methods*/

}
