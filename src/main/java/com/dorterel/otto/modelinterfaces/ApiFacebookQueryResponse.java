/*
 * Asks the server for a partner's stored profile link and id, saves both to preferences, and
 * reports the result on the default EventBus. When offline it only posts the localized
 * no-connection text as a VolleyReturnEvent. Otherwise it queues a POST with the session id and a
 * partner serial. The serial is the argument when that has more than one character, and the stored
 * SMS partner serial otherwise. Replies and error texts both reach setResponseSuccess, which posts
 * EMPTY_RESULT for a null or empty string and parses text that looks like JSON into
 * FBProfileReadDatumModel. In every other case it posts the raw text back.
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
import com.dorterel.otto.models.FBProfileReadDatumModel;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.eventbus.ApiFacebookQueryResponseDone;
import com.dorterel.otto.util.eventbus.VolleyReturnEvent;
import com.dorterel.otto.volley.MyVolley;
import com.dorterel.otto.zmainapp.VolleyApplication;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class ApiFacebookQueryResponse {
    private static final String TAG = ApiFacebookQueryResponse.class.getSimpleName();
    private static final String PREF_BUG_ISSUE = "PREF_BUG_ISSUE";

    /**
     * Read once at construction; when true, request fields and replies go to the Crashlytics log.
     */
    private boolean pref_bug_issue = PrefUtils.getPrefBugIssue(VolleyApplication.getMyContext());
    //extract from received json message
    FBProfileReadDatumModel fbProfileDatumModel;

    //json keys
    public static final String SESSIONID = "sessionid";
    public static final String PARTNERSERIAL = "partnerserial";
    /**
     * Sent in a VolleyReturnEvent when the reply is null or empty, so subscribers get a message
     * instead of nothing.
     */
    public static final String EMPTY_RESULT = "Empty result";

    // Send api message.
    public void apiFacebookQueryResponse(final String _userserial) {

        // _userserial is final because the anonymous request reads it later, inside getParams.
        if (!isNetworkAvailable()) {
            apiNetworkUnAvailableMsg("retrieving Facebook profile information");
        }
        else {
            RequestQueue queue = MyVolley.getRequestQueue();
            final StringRequest myReq = new StringRequest(Request.Method.POST,
                    VolleyApplication.getMyContext().getString(R.string.http_fbgetprofile),
                    createMyReqSuccessListener(),
                    createMyReqErrorListener()) {

                @Override
                public Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();

                    // the POST parameters:
                    params.put(SESSIONID, PrefUtils.getprefSessionID(VolleyApplication.getMyContext()));
                    // A null serial, or one of length 0 or 1, falls back to the stored value; "7"
                    // is replaced by the stored serial, while "17" is sent as given.
                    if ((_userserial != null) && (_userserial.length() > 1)) {
                        params.put(PARTNERSERIAL, _userserial);
                    }
                    else {
                        // fall back to the stored SMS partner serial
                        params.put(PARTNERSERIAL, PrefUtils.getPrefSmsPartnerSerial(VolleyApplication.getMyContext()));
                    }

                    // The map is copied before masking, so the map returned for sending keeps the
                    // real session id.
                    if (pref_bug_issue) {
                        // keep the session id out of the crash log
                        Map<String, String> loggedParams = new HashMap<String, String>(params);
                        loggedParams.put(SESSIONID, "***");
                        Crashlytics.log(Log.ERROR, TAG, "Api params: " + loggedParams);
                    }
                    return params;
                }
            };
            // Queued asynchronously; the outcome arrives through the listeners below.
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
        // Error text takes the same route as a reply, so it appears as a VolleyReturnEvent unless
        // it has more than three quotes and a colon.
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

        // Counted before the empty check. getCharFreq accepts null and returns an empty map, so a
        // null result reaches the final else without failing.
        Map<Character, Integer> freqs = getCharFreq(result);
        Integer iQuotes = freqs.get('\"');
        Integer iColon = freqs.get(':');

        if (result != null && result.length() > 0) {
            // {"id":"5"} has four double quotes and one colon, so it passes and is parsed.
            // {"id":5} has only two quotes and is returned as a VolleyReturnEvent.
            if ((iQuotes != null) && (iColon != null) &&(iQuotes > 3) && (iColon > 0)) {

                GsonBuilder gsonb = new GsonBuilder();
                gsonb.excludeFieldsWithoutExposeAnnotation();
                gsonb.serializeNulls();
                Gson gson = gsonb.create();
                try {
                    // Unlike the end-trip reply, the text is parsed exactly as received, with no
                    // removal of tabs or commas.
                    fbProfileDatumModel = gson.fromJson(result.toString(), FBProfileReadDatumModel.class);
                } catch (JsonParseException e) {
                    // A parse failure posts the raw text and returns early, so neither preference
                    // is written.
                    EventBus.getDefault().post(new VolleyReturnEvent(result.toString()));
                    return;
                }
                // A reply that parses but lacks these fields still overwrites both preferences
                // with whatever the getters return.
                PrefUtils.setPrefFacebookURL(VolleyApplication.getMyContext(), fbProfileDatumModel.getUrl());
                PrefUtils.setPrefFacebookID(VolleyApplication.getMyContext(), fbProfileDatumModel.getId());
                // The event carries the raw reply text, not the parsed model. It is posted after
                // the preferences are written, so subscribers see the new URL and ID.
                EventBus.getDefault().post(new ApiFacebookQueryResponseDone(result.toString()));


            } else {
                //----this is retroFIX's way of getting the response to the calling activity
                EventBus.getDefault().post(new VolleyReturnEvent(result.toString()));

                if (pref_bug_issue) {
                    Crashlytics.log(Log.ERROR, TAG, "JSON result Volley Return ..." + result);
                }
            }
        } else {
            // Reached for both null and "", and result.toString is never called on null.
            EventBus.getDefault().post(new VolleyReturnEvent(EMPTY_RESULT));
        }
    }

    /**
     * Maps each character to its count; a null string gives an empty map, so a lookup for an
     * absent character returns null.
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
     * True only for an active network that reports itself connected; no active network gives null
     * and so false.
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
