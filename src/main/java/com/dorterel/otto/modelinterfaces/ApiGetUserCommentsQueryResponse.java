/*
 * Sends a POST with a session id and user serial through the shared Volley queue, then sorts the
 * reply text by its content. A JSON array replaces the stored usercomments rows, and any other
 * text goes out on the default EventBus as a VolleyReturnEvent. The success and error callbacks
 * both hand their text to setResponseSuccess. That method parses the whole array before clearing
 * the table, then inserts one row per element through the shared getusercommentsDatumModel field
 * and addPOJOtoDB. Callers learn the outcome only from EventBus events, and the debug flag gates
 * every Crashlytics log line.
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
import com.dorterel.otto.models.GetUserCommentsDatumModel;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.eventbus.ApiGetUserCommentsQueryResponseDone;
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

/**
 * Fetches the comments left about a user (the session's user when userserial is empty) and
 * replaces the usercomments rows with them. ApiGetUserCommentsQueryResponseDone carries the number
 * of comments, so "0" means there are none.
 */
public class ApiGetUserCommentsQueryResponse {
    private static final String TAG = ApiGetUserCommentsQueryResponse.class.getSimpleName();

    /**
     * These are the keys of the POST form that getParams builds.
     */
    public static final String SESSIONID = "sessionid";
    public static final String USERSERIAL = "userserial";

    /**
     * Holds the comment being stored. The loop in setResponseSuccess sets it just before each
     * addPOJOtoDB call, and addPOJOtoDB reads it, so the two must run in that order.
     */
    GetUserCommentsDatumModel getusercommentsDatumModel;

    /**
     * Read once when the instance is built; later preference changes do not reach this instance.
     */
    private boolean pref_bug_issue = PrefUtils.getPrefBugIssue(VolleyApplication.getMyContext());

    /**
     * Returns at once. When offline it only posts the no-connection text. Otherwise the reply,
     * whether success or error, reaches setResponseSuccess later.
     */
    public void apiGetUserCommentsResponse(final String sessionid, final String userserial) {
        if (!isNetworkAvailable()) {
            apiNetworkUnAvailableMsg("retrieving comments");
        } else {
            RequestQueue queue = MyVolley.getRequestQueue();
            StringRequest myReq = new StringRequest(Request.Method.POST,
                    VolleyApplication.getMyContext().getString(R.string.http_getusercomments),
                    createMyReqSuccessListener(),
                    createMyReqErrorListener()) {
                @Override
                public Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put(SESSIONID, sessionid);
                    params.put(USERSERIAL, userserial);
                    if (pref_bug_issue) {
                        // keep the session id out of the remote log
                        Map<String, String> loggedParams = new HashMap<>(params);
                        loggedParams.remove(SESSIONID);
                        Crashlytics.log(Log.ERROR, TAG, "Api params: " + loggedParams);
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
                // The error's text is sorted like a reply body. Unless it holds at least four
                // double quotes and a colon, it is posted as a VolleyReturnEvent.
                setResponseSuccess(error.toString());
            }
        };
    }

    private void setResponseSuccess(String result) {
        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, "JSON result ..." + result);
        }
        // A count can come back null, and the test below then treats the reply as not a list.
        Map<Character, Integer> myArray = ApiGetFeedbackLockResponse.getCharFreq(result);
        Integer iQuotes = myArray.get('"');
        Integer iColon = myArray.get(':');
        // Removes tabs and joins back-to-back objects, so [{"a":"1"}{"a":"2"}] becomes
        // [{"a":"1"},{"a":"2"}], a two-element array.
        String temp = result.replace("\t", "").replace("}{", "},{");
        // An empty list "[]" or a reply with more than three double quotes and a colon is a list
        // of comments. Text that is not a top-level JSON array is passed on as plain text, and the
        // stored comments are kept.
        if (result.equals("[]") || (iQuotes != null && iColon != null && iQuotes > 3 && iColon > 0)) {
            JsonArray jarray;
            try {
                // getAsJsonArray throws IllegalStateException when the top level is not an array.
                // For example, {"k":"v"} passes the quote test with 4 quotes and 1 colon, yet ends
                // up here.
                jarray = new JsonParser().parse(temp).getAsJsonArray();
            } catch (JsonParseException | IllegalStateException e) {
                EventBus.getDefault().post(new VolleyReturnEvent(temp));
                return;
            }
            // Clearing only after a successful parse leaves the old rows in place when parsing
            // fails. A reply of "[]" still reaches this line, so it empties the table and the loop
            // adds nothing.
            clearData();
            GsonBuilder gsonBuilder = new GsonBuilder();
            // Only @Expose fields are filled, so a key missing from an element leaves its field
            // null, which orSpace later stores as a space.
            gsonBuilder.excludeFieldsWithoutExposeAnnotation();
            Gson gson = gsonBuilder.create();
            for (JsonElement jelem : jarray) {
                getusercommentsDatumModel = gson.fromJson(jelem, GetUserCommentsDatumModel.class);
                addPOJOtoDB();
            }
            // The count is the number of array elements, each of which was passed to addPOJOtoDB
            // once.
            EventBus.getDefault().post(new ApiGetUserCommentsQueryResponseDone(String.valueOf(jarray.size())));
        } else {
            EventBus.getDefault().post(new VolleyReturnEvent(temp));
            if (pref_bug_issue) {
                Crashlytics.log(Log.ERROR, TAG, "JSON result Volley Return ..." + temp);
            }
        }
    }

    /**
     * Every usercomments column is NOT NULL, so a missing key is stored as a single space.
     */
    private void addPOJOtoDB() {
        ContentResolver myCR = VolleyApplication.getMyContext().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("serial", orSpace(getusercommentsDatumModel.getSerial2()));
        // ids gets the same fixed value in every row rather than a value from the reply.
        values.put("ids", 1464);
        values.put("type", orSpace(getusercommentsDatumModel.getTriptype()));
        values.put("name", orSpace(getusercommentsDatumModel.getName2()));
        values.put("comments", orSpace(getusercommentsDatumModel.getComment()));
        values.put("ddatetimecreate", orSpace(getusercommentsDatumModel.getDatetimecreate()));
        values.put("fare1", orSpace(getusercommentsDatumModel.getFare1()));
        values.put("fare2", orSpace(getusercommentsDatumModel.getFare2()));
        values.put("completed_time", orSpace(getusercommentsDatumModel.getCompletedtime()));
        values.put("driver_price", orSpace(getusercommentsDatumModel.getDriverprice()));
        values.put("fee", orSpace(getusercommentsDatumModel.getFee()));
        values.put("markup", orSpace(getusercommentsDatumModel.getMarkup()));
        values.put("amount_paid", orSpace(getusercommentsDatumModel.getAmountpaid()));
        values.put("thumb", orSpace(getusercommentsDatumModel.getThumb()));
        myCR.insert(HONKDBProvider.CONTENT_URI_USERCOMMENTS, values);
    }

    /**
     * Maps null to a single space and keeps every other value, the empty string included.
     */
    private static String orSpace(String value) {
        return value != null ? value : " ";
    }

    private void clearData() {
        ContentResolver myCR = VolleyApplication.getMyContext().getContentResolver();
        // Passes no selection and no arguments, so which rows go is decided by the provider for
        // this URI.
        myCR.delete(HONKDBProvider.CONTENT_URI_USERCOMMENTS_CLEAR, null, null);
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) VolleyApplication.getMyContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network. A network that is
        // present but not yet connected also counts as unavailable.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private void apiNetworkUnAvailableMsg(String _purpose) {
        String mReturn = VolleyApplication.getMyContext().getString(R.string.str_internet_connection_unavailable);
        // Uses the same event type as unparsed replies, so subscribers get the offline notice
        // through their VolleyReturnEvent handler.
        EventBus.getDefault().post(new VolleyReturnEvent(mReturn));
    }
}
