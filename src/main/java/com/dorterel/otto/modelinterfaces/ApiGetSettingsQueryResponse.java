/*
 * Posts a session id to the settings URL through the shared Volley queue and reports back over
 * EventBus. Without a connected network, it posts the no-connection text as a VolleyReturnEvent
 * and sends nothing. A reply and an error (as its toString text) both reach setResponseSuccess.
 * Text with more than three double quotes and a colon is parsed by Gson into
 * GetSettingsReadDatumModel, and its ersphone value is posted as ApiGetSettingsQueryResponseDone.
 * Non-JSON text, or text Gson cannot parse, is posted raw as a VolleyReturnEvent. The parsed model
 * stays in a field until the next reply replaces it.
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
import com.dorterel.otto.models.GetSettingsReadDatumModel;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.eventbus.ApiGetSettingsQueryResponseDone;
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
 * Requests the app settings for a session. It posts the support phone number (ersphone) as
 * ApiGetSettingsQueryResponseDone: ContactDorteRelActivity shows it as the number to call.
 */
public class ApiGetSettingsQueryResponse {

    private static final String TAG = ApiGetSettingsQueryResponse.class.getSimpleName();

    public static final String SESSIONID = "sessionid";

    // parsed server reply
    GetSettingsReadDatumModel getsettingsReadDatumModel;

    /**
     * Read once when the instance is built; later preference changes do not reach this instance.
     */
    private boolean pref_bug_issue = PrefUtils.getPrefBugIssue(VolleyApplication.getMyContext());

    /**
     * Each call queues a separate request; its answer arrives later as an event, not as a return
     * value.
     */
    public void apiGetSettingsQueryResponse(final String sessionid) {

        // check for network connection
        if (!isNetworkAvailable()) {
            apiNetworkUnAvailableMsg("retrieving settings");
        } else {
            RequestQueue queue = MyVolley.getRequestQueue();
            // Volley reads getParams when it encodes the POST body, so sessionid is captured by
            // the anonymous subclass and read at send time.
            StringRequest myReq = new StringRequest(Request.Method.POST,
                    VolleyApplication.getMyContext().getString(R.string.http_getsettings),
                    createMyReqSuccessListener(),
                    createMyReqErrorListener()) {

                @Override
                public Map<String, String> getParams() throws AuthFailureError {
                    final Map<String, String> params = new HashMap<String, String>();
                    // A null sessionid is stored as it is; HashMap accepts null values.
                    params.put(SESSIONID, sessionid);

                    // only the keys are logged, the session id stays out of the logs
                    if (pref_bug_issue) {
                        // Only the key names reach the log, for example [sessionid].
                        Crashlytics.log(Log.ERROR, TAG, "Api params: " + params.keySet());
                    }
                    return params;
                }
            };
            queue.add(myReq);
        }
    }

    // Volley listeners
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
                // The error's toString text takes the same JSON check as a real reply, so which
                // event is posted depends only on that text.
                setResponseSuccess(error.toString());
            }
        };
    }

    // get results from the call
    private void setResponseSuccess(String result) {

        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, "JSON result ..." + result);
        }

        // count quotes and colons to tell a JSON reply from a plain error string
        Map<Character, Integer> counts = ApiGetFeedbackLockResponse.getCharFreq(result);
        // The same double-quote character that the other API classes test for as '\"'.
        Integer iQuotes = counts.get('"');
        Integer iColon = counts.get(':');

        // For example, {"ersphone":"123"} has four quotes and one colon and is parsed, while
        // {"a":1} has two quotes and is posted raw.
        if ((iQuotes != null) && (iColon != null) && (iQuotes > 3) && (iColon > 0)) {
            try {
                GsonBuilder gsonBuilder = new GsonBuilder();
                // Only @Expose fields on the model are filled.
                gsonBuilder.excludeFieldsWithoutExposeAnnotation();
                // serializeNulls only affects writing JSON; this Gson is used only to read.
                gsonBuilder.serializeNulls();
                Gson gson = gsonBuilder.create();

                // Malformed JSON makes fromJson throw a JsonParseException subtype, caught below;
                // the field is then left at its previous value.
                getsettingsReadDatumModel = gson.fromJson(result, GetSettingsReadDatumModel.class);

            } catch (JsonParseException e) {
                // A reply that looks like JSON but does not parse is posted raw, the same as a
                // non-JSON reply.
                EventBus.getDefault().post(new VolleyReturnEvent(result));
                return;
            }

            // Only the phone number leaves this class; the rest of the parsed model stays in the
            // field.
            EventBus.getDefault().post(new ApiGetSettingsQueryResponseDone(getsettingsReadDatumModel.getErsphone()));

        } else {
            // Unlike the cancel-trip call, the text is posted unchanged, with tabs and "}{" left
            // as they are.
            EventBus.getDefault().post(new VolleyReturnEvent(result));
            if (pref_bug_issue) {
                Crashlytics.log(Log.ERROR, TAG, "JSON result Volley Return ..." + result);
            }
        }
    }

    // check for Internet connectivity
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) VolleyApplication.getMyContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A null active network means no connection, the same as one that is not connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private void apiNetworkUnAvailableMsg(String _purpose) {
        // Posted as a VolleyReturnEvent, the same event type as a non-JSON reply.
        String mReturn = VolleyApplication.getMyContext().getString(R.string.str_internet_connection_unavailable);
        EventBus.getDefault().post(new VolleyReturnEvent(mReturn));
    }
}
