/*
 * Sends a start-match POST through the shared Volley queue and reports the outcome to subscribers
 * over EventBus. apiStartMatcheResponse first checks connectivity. When offline it posts a
 * VolleyReturnEvent with a localized message. When online it shows the progress bar and enqueues a
 * StringRequest whose form fields are read from a sticky StartMatchPostData event at the moment
 * Volley builds the body. Success and error text both go to setResponseSuccess, which hides the
 * progress bar, writes the raw text to the logs table, and either forwards the text as a
 * VolleyReturnEvent or parses it into StartMatchDatumModel and posts ApiStartMatchResponseDone.
 */
package com.dorterel.otto.modelinterfaces;

import android.content.ContentResolver;
import android.content.ContentValues;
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
import com.dorterel.otto.io.HONKDBProvider;
import com.dorterel.otto.models.StartMatchDatumModel;
import com.dorterel.otto.models.StartMatchPostData;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.eventbus.ApiStartMatchResponseDone;
import com.dorterel.otto.util.eventbus.VolleyReturnEvent;
import com.dorterel.otto.util.eventbus.WaitingForProgressBarEvent;
import com.dorterel.otto.volley.MyVolley;
import com.dorterel.otto.zmainapp.VolleyApplication;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * AKA "start match"
 */
public class ApiStartMatchResponse  {

    private static final String TAG = ApiStartMatchResponse.class.getSimpleName();
    private static final String PREF_BUG_ISSUE = "PREF_BUG_ISSUE";

    String myStringResult = "";
    String[] resultant = {""};

    /**
     * Read once, when the instance is created. Changing the preference later does not affect an
     * existing instance; it decides whether params and results are also sent to Crashlytics.
     */
    private boolean pref_bug_issue = PrefUtils.getPrefBugIssue(VolleyApplication.getMyContext());

    /**
     * Form field names for the start-match request. They are the keys of the map that getParams
     * returns.
     */
    public static final String SESSIONID = "sessionid";
    public static final String IS_MVP = "is_mvp";
    public static final String CODE = "code";
    public static final String STATE = "state";
    public static final String PLATE = "plate";
    public static final String LAT = "lat";
    public static final String LON = "lon";
    public static final String TYPE = "type";
    public static final String RESERVSERIAL = "reservserial";
    public static final String PARTNERSERIAL = "partnerserial";
    public static final String CONFIRM = "confirm";

    /**
     * Passed to WaitingForProgressBarEvent to show the bar. setResponseSuccess sends "invisibile"
     * to hide it again.
     */
    public static final String VISIBILE = "visibile";

    /**
     * Holds the model from the latest successful parse. Each successful response overwrites it.
     */
    StartMatchDatumModel startmatchdatummodel;

    /**
     * Returns as soon as the request is queued. The result arrives later through one of the two
     * listeners, and both of them end in setResponseSuccess.
     */
    public void apiStartMatcheResponse(){

        if (!isNetworkAvailable()) {
            apiNetworkUnAvailableMsg("Start Match");
        } else {
            // The bar is shown only on this online path. It is hidden in setResponseSuccess, which
            // runs for both a success and an error, so every queued request clears it.
            EventBus.getDefault().post(new WaitingForProgressBarEvent(VISIBILE));

            RequestQueue queue = MyVolley.getRequestQueue();

            StringRequest myReq = new StringRequest(Request.Method.POST,
                    VolleyApplication.getMyContext().getString(R.string.http_startmatch),
                    createMyReqSuccessListener(),
                    createMyReqErrorListener()) {
                @Override
                public Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();

                    // Requires that a StartMatchPostData was posted as a sticky event before
                    // Volley builds the body. Removing it means the same data is not picked up by
                    // a later request.
                    StartMatchPostData startmatchPostData = EventBus.getDefault().removeStickyEvent(StartMatchPostData.class);

                    params.put(SESSIONID, PrefUtils.getprefSessionID(VolleyApplication.getMyContext()));

                    // Every getter on the posted data must return a non-null value, because
                    // toString is called on it directly.
                    params.put(IS_MVP,
                            (startmatchPostData.getIs_mvp().toString() == null ? " " : startmatchPostData.getIs_mvp().toString()));

                    params.put(CODE,
                            (startmatchPostData.getCode().toString() == null ? " " : startmatchPostData.getCode().toString()));

                    params.put(STATE,
                            (startmatchPostData.getState().toString() == null ? " " : startmatchPostData.getState().toString()));

                    params.put(PLATE,
                            (startmatchPostData.getPlate().toString() == null ? " " : startmatchPostData.getPlate().toString()));

                    params.put(LAT,
                            (startmatchPostData.getLat().toString() == null ? " " : startmatchPostData.getLat().toString()));

                    params.put(LON,
                            (startmatchPostData.getLon().toString() == null ? " " : startmatchPostData.getLon().toString()));

                    params.put(TYPE,
                            (startmatchPostData.getType().toString() == null ? " " : startmatchPostData.getType().toString()));

                    params.put(RESERVSERIAL,
                            (startmatchPostData.getReservserial().toString() == null ? " " : startmatchPostData.getReservserial().toString()));

                    params.put(PARTNERSERIAL,
                            (startmatchPostData.getPartnerserial().toString() == null ? " " : startmatchPostData.getPartnerserial().toString()));

                    params.put(CONFIRM,
                            (startmatchPostData.getConfirm().toString() == null ? " " : startmatchPostData.getConfirm().toString()));

                    // The full map, session ID included, goes to the logs table through the
                    // content provider.
                    insertLogs("params","startmatch.php params: " + params);

                    if (pref_bug_issue) {
                        Crashlytics.log(Log.ERROR, TAG, "Api params: " + params);
                    }
                    return params;
                }
            };
            // Only queues the request. getParams and the listeners run later, when Volley
            // processes it.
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
                // Error text goes through the same handler. It reaches subscribers as a
                // VolleyReturnEvent unless it holds more than three double quotes and a colon and
                // parses as JSON.
                setResponseSuccess(error.toString());
            }
        };
    }

    /**
     * Shared handler for response bodies and for error text. Its only output is the events it
     * posts and the parsed model it stores in the field.
     */
    private void setResponseSuccess(String result){


        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, "JSON result ..." + result);
        }

        // Hidden before any checks, so the bar is gone whichever branch follows, including a parse
        // failure.
        EventBus.getDefault().post(new WaitingForProgressBarEvent("invisibile"));

        insertLogs("JSON","startmatch.php result: " + result);

        // Example: "a:b" gives {a=1, :=1, b=1}. Characters that are absent have no entry, so the
        // lookups below return null rather than 0.
        Map<Character, Integer> freqMap = getCharFreq(result);
        Integer freqQuotes = freqMap.get('"');
        Integer freqColon = freqMap.get(':');

        // Removes tabs, drops the comma in the sequence age", and puts a comma between
        // back-to-back objects ("}{" becomes "},{") before the text is tested and parsed.
        String realResult = result.replace("\t","").replace("age\",", "age\"").replace("}{", "},{");


        // Example: an error string with no double quotes gives freqQuotes == null, so the text is
        // forwarded as-is. A body such as {"a":"b"} has four quotes and one colon, so it goes to
        // Gson.
        if (freqQuotes  == null  ||  freqColon  == null  ||
                freqQuotes <= 3  ||  freqColon <= 0 ) {
            EventBus.getDefault().post(new VolleyReturnEvent(realResult.toString()));
            if (pref_bug_issue) {
                Crashlytics.log(Log.ERROR, TAG, "JSON result Volley Return ..." + realResult);
            }
        } else {
            GsonBuilder builder = new GsonBuilder();
            // Gson fills only the fields of StartMatchDatumModel that carry @Expose.
            builder.excludeFieldsWithoutExposeAnnotation();
            builder.serializeNulls();
            Gson gson = builder.create();
            try {
                startmatchdatummodel = gson.fromJson(realResult.toString(),
                        StartMatchDatumModel.class);
            } catch (JsonSyntaxException e) {
                // On a syntax error the cleaned text is forwarded instead and no Done event is
                // posted. The field keeps its previous model.
                EventBus.getDefault().post(new VolleyReturnEvent(realResult.toString()));
                return;
            }

            EventBus.getDefault().post(new ApiStartMatchResponseDone("done"));
        }

    }

    /**
     * Counts how many times each character occurs. A null input gives an empty map.
     */
    public static Map<Character, Integer> getCharFreq(String chars) {
        Map<Character, Integer> freqMap = new HashMap<Character, Integer>();

        if (chars != null) {
            // Loop over each char in chars, increment the count in the Map
            for (char c : chars.toCharArray()) {
                Integer freq = freqMap.get(c);
                freqMap.put(c, (freq == null) ? 1 : freq + 1);
            }
        }

        return freqMap;
    }

    /**
     * Online only when there is an active network and it reports being connected. Having a network
     * that is still connecting counts as offline.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) VolleyApplication.getMyContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Posts the localized "connection unavailable" string resource as a VolleyReturnEvent.
     */
    private void apiNetworkUnAvailableMsg(String purpose) {
        String mReturn = VolleyApplication.getMyContext().getString(R.string.str_internet_connection_unavailable);

        EventBus.getDefault().post(new VolleyReturnEvent(mReturn));
    }

    /**
     * Adds one row to the logs table, tagged with this class's simple name as screen_source.
     */
    private void insertLogs(String source, String message) {
        ContentResolver cr = VolleyApplication.getMyContext().getContentResolver();
        ContentValues icv;

        icv = new ContentValues();
        icv.put("screen_source", ApiStartMatchResponse.class.getSimpleName());
        icv.put("source", source);
        icv.put("message", message);
        cr.insert(HONKDBProvider.CONTENT_URI_LOGS, icv);
    }
}
