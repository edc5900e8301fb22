/*
 * Sends a trip feedback POST through the shared Volley queue, or posts the connection-unavailable
 * text as a VolleyReturnEvent when there is no connected network. The form fields come from a
 * sticky PostFeedbackPostData that getParams takes off the default EventBus when Volley builds the
 * body, so that event has to be posted before the request goes out, and it serves only one
 * request. Both the success and the error listener hand their text to setResponseSuccess. It logs
 * the text when the bug-issue preference is on and then posts a VolleyReturnEvent carrying "done".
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
import com.dorterel.otto.models.PostFeedbackPostData;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.eventbus.VolleyReturnEvent;
import com.dorterel.otto.volley.MyVolley;
import com.dorterel.otto.zmainapp.VolleyApplication;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class ApiPostFeedbackResponse {

    private static final String TAG = ApiPostFeedbackResponse.class.getSimpleName();
    String myStringResult = "";
    String[] resultant = {""};
    private static final String PREF_BUG_ISSUE = "PREF_BUG_ISSUE";
    /**
     * Read once, when the instance is created. A later change to the preference does not affect
     * logging for requests made by this instance.
     */
    private boolean pref_bug_issue = PrefUtils.getPrefBugIssue(VolleyApplication.getMyContext());
    public static final String SESSIONID = "sessionid";
    public static final String THUMB = "thumb";
    public static final String COMMENT = "comment";
    public static final String TRIPSERIAL = "tripserial";

    public void apiPostFeedbackResponse() {
        // When offline nothing is enqueued, and subscribers receive only the message event.
        if (!isNetworkAvailable()) {
            apiNetworkUnAvailableMsg("Post Feedback");
        } else {

            RequestQueue queue = MyVolley.getRequestQueue();
            // getParams is overridden so the body is built when Volley asks for it, not when the
            // request is enqueued.
            StringRequest myReq = new StringRequest(Request.Method.POST,
                    VolleyApplication.getMyContext().getString(R.string.http_postfeedback),
                    createMyReqSuccessListener(),
                    createMyReqErrorListener()) {

                @Override
                public Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    // This removes the sticky event as it reads it, so a second request needs a
                    // new post. The getters below assume an instance was posted.
                    PostFeedbackPostData postfeedbackPostData = EventBus.getDefault().removeStickyEvent(PostFeedbackPostData.class);

                    /**
                     * sessionid / thumb / comment / tripserial
                     */

                    params.put(SESSIONID, PrefUtils.getprefSessionID(VolleyApplication.getMyContext()));
                    // A missing thumb, comment or serial is sent as a single space rather than
                    // left out, so all four keys are always in the body.
                    params.put(THUMB,
                            postfeedbackPostData.getThumb() != null ? postfeedbackPostData.getThumb().toString() : " "
                    );
                    params.put(COMMENT,
                            postfeedbackPostData.getComment() != null ? postfeedbackPostData.getComment().toString() : " "
                    );
                    params.put(TRIPSERIAL,
                            postfeedbackPostData.getTripserial() != null ? postfeedbackPostData.getTripserial().toString() : " "
                    );

                    if (pref_bug_issue) {
                        // the session id is kept out of the log
                        Map<String, String> loggedParams = new HashMap<String, String>(params);
                        loggedParams.remove(SESSIONID);
                        Crashlytics.log(Log.ERROR, TAG, "Api params: " + loggedParams);
                    }
                    return params;
                }
            };

            // This returns at once; the outcome arrives later through one of the two listeners.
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
                // The error text takes the same path as a normal reply, so subscribers see "done"
                // in both cases.
                setResponseSuccess(error.toString());
            }
        };
    }

    /**
     * todo to fix this with creation of real POJOs post~ing with Volley
     */
    @SuppressWarnings("unused")
    private void setResponseSuccess(String result) {

        if (pref_bug_issue)
            Crashlytics.log(Log.ERROR, TAG, "JSON result ..." + result);


        Map<Character, Integer> freq = getCharFreq(result);
        Integer iQuotes = freq.get('\"');
        Integer iColon = freq.get(':');

        String mFixedJSONstring = result
                .replace("\t", "")
                .replace("age\",", "age\"")
                .replace("}{", "},{");


        // It is posted whatever the reply contained, so subscribers learn only that the call
        // finished.
        EventBus.getDefault().post(new VolleyReturnEvent("done"));
    }

    /**
     * Counts how often each character occurs. For {"a":1} that gives '"' 2, ':' 1, and 1 each for
     * '{', 'a', '1' and '}'. A null or empty string gives an empty map, so a lookup of any
     * character returns null, not 0.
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
        // Reports only whether the active network is connected, not whether the server can be
        // reached.
        ConnectivityManager connectivityManager
                = (ConnectivityManager) VolleyApplication.getMyContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Notify network connection fail.
     */
    private void apiNetworkUnAvailableMsg(String _purpose) {
        // The message is a string resource. It is posted as the same event type as "done", so
        // subscribers tell the outcomes apart only by the text.
        String mReturn = VolleyApplication.getMyContext().getString(R.string.str_internet_connection_unavailable);
        EventBus.getDefault().post(new VolleyReturnEvent(mReturn));
    }

}
