/*
 * Fetches the privacy policy text by POSTing the session id to the privacy endpoint through the
 * shared Volley queue. Replies and Volley error strings both go to setResponseSuccess. It parses
 * the reply only when it contains more than three double quotes and at least one colon. A parse
 * into TermsOfServiceReadDatumModel that succeeds posts an ApiPrivacyQueryRespDone_GetPrivacy
 * event with the model's content. Every other case, including no connection, a failed count check
 * or a parse error, posts the raw text or the unavailable message as a VolleyReturnEvent, so
 * subscribers have to handle both event types.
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
import com.dorterel.otto.models.TermsOfServiceReadDatumModel;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.eventbus.ApiPrivacyQueryRespDone_GetPrivacy;
import com.dorterel.otto.util.eventbus.VolleyReturnEvent;
import com.dorterel.otto.volley.MyVolley;
import com.dorterel.otto.zmainapp.VolleyApplication;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * *{
 * "status":"valid",
 * "datum":
 * {
 * "version":"1.0",
 * "created":"Mon, 18 May 2015 22:58:56 GMT",
 * "content":"The privacy policy covers several types of data. First is your account data, which comprises your name, timestamps, and email..."
 * <p/>
 * }
 */

public class ApiPrivacyQueryResponse_GetPrivacy {

    private static final String TAG = ApiPrivacyQueryResponse_GetPrivacy.class.getSimpleName();
    private static final String PREF_BUG_ISSUE = "PREF_BUG_ISSUE";
    /**
     * Read once per instance, when it is created. It decides whether params and replies are
     * written to the Crashlytics log.
     */
    private boolean pref_bug_issue = PrefUtils.getPrefBugIssue(VolleyApplication.getMyContext());
    /**
     * Holds the model from the latest reply that parsed. Each parse replaces it, and the done
     * event reads it straight after.
     */
    TermsOfServiceReadDatumModel termsofserviceReadDatumModel;

    public static final String SESSIONID = "sessionid";

    /**
     * The session id is captured by the anonymous request and read only when Volley builds the
     * body.
     */
    public void apiTermsOfServiceQueryResponse(final String sessionid) {
        if (!isNetworkAvailable()) {
            apiNetworkUnAvailableMsg("retrieving Privacy information");
        } else {

            RequestQueue queue = MyVolley.getRequestQueue();
            StringRequest myReq = new StringRequest(Request.Method.POST,
                    VolleyApplication.getMyContext().getString(R.string.http_getprivacy),
                    createMyReqSuccessListener(),
                    createMyReqErrorListener()) {

                @Override
                public Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();

                    // The session id is the only field sent. It goes in exactly as passed, with no
                    // blank default.
                    params.put(SESSIONID, sessionid);
                    // A copy without the session id is logged, so the id does not reach the crash
                    // log.
                    if (pref_bug_issue) {
                        // the session id is kept out of the log
                        Map<String, String> loggedParams = new HashMap<String, String>(params);
                        loggedParams.remove(SESSIONID);
                        Crashlytics.log(Log.ERROR, TAG, "Api params: " + loggedParams);
                    }
                    return params;
                }
            };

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
                // The error text goes through the same count check as a reply, and that check
                // decides which event reports it.
                setResponseSuccess(error.toString());
            }
        };
    }

    private void setResponseSuccess(String result) {

        if (pref_bug_issue)
            Crashlytics.log(Log.ERROR, TAG, "JSON result ..." + result);


        // A character that never occurs has no entry, so its lookup is null, not 0. That is why
        // both counts are checked for null before they are compared.
        Map<Character, Integer> freq = getCharFreq(result);
        Integer iQuotes = freq.get('\"');
        Integer iColon = freq.get(':');


        /**
         * todo to ensure staying with string vs throwing off HTML error
         */
        if (iQuotes != null && iColon != null) {
            // Example: {"status":"valid"} has four quotes and one colon, so it passes. A reply
            // with only two quoted words has two quotes and falls to the else branch.
            if (iQuotes > 3 && iColon > 0) {

                GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.excludeFieldsWithoutExposeAnnotation();
                gsonBuilder.serializeNulls();
                gsonBuilder.create();

                try {
                    // Parsing uses a default Gson instance, so fields are mapped whether or not
                    // they carry an Expose annotation.
                    Gson gson = new GsonBuilder().create();
                    // The whole reply is mapped onto the model in one step. A syntax error shows
                    // up as a JsonParseException subclass and lands in the catch below.
                    termsofserviceReadDatumModel = gson.fromJson(result.toString(), TermsOfServiceReadDatumModel.class);
                } catch (JsonParseException e) {
                    // Malformed JSON that still passes the count check is posted as is, like any
                    // other reply that is not parsed.
                    EventBus.getDefault().post(new VolleyReturnEvent(result.toString()));
                    if (pref_bug_issue)
                        Crashlytics.log(Log.ERROR, TAG, "JSON result Volley Return ..." + result);
                    // Returning here stops the done event, so a reply that fails to parse yields
                    // only the VolleyReturnEvent.
                    return;
                }


                // Subscribers receive only the content string, not the status or the other fields
                // of the model.
                EventBus.getDefault().post(new ApiPrivacyQueryRespDone_GetPrivacy(termsofserviceReadDatumModel.getContent()));
            } else {
                // Reached when both characters occur but too few times, for example three quotes.
                // The raw text is passed on unchanged.
                EventBus.getDefault().post(new VolleyReturnEvent(result.toString()));
                if (pref_bug_issue)
                    Crashlytics.log(Log.ERROR, TAG, "JSON result Volley Return ..." + result);
            }

        } else {
            // Reached when a reply has no double quote or no colon at all, for example a
            // plain-text message.
            EventBus.getDefault().post(new VolleyReturnEvent(result.toString()));
            if (pref_bug_issue)
                Crashlytics.log(Log.ERROR, TAG, "JSON result Volley Return ..." + result);
        }
    }

    /**
     * Counts each character with a boxed map entry. A null string gives an empty map, which the
     * caller's null checks then route to a VolleyReturnEvent.
     */
    public static Map<Character, Integer> getCharFreq(String str) {
        Map<Character, Integer> freq = new HashMap<>();
        char[] strToCharArr;
        if (null != str) {
            strToCharArr = str.toCharArray();
            for (Character ch : strToCharArr) {
                Integer cnt = freq.get(ch);
                freq.put(ch, (null == cnt) ? 1 : cnt + 1);
            }
        }
        return freq;
    }

    /**
     * Simple network connection check.
     */
    private boolean isNetworkAvailable() {
        // Checks only that the active network is connected. It does not test whether the server
        // answers.
        ConnectivityManager connectivityManager
                = (ConnectivityManager) VolleyApplication.getMyContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Notify network connection fail.
     */
    private void apiNetworkUnAvailableMsg(String _purpose) {
        // The message comes from a string resource and is posted as a VolleyReturnEvent, the same
        // type used for raw replies that do not parse.
        String mReturn = VolleyApplication.getMyContext().getString(R.string.str_internet_connection_unavailable);
        EventBus.getDefault().post(new VolleyReturnEvent(mReturn));
    }
}
