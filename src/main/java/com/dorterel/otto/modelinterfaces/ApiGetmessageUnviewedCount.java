/*
 * Queues a POST that carries only the stored session id, then sorts the reply text the same way
 * ApiGetUserCommentsQueryResponse does. Text with enough quotes and a colon is parsed by Gson into
 * one GetmessageUnviewedCountDatumModel, and its total goes out in the done event. Any other text,
 * including error text and the offline notice, goes out on the default EventBus as a
 * VolleyReturnEvent. Nothing is written to storage; only the last parsed model stays in a field.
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
import com.dorterel.otto.models.GetmessageUnviewedCountDatumModel;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.eventbus.ApiGetmessageUnviewedCountResponseDone;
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
 * Asks how many messages to the session's user are still unviewed, and posts that total as
 * ApiGetmessageUnviewedCountResponseDone.
 */
public class ApiGetmessageUnviewedCount {
    private static final String TAG = ApiGetmessageUnviewedCount.class.getSimpleName();

    /**
     * Read once per instance; later preference changes do not reach it.
     */
    private boolean pref_bug_issue = PrefUtils.getPrefBugIssue(VolleyApplication.getMyContext());

    //extract from received json message
    GetmessageUnviewedCountDatumModel getmessageunviewedcountdatummodel;

    //json keys
    public static final String SESSIONID = "sessionid";

    // Send api message; the session id comes from PrefUtils.
    public void apiGetmessageUnviewedCountResponse() {

        // When offline, the notice is posted and nothing is queued, so no done event follows.
        if (!isNetworkAvailable()) {
            apiNetworkUnAvailableMsg("ApiGetmessageUnviewedCount response");
        }
        else {
            RequestQueue queue = MyVolley.getRequestQueue();
            // Both listeners send their text to setResponseSuccess, so that method is the single
            // place where replies are handled.
            final StringRequest myReq = new StringRequest(Request.Method.POST,
                    VolleyApplication.getMyContext().getString(R.string.http_getmessageunviewedcount),
                    createMyReqSuccessListener(),
                    createMyReqErrorListener()) {

                // The session id is read from preferences when Volley asks for the body, not when
                // the request is queued. A session change in between is therefore what gets sent.
                @Override
                public Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();

                    // the POST parameters:
                    params.put(SESSIONID, PrefUtils.getprefSessionID(VolleyApplication.getMyContext()));

                    if (pref_bug_issue) {
                        // Logs only the endpoint, so the session id does not appear in the remote
                        // log.
                        Crashlytics.log(Log.ERROR, TAG, "url: " + VolleyApplication.getMyContext().getString(R.string.http_getmessageunviewedcount));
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
        // Error text goes through the same guard as a reply body. Unless it has at least four
        // double quotes and a colon, it is posted as a VolleyReturnEvent.
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // this sends payload to parsing...
                setResponseSuccess(error.toString());
            }
        };
    }

    private void setResponseSuccess(String result) {

        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, "JSON result ..." + result);
        }

        // A null count fails the guard below. For example, {"k":"v"} has 4 quotes and 1 colon and
        // is parsed. {"k":2} has only 2 quotes, so it is posted as plain text even though it is
        // valid JSON.
        Map<Character, Integer> freqs = ApiGetFeedbackLockResponse.getCharFreq(result);
        Integer iQuotes = freqs.get('\"');
        Integer iColon = freqs.get(':');
        // Only this cleaned text is parsed or posted; the raw result is used just for counting.
        final String finalResult = result.replace("\t", "").replace("}{", "},{");

        // More than three double quotes and at least one colon count as a JSON reply.
        if ((iQuotes != null) && (iColon != null) && (iQuotes > 3) && (iColon > 0)) {

            GsonBuilder gsonb = new GsonBuilder();
            // Only @Expose fields of the model are read, and reply keys with no matching exposed
            // field are ignored.
            gsonb.excludeFieldsWithoutExposeAnnotation();
            Gson gson = gsonb.create();
            try {
                // Malformed text throws a JsonParseException subtype and is posted as plain text
                // instead. The field then keeps its previous value.
                getmessageunviewedcountdatummodel = gson.fromJson(finalResult, GetmessageUnviewedCountDatumModel.class);
            } catch (JsonParseException e) {
                EventBus.getDefault().post(new VolleyReturnEvent(finalResult));
                return;
            }
            // The total is passed on exactly as the model returns it; this class does no
            // conversion.
            EventBus.getDefault().post(new ApiGetmessageUnviewedCountResponseDone(getmessageunviewedcountdatummodel.getUnviewedtotal()));
        }
        else {
            //----this is retroFIX's way of getting the response to the calling activity
            EventBus.getDefault().post(new VolleyReturnEvent(finalResult));

            if (pref_bug_issue) {
                Crashlytics.log(Log.ERROR, TAG, "JSON result Volley Return ..." + finalResult);
            }
        }
    }

    /**
     * True only with an active network that reports connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) VolleyApplication.getMyContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    private void apiNetworkUnAvailableMsg(String _purpose) {
        final String mReturn = VolleyApplication.getMyContext().getString(R.string.str_internet_connection_unavailable);
        EventBus.getDefault().post(new VolleyReturnEvent(mReturn));
    }
}
