/*
 * Sends an end-of-trip POST through the shared Volley queue and reports the outcome on the default
 * EventBus. apiEndTripResponse checks connectivity first. When offline it posts the localized
 * no-connection text as a VolleyReturnEvent and queues nothing. Otherwise the request's fields are
 * built later, in getParams, from the stored session id and a sticky EndTripPostData that the
 * caller must post beforehand. The success and error listeners both pass a string to
 * setResponseSuccess. That method patches the text, parses it into EndTripDatumModel when it looks
 * like JSON, and posts either ApiEndTripResponseDone with the status or a VolleyReturnEvent with
 * the text.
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
import com.dorterel.otto.models.EndTripDatumModel;
import com.dorterel.otto.models.EndTripPostData;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.eventbus.ApiEndTripResponseDone;
import com.dorterel.otto.util.eventbus.VolleyReturnEvent;
import com.dorterel.otto.volley.MyVolley;
import com.dorterel.otto.zmainapp.VolleyApplication;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class ApiEndTripResponse {
    private static final String TAG = ApiEndTripResponse.class.getSimpleName();
    private static final String PREF_BUG_ISSUE = "PREF_BUG_ISSUE";

    /**
     * Read once when the instance is created, so a later change to the bug-issue preference only
     * affects new instances. When true, request fields and replies are written to the Crashlytics
     * log.
     */
    private boolean pref_bug_issue = PrefUtils.getPrefBugIssue(VolleyApplication.getMyContext());
    //extract from received json message
    EndTripDatumModel endtripdatummodel;

    //json keys
    public static final String SESSIONID = "sessionid";
    /**
     * Form field names sent with the POST; every value is sent as a string.
     */
    public static final String TRIPSERIAL = "tripserial";
    public static final String FEE = "fee";
    public static final String LAT = "lat";
    public static final String LON = "lon";
    public static final String TYPE = "type";


    String myStringResult = "";
    String[] resultant = {myStringResult};

    // Send api message.
    public void apiEndTripResponse() {

        if (!isNetworkAvailable()) {
            apiNetworkUnAvailableMsg("End Trip");
        }
        else {
            RequestQueue queue = MyVolley.getRequestQueue();
            // The anonymous subclass overrides getParams, which Volley calls when it builds the
            // request body rather than at construction, so the sticky post data is read at that
            // point.
            final StringRequest myReq = new StringRequest(Request.Method.POST,
                    VolleyApplication.getMyContext().getString(R.string.http_endtrip),
                    createMyReqSuccessListener(),
                    createMyReqErrorListener()) {

                @Override
                public Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();

                    // the POST parameters:
                    EndTripPostData endtripPostData  = EventBus.getDefault().removeStickyEvent(EndTripPostData.class);
                    // The sticky EndTripPostData is removed from the bus on the line above, so
                    // each request consumes it and needs a fresh one posted before it runs.
                    params.put(SESSIONID, PrefUtils.getprefSessionID(VolleyApplication.getMyContext()));
                    // Each null field is sent as a single space rather than left out; a null
                    // latitude, for example, yields lat=" ". FEE is always sent as an empty
                    // string.
                    params.put(TRIPSERIAL, endtripPostData.getTripserial() != null ? (endtripPostData.getTripserial().toString()) : " ");
                    params.put(FEE, "");
                    params.put(LAT, endtripPostData.getLat() != null ? endtripPostData.getLat().toString() : " ");
                    params.put(LON, endtripPostData.getLon() != null ? endtripPostData.getLon().toString() : " ");
                    params.put(TYPE, endtripPostData.getType() != null ? endtripPostData.getType().toString() : " ");

                    // Copying first leaves the map returned to Volley unchanged, so only the
                    // logged copy is masked.
                    if (pref_bug_issue) {
                        // keep the session id out of the crash log
                        Map<String, String> loggedParams = new HashMap<>(params);
                        loggedParams.put(SESSIONID, "***");
                        Crashlytics.log(Log.ERROR, TAG, "Api params: " + loggedParams);
                    }

                    return params;
                }
            };
            // The request runs asynchronously, and its result arrives later through the listeners
            // below rather than as a return value.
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
        // The error's toString text goes through the same checks as a normal reply, so callers see
        // it as a VolleyReturnEvent unless it passes the JSON test.
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                setResponseSuccess(error.toString()); // this sends payload to parsing...
            }

        };
    }

    private void setResponseSuccess(String result)  {

        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, "JSON result ..." + result);
        }

        // Counts characters to guess whether the reply is JSON, which needs more than three double
        // quotes and at least one colon. {"status":1} has only 2 quotes, so it fails and goes out
        // as a VolleyReturnEvent.
        Map<Character, Integer> freqs = getCharFreq(result);
        Integer iQuotes = freqs.get('\"');
        Integer iColon = freqs.get(':');

        String removeIt = result;
        removeIt = removeIt.replace("\t", "");

        // Drops the comma after any text ending in age" and inserts a comma between back-to-back
        // objects, so {..}{..} becomes {..},{..}. Tabs were stripped on the line before.
        removeIt = removeIt.replace("age\",", "age\"");
        removeIt = removeIt.replace("}{", "},{");

        final String finalRemoveIt = removeIt;

        // The counts come from the unpatched text. A null count means the character never occurs,
        // so both null checks must come before the comparisons to avoid unboxing null.
        if ((iQuotes != null) && (iColon != null) &&(iQuotes > 3) && (iColon > 0)) {

            GsonBuilder gsonb = new GsonBuilder();
            // Only fields marked @Expose in EndTripDatumModel are filled by the parse.
            gsonb.excludeFieldsWithoutExposeAnnotation();
            gsonb.serializeNulls();
            Gson gson = gsonb.create();
            try {
                endtripdatummodel = gson.fromJson(finalRemoveIt.toString(), EndTripDatumModel.class);
            } catch (JsonParseException e) {
                EventBus.getDefault().post(new VolleyReturnEvent(finalRemoveIt.toString()));
                return;
            }
            // Only the status is forwarded; the parsed model stays in this instance's field.
            EventBus.getDefault().post(new ApiEndTripResponseDone(endtripdatummodel.getStatus()));

        } else {
            //----this is retroFIX's way of getting the response to the calling activity
            EventBus.getDefault().post(new VolleyReturnEvent(finalRemoveIt.toString()));

            if (pref_bug_issue) {
                Crashlytics.log(Log.ERROR, TAG, "JSON result Volley Return ..." + finalRemoveIt);
            }
        }
    }

    /**
     * Maps each character to its number of occurrences. A null string gives an empty map, so
     * lookups return null rather than zero. Example: "a:b" maps 'a', ':' and 'b' each to 1.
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
     * True only when there is an active network that reports itself connected.
     * getActiveNetworkInfo returns null when there is no default network.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager  // method for checking for internet connection
                = (ConnectivityManager) VolleyApplication.getMyContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Posts the same event type used for replies that are not JSON, so subscribers to that event
     * receive the offline case and the bad-reply case alike.
     */
    private void apiNetworkUnAvailableMsg(String _purpose) {
        final String mReturn = VolleyApplication.getMyContext().getString(R.string.str_internet_connection_unavailable);
        EventBus.getDefault().post(new VolleyReturnEvent(mReturn));
    }
}
