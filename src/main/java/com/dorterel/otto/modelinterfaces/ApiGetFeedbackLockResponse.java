/*
 * Fetches the feedback-lock setting for a given session and publishes it on the default EventBus.
 * When offline it only posts the localized no-connection text as a VolleyReturnEvent. When online
 * it queues a POST whose only field is the session id passed in by the caller. The reply, or the
 * error's text, is wrapped as the single element of an array under a fixed key and parsed with
 * JsonParser. Its first element is mapped to FeedbackLockDatumModel, which is posted sticky before
 * ApiGetFeedbackLockResponseDone carries its feedback-lock value. Replies that fail the quote test
 * or the parse come back as a VolleyReturnEvent holding the wrapped text.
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
import com.dorterel.otto.models.FeedbackLockDatumModel;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.eventbus.ApiGetFeedbackLockResponseDone;
import com.dorterel.otto.util.eventbus.VolleyReturnEvent;
import com.dorterel.otto.volley.MyVolley;
import com.dorterel.otto.zmainapp.VolleyApplication;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class ApiGetFeedbackLockResponse {
    private static final String TAG = ApiGetFeedbackLockResponse.class.getSimpleName();
    private static final String PREF_BUG_ISSUE = "PREF_BUG_ISSUE";
    private static final String TAG_SERIAL = "serial";

    private String mPassword = "";
    /**
     * Read once at construction; when true, the endpoint, the sent fields and the replies go to
     * the Crashlytics log.
     */
    private boolean pref_bug_issue = PrefUtils.getPrefBugIssue(VolleyApplication.getMyContext());

    //extract from received json message
    FeedbackLockDatumModel feedbacklockdatummodel;

    //json keys
    public static final String SESSIONID = "sessionid";

    // Send api message.
    public void apiGetFeedbackLockResponse(final String _sessionid) {

        // The session id comes from the caller rather than from preferences as in the other
        // requests here, and is sent unchanged.
        if (!isNetworkAvailable()) {
            apiNetworkUnAvailableMsg("ApiGetFeedbackLock response");
        }
        else {
            RequestQueue queue = MyVolley.getRequestQueue();
            final StringRequest myReq = new StringRequest(Request.Method.POST,
                    VolleyApplication.getMyContext().getString(R.string.http_getfeedbacklock),
                    createMyReqSuccessListener(),
                    createMyReqErrorListener()) {

                @Override
                public Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();

                    // the POST parameters:
                    params.put(SESSIONID, _sessionid);

                    if (pref_bug_issue) {
                        // Logs the endpoint from resources each time Volley asks for the body.
                        Crashlytics.log(Log.ERROR, TAG, "url: " + VolleyApplication.getMyContext().getString(R.string.http_getfeedbacklock));
                    }

                    if (pref_bug_issue) {
                        // keep the session id out of the crash log
                        Map<String, String> loggedParams = new HashMap<String, String>(params);
                        loggedParams.put(SESSIONID, "***");
                        Crashlytics.log(Log.ERROR, TAG, "Api params: " + loggedParams);
                    }
                    return params;
                }
            };
            // Asynchronous; the reply reaches setResponseSuccess through either listener below.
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
        // Error text is wrapped and checked like a reply, so it surfaces as a VolleyReturnEvent
        // unless it has more than three quotes and a colon.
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

        // The counts come from the raw reply before wrapping, so the wrapper's own two quotes and
        // colon cannot help a short reply pass.
        Map<Character, Integer> freqs = getCharFreq(result);
        Integer iQuotes = freqs.get('\"');
        Integer iColon = freqs.get(':');

        // wrap the payload in an array so the first element can be extracted
        String removeIt = "{\"feedbacklockdatummodel\":[" + result + "]}";
        // Example: {"feedbacklock":"1"} becomes {"feedbacklockdatummodel":[{"feedbacklock":"1"}]}.
        // Tabs are removed everywhere, including inside values.
        final String finalRemoveIt = removeIt.replace("\t", "");

        if ((iQuotes != null) && (iColon != null) &&(iQuotes > 3) && (iColon > 0)) {
            try {
            GsonBuilder gsonb = new GsonBuilder();
            gsonb.excludeFieldsWithoutExposeAnnotation();
            gsonb.serializeNulls();
            Gson gson = gsonb.create();
            JsonElement jsonelement = new JsonParser().parse(finalRemoveIt.toString());
            JsonObject jsonobject = jsonelement.getAsJsonObject();
            // Element 0 of the one-item array is the original reply as a JSON element.
            jsonelement = jsonobject.getAsJsonArray("feedbacklockdatummodel").get(0);
            // Only fields marked @Expose in the model are filled.
            FeedbackLockDatumModel feedbacklockdatummodel = gson.fromJson(jsonelement, FeedbackLockDatumModel.class);
            // The model is posted sticky first, so a subscriber handling the done event can
            // already fetch the full model with getStickyEvent. It stays on the bus until it is
            // replaced or removed.
            EventBus.getDefault().postSticky(feedbacklockdatummodel);
            EventBus.getDefault().post(new ApiGetFeedbackLockResponseDone(feedbacklockdatummodel.getFeedbacklock()));
            } catch (JsonParseException e) {
                EventBus.getDefault().post(new VolleyReturnEvent(finalRemoveIt));
            }
        }
        else {
            //----this is retroFIX's way of getting the response to the calling activity
            EventBus.getDefault().post(new VolleyReturnEvent(finalRemoveIt.toString()));

            if (pref_bug_issue) {
                Crashlytics.log(Log.ERROR, TAG, "JSON result Volley Return ..." + finalRemoveIt);
            }
        }
    }

    /**
     * Maps each character to its count; a null string gives an empty map, so lookups for absent
     * characters return null.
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
     * True only for an active network that reports itself connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager  // method for checking for internet connection
                = (ConnectivityManager) VolleyApplication.getMyContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
    /**
     * Posts the localized no-connection text as the same event type used for replies that are not
     * JSON.
     */
    private void apiNetworkUnAvailableMsg(String _purpose) {
        final String mReturn = VolleyApplication.getMyContext().getString(R.string.str_internet_connection_unavailable);
        EventBus.getDefault().post(new VolleyReturnEvent(mReturn));
    }
}
