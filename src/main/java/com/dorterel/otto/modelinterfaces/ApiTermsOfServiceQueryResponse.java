/*
 * Sends a POST request for terms-of-service text through the shared Volley queue and reports the
 * outcome on the default EventBus. apiTermsOfServiceQueryResponse checks connectivity first. With
 * no connected network it posts a localized VolleyReturnEvent and sends nothing. Otherwise both
 * Volley callbacks lead into setResponseSuccess, which uses a quote-and-colon count to choose
 * between two outcomes. It either parses the text with Gson into a TermsOfServiceReadDatumModel
 * and posts ApiTermsOfServiceQueryResponseDone with its content, or it posts the raw text as a
 * VolleyReturnEvent.
 */
package com.dorterel.otto.modelinterfaces;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.crashlytics.android.Crashlytics;
import com.dorterel.otto.R;
import com.dorterel.otto.models.TermsOfServiceReadDatumModel;
import com.dorterel.otto.models.VolleyStringPOJO;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.eventbus.ApiTermsOfServiceQueryResponseDone;
import com.dorterel.otto.util.eventbus.VolleyReturnEvent;
import com.dorterel.otto.volley.MyVolley;
import com.dorterel.otto.zmainapp.VolleyApplication;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class ApiTermsOfServiceQueryResponse {

    private static final String TAG = ApiTermsOfServiceQueryResponse.class.getSimpleName();
    private static final String PREF_BUG_ISSUE = "PREF_BUG_ISSUE";
    /**
     * Read once when the instance is built, so a later change to the preference does not affect an
     * existing instance; it gates every diagnostic log call below.
     */
    private boolean pref_bug_issue = PrefUtils.getPrefBugIssue(VolleyApplication.getMyContext());

    public static final String SESSIONID = "sessionid";

    /**
     * Holds the most recent parse result and is overwritten by each successful parse;
     * setResponseSuccess reads its content right after assigning it.
     */
    TermsOfServiceReadDatumModel termsofserviceReadDatumModel;

    @SuppressWarnings("unused")
    public void apiTermsOfServiceQueryResponse(final String sessionid) {
        if (!isNetworkAvailable()) {
            String _purpose = "Terms of Service information";
            apiNetworkUnAvailableMsg(_purpose);
        } else {
            RequestQueue queue = MyVolley.getRequestQueue();
            StringRequest myReq = new StringRequest(Request.Method.POST,
                    VolleyApplication.getMyContext().getString(R.string.http_gettos),
                    createMyReqSuccessListener(),
                    createMyReqErrorListener()) {
                @Override
                public Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put(SESSIONID, sessionid);
                    if (pref_bug_issue) {
                        // only the keys are logged so the session id stays out of the log
                        Crashlytics.log(android.util.Log.ERROR, TAG, "Api params: " + params.keySet());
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
                // A failed request takes the same path as a body: its string form goes through the
                // quote/colon test and normally ends up posted as a VolleyReturnEvent.
                setResponseSuccess(error.toString());
            }
        };
    }

    private void setResponseSuccess (String result) {
        if (pref_bug_issue) {
            Crashlytics.log(android.util.Log.ERROR, TAG, "JSON result ..." + result);
        }
        // getCharFreq leaves characters that never occur out of the map, so these lookups can be
        // null and are null-checked before unboxing. Example: {"content":"x"} has 4 quotes and 1
        // colon and is parsed, while a plain message with no quotes gives null and goes to the
        // else branch.
        Map<Character, Integer> this_freq = getCharFreq(result);
        Integer iQuotes = this_freq.get('"');
        Integer iColon = this_freq.get(':');
        VolleyStringPOJO vsPOJO = new VolleyStringPOJO();

        // treat the result as JSON only if it has enough quotes and a colon
        if ((iQuotes != null) && (iColon != null) &&
                (iQuotes > 3) && (iColon > 0)) {
            GsonBuilder gsonb = new GsonBuilder();
            gsonb.excludeFieldsWithoutExposeAnnotation();
            gsonb.serializeNulls();
            Gson mGson = gsonb.create();

            try {
                Gson gson = new GsonBuilder().create();
                termsofserviceReadDatumModel = gson.fromJson(result.toString(),
                        TermsOfServiceReadDatumModel.class);

            } catch (JsonParseException e) {
                // A body that passes the count check but is not valid JSON is posted as raw text.
                EventBus.getDefault().post(new VolleyReturnEvent(result.toString()));
                return;
            }
            // Subscribers receive only the content string, not the whole model.
            EventBus.getDefault().post(new ApiTermsOfServiceQueryResponseDone(termsofserviceReadDatumModel.getContent()));
        } else {
            // Raw text goes out under the same event type used for the offline message, so one
            // subscriber handles both.
            EventBus.getDefault().post(new VolleyReturnEvent(result.toString()));
            if (pref_bug_issue) {
                Crashlytics.log(android.util.Log.ERROR, TAG, "JSON result Volley Return ..." + result);
            }
            vsPOJO = null;
        }
    }

    /**
     * Builds a per-character occurrence count; null input gives an empty map. Example: "a:a"
     * yields a=2 and ':'=1.
     */
    public static Map<Character, Integer> getCharFreq(String s) {
        Map<Character, Integer> charFreq = new HashMap<Character, Integer>();
        if (s != null) {
            for (char cCur : s.toCharArray()) {
                Character C = cCur;
                Integer freq = charFreq.get(C);
                charFreq.put(C, (freq == null ? 1 : freq + 1));
            }
        }
        return charFreq;
    }

    private boolean isNetworkAvailable () {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                VolleyApplication.getMyContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, so the null check
        // must come before isConnected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private void apiNetworkUnAvailableMsg (String _purpose) {
        // The message comes from a string resource, so it follows the device locale.
        String mReturn = VolleyApplication.getMyContext().getString(R.string.str_internet_connection_unavailable);
        EventBus.getDefault().post(new VolleyReturnEvent(mReturn));
    }

}
