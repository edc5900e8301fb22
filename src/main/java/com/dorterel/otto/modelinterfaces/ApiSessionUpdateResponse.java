/*
 * Reports the device's session state to the server and applies the reply: the stored session id,
 * the last latitude and longitude, and the build number. The request is a form POST whose fields
 * are read from preferences when Volley builds the body, and both listeners route their text to
 * setResponseSuccess. That method ignores text that does not look like JSON and parses the first
 * reply object into a SessionUpdateDatumModel. It then stores the go-now-block flag in preferences
 * and publishes the model as a sticky event, followed by ApiSessionUpdateResponseDone. Offline,
 * only a VolleyReturnEvent with the unavailable-network text is posted.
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
import com.dorterel.otto.models.SessionUpdateDatumModel;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.eventbus.ApiSessionUpdateResponseDone;
import com.dorterel.otto.util.eventbus.VolleyReturnEvent;
import com.dorterel.otto.volley.MyVolley;
import com.dorterel.otto.zmainapp.VolleyApplication;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class ApiSessionUpdateResponse {

    private static final String TAG = ApiSessionUpdateResponse.class.getSimpleName();
    /**
     * Read once from preferences in the constructor; when true, the URL, params and replies are
     * also written to the Crashlytics log.
     */
    private boolean pref_bug_issue = false;
    private static final String PREF_BUG_ISSUE = "PREF_BUG_ISSUE";

    String mylevel ="";
    /**
     * Holds the last parsed reply, the same object that is posted as a sticky event.
     */
    SessionUpdateDatumModel sessionupdateDatumModel;

    public static final String SESSIONID = "sessionid";
    public static final String APP = "app";
    public static final String LAT = "lat";
    public static final String LON = "lon";

    public ApiSessionUpdateResponse() {
        this.pref_bug_issue = PrefUtils.getPrefBugIssue(VolleyApplication.getMyContext());
    }

    public void apiSessionUpdateResponse(final String sessionid) {

        if (!isNetworkAvailable()) {
            apiNetworkUnAvailableMsg("updating session information");
            return;
        }

        RequestQueue queue = MyVolley.getRequestQueue();

        StringRequest myReq = new StringRequest(Request.Method.POST,
                VolleyApplication.getMyContext().getString(R.string.http_sessionupdate), createMyReqSuccessListener(),
                createMyReqErrorListener()) {

            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                // All four values are read from preferences and resources at body-build time;
                // latitude and longitude are the last stored position.
                params.put(SESSIONID, PrefUtils.getprefSessionID(VolleyApplication.getMyContext()));
                params.put(LAT, PrefUtils.getPrefLastLat(VolleyApplication.getMyContext()));
                params.put(LON, PrefUtils.getPrefLastLon(VolleyApplication.getMyContext()));
                params.put(APP, VolleyApplication.getMyContext().getResources().getString(R.string.buildnumber));

                if (pref_bug_issue) {
                    Crashlytics.log(Log.ERROR, TAG, "url: " + VolleyApplication.getMyContext().getString(R.string.http_sessionupdate));
                }

                if (pref_bug_issue) {
                    Crashlytics.log(Log.ERROR, TAG, "Api params: " + params);}

                // keep the session id out of the device log
                Map<String, String> logParams = new HashMap<String, String>(params);
                logParams.remove(SESSIONID);
                Log.e(getClass().getSimpleName(), "ApiSessionUpdate params: " + logParams);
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
                // Errors take the same path as replies, so an error text is screened by the same
                // quote and colon counts.
                @Override
                public void onErrorResponse(VolleyError error) {setResponseSuccess(error.toString());}
            };
        }

        private void setResponseSuccess(String result) {

        if (pref_bug_issue) {Crashlytics.log(Log.ERROR, TAG, "JSON result ..." + result);}

        Map<Character, Integer> alphaFreq = getCharFreq(result);

        Integer quotes = alphaFreq.get('"'); /* The char is converted to an Object. If null, no such char was found in the String */
        Integer colon = alphaFreq.get(':'); /* The char is converted to an Object. If null, no such char was found in the String */

        // The reply is wrapped as a list, whose first object is read into the model. After tabs
        // and newlines are dropped and a comma goes between touching objects, {"x":"1"}{"y":"2"}
        // ends up as the array inside {"sessionupdateDatumModel":[...]}.
        String s = "{\n\"sessionupdateDatumModel\":\n["  +
                result.replace("\t", "" ).replace("\n", "" ).replace("}{", "},{") +
                "]}";


        // Text with fewer than four quotes or no colon is dropped here: no event is posted and the
        // go-now-block preference is left as it was.
        if (quotes == null || colon == null
                || quotes <= 3 || colon <= 0) {
        }
        else {

            GsonBuilder gson = new GsonBuilder();
            gson.excludeFieldsWithoutExposeAnnotation();
            gson.serializeNulls();
            Gson gson2 = gson.create();

            // If parsing throws, the failure is logged and the method returns, so neither the
            // sticky model nor the done event is posted.
            sessionupdateDatumModel = new SessionUpdateDatumModel();
            try {
                sessionupdateDatumModel = gson2.fromJson(new JsonParser().parse(s).getAsJsonObject()
                        .getAsJsonArray("sessionupdateDatumModel").get(0), SessionUpdateDatumModel.class);
            } catch (RuntimeException e) {
                Log.e(TAG, "Session update reply could not be parsed", e);
                return;
            }

            // A go_now_block of "1" sets the preference to true, any other value sets it to false,
            // and a missing value leaves it unchanged.
            if(sessionupdateDatumModel != null && sessionupdateDatumModel.getGo_now_block() != null) {
                if (sessionupdateDatumModel.getGo_now_block().equals("1"))
                        {PrefUtils.setPrefGoNowBlock(VolleyApplication.getMyContext(), true);}
                else {PrefUtils.setPrefGoNowBlock(VolleyApplication.getMyContext(), false);}
            }

            // The sticky model is stored before the done event, so a handler of
            // ApiSessionUpdateResponseDone can already fetch it from the bus.
            EventBus.getDefault().postSticky(sessionupdateDatumModel); //make sticky to grab some place else
            /* Trigger the Post */
            EventBus.getDefault().post(new ApiSessionUpdateResponseDone("done"));
        }
    }

    /**
     * Counts how often each character occurs, so "a:a" gives a=2 and ':'=1; a null string yields
     * an empty map, which makes both lookups return null.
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
            // Online only when an active network exists and reports itself connected.
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        }

        /**
         * Posts the localized unavailable-network string as a VolleyReturnEvent.
         */
        private void apiNetworkUnAvailableMsg(String _purpose) {
            String mReturn = VolleyApplication.getMyContext().getString(R.string.str_internet_connection_unavailable);

            EventBus.getDefault().post(new VolleyReturnEvent(mReturn));
        }

    /*End of Helper Methods*/
}
