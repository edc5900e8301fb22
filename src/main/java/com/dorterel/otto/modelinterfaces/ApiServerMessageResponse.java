/*
 * Fetches the server's broadcast message for the stored session and publishes it on the EventBus.
 * The POST carries the session id from preferences, and both Volley listeners pass their text to
 * setResponseSuccess. That method first screens out non-JSON text by counting quotes and colons,
 * then parses the first object of the reply into a ServerMessageDatumModel. A model with usable
 * text and image is left as a sticky event and announced with ApiServerMessageResponseDone(DONE).
 * Otherwise NOENTRIES is posted, and text that cannot be parsed goes out as a VolleyReturnEvent.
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
import com.dorterel.otto.models.ServerMessageDatumModel;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.eventbus.ApiServerMessageResponseDone;
import com.dorterel.otto.util.eventbus.VolleyReturnEvent;
import com.dorterel.otto.volley.MyVolley;
import com.dorterel.otto.zmainapp.VolleyApplication;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class ApiServerMessageResponse {

    private static final String TAG = ApiServerMessageResponse.class.getSimpleName();

    /**
     * Read once from preferences in the constructor; when true, the URL, params and replies are
     * also written to the Crashlytics log.
     */
    private boolean pref_bug_issue = false;
    private static final String PREF_BUG_ISSUE = "PREF_BUG_ISSUE";

    String mylevel ="";
    /**
     * Holds the last parsed message, the same object that is posted as a sticky event.
     */
    ServerMessageDatumModel servermessageDatumModel;

    public static final String SESSIONID = "sessionid";
    /**
     * Status strings carried by ApiServerMessageResponseDone: DONE when a message was stored,
     * NOENTRIES when the reply held none worth showing.
     */
    public static final String DONE = "done";
    public static final String NOENTRIES = "noentries";

    public ApiServerMessageResponse() {
        this.pref_bug_issue = PrefUtils.getPrefBugIssue(VolleyApplication.getMyContext());
    }

    public void apiServerMessageResponse(final String sessionid) {

        if (!isNetworkAvailable()) {
            apiNetworkUnAvailableMsg(VolleyApplication.getMyContext().getString(R.string.str_retrieving_ottos_server_message));
            return;
        }
        RequestQueue queue = MyVolley.getRequestQueue();

        StringRequest myReq = new StringRequest(Request.Method.POST,
                VolleyApplication.getMyContext().getString(R.string.http_getservermessage), createMyReqSuccessListener(),
                createMyReqErrorListener()) {

            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                // The posted session id is read from preferences when Volley builds the body.
                params.put(SESSIONID, PrefUtils.getprefSessionID(VolleyApplication.getMyContext()));

                if (pref_bug_issue) {
                    Crashlytics.log(Log.ERROR, TAG, "url: " + VolleyApplication.getMyContext().getString(R.string.http_getservermessage));
                }

                if (pref_bug_issue) {
                    Crashlytics.log(Log.ERROR, TAG, "Api params: " + params);}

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
                // Errors take the same path as replies; an error text with fewer than four quotes
                // or no colon is forwarded as a VolleyReturnEvent.
                @Override
                public void onErrorResponse(VolleyError error) {setResponseSuccess(error.toString());}
            };
        }

        private void setResponseSuccess(String result) {

        if (pref_bug_issue) {Crashlytics.log(Log.ERROR, TAG, "JSON result ..." + result);}

        Map<Character, Integer> alphaFreq = getCharFreq(result);

        Integer quotes = alphaFreq.get('"'); /* The char is converted to an Object. If null, no such char was found in the String */
        Integer colon = alphaFreq.get(':'); /* The char is converted to an Object. If null, no such char was found in the String */

        // Tabs and newlines are dropped and a comma is put between touching objects, so
        // {"a":1}{"b":2} becomes {"a":1},{"b":2}.
        String s = result.replace("\t", "" ).replace("\n", "" ).replace("}{", "},{");


        // At least four quotes and one colon count as JSON: {"text":"x"} passes with four quotes
        // and one colon, while a reply with no quote is forwarded as plain text.
        if (quotes == null || colon == null
                || quotes <= 3 || colon <= 0) {

            EventBus.getDefault().post(new VolleyReturnEvent(s.toString()));

            if (pref_bug_issue) {
                Crashlytics.log(Log.ERROR, TAG, "JSON result Volley Return ..." + s);
            }
        }
        else {

            GsonBuilder gson = new GsonBuilder();
            // Only fields marked with @Expose are read into the model.
            gson.excludeFieldsWithoutExposeAnnotation();
            gson.serializeNulls();
            Gson gson2 = gson.create();

            try {
            JsonParser jsonparser = new JsonParser();
            // Wrapping in brackets turns one object, or a comma-joined run of them, into an array,
            // so {"a":1},{"b":2} parses as two elements and only the first is read.
            JsonElement jsonelement = jsonparser.parse("[" + s + "]");

            if (jsonelement.isJsonArray()) {

                JsonArray myarray = jsonelement.getAsJsonArray();
                servermessageDatumModel = gson2.fromJson(myarray.get(0).toString(), ServerMessageDatumModel.class);

                // Both text and image must be longer than five characters: a text of "Hello", five
                // characters, is reported as NOENTRIES.
                if(servermessageDatumModel != null
                        && servermessageDatumModel.getText().toString().length() > 5
                        && servermessageDatumModel.getImage().length() > 5) {
                    // The sticky model is stored before the DONE event is posted, so a DONE
                    // handler can already fetch it from the bus.
                    EventBus.getDefault().postSticky(servermessageDatumModel); //make it sticky so it can be grabbed later
                    EventBus.getDefault().post(new ApiServerMessageResponseDone(DONE));
                }
                else {EventBus.getDefault().post(new ApiServerMessageResponseDone(NOENTRIES));}
            }
            } catch (JsonParseException e) {
                // Reached when the text passes the character count but is not valid JSON; it is
                // then forwarded like any non-JSON reply.
                EventBus.getDefault().post(new VolleyReturnEvent(s));
            }
        }

    }

    /**
     * Counts how often each character occurs, so "a:a" gives a=2 and ':'=1; a null string yields
     * an empty map.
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
