/*
 * Sends the user's edited account details to the server as a form POST and reports the outcome on
 * the EventBus. The caller must first post a UserAccountInfoWritePostData as a sticky event,
 * because the request's getParams removes it to build the body. Success and error listeners both
 * hand their text to setResponseSuccess. That method counts quotes and colons to decide whether
 * the text is JSON, then posts either the raw text as a VolleyReturnEvent or the parsed
 * MessageDatumModel message as ApiUserAccountInfoWriteRespDone_AddUserInfo. With no connection,
 * only a VolleyReturnEvent carrying the connection-unavailable string is posted.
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
import com.dorterel.otto.models.MessageDatumModel;
import com.dorterel.otto.models.UserAccountInfoWritePostData;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.eventbus.ApiUserAccountInfoWriteRespDone_AddUserInfo;
import com.dorterel.otto.util.eventbus.VolleyReturnEvent;
import com.dorterel.otto.volley.MyVolley;
import com.dorterel.otto.zmainapp.VolleyApplication;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class ApiUserAccountInfoWriteResp_AddUserInfo {

    private static final String TAG = ApiUserAccountInfoWriteResp_AddUserInfo.class.getSimpleName();
    private static final String PREF_BUG_ISSUE = "PREF_BUG_ISSUE";
    String myStringResult = "";
    MessageDatumModel messagedatummodel;
    String[] resultant = {""};
    /**
     * Read once in the constructor; it gates every Crashlytics log in this instance, so later
     * preference changes do not affect an existing object.
     */
    private boolean pref_bug_issue;

    /**
     * Form field names for the POST body; the string values must match what the server expects.
     */
    public static final String SESSIONID = "sessionid";
    public static final String FIRSTNAME = "firstname";
    public static final String LASTNAME = "lastname";
    public static final String PHONE = "phone";
    public static final String EMAIL = "email";
    public static final String GENDER = "gender";
    public static final String SMOKES = "smokes";
    public static final String COMMENTS = "comments";

    public ApiUserAccountInfoWriteResp_AddUserInfo() { // constructor
        pref_bug_issue = PrefUtils.getPrefBugIssue(VolleyApplication.getMyContext());
    }

    /**
     * Returns at once. The result arrives later, on the EventBus, through one of the listeners
     * below.
     */
    public void apiUserAddAccountInfoWriteResponse( ) {

        if (!isNetworkAvailable()) {
            apiNetworkUnAvailableMsg("saving your Account information");
        } else {
            RequestQueue queue = MyVolley.getRequestQueue();

            // An anonymous StringRequest subclass is used so getParams can be overridden. Volley
            // calls getParams when it builds the body, after queue.add, not at this point.
            StringRequest myReq = new StringRequest(Request.Method.POST,
                    VolleyApplication.getMyContext().getString(R.string.http_adduserinfo),
                    createMyReqSuccessListener(),
                    createMyReqErrorListener()) {

                @Override
                public Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();

                    // removeStickyEvent both reads and clears the posted data, so each request
                    // consumes one posting. If none was posted, this is null and the getter calls
                    // below throw.
                    UserAccountInfoWritePostData useraccountinfoWritePostData =
                            ((UserAccountInfoWritePostData) EventBus.getDefault().removeStickyEvent(UserAccountInfoWritePostData.class));

                    params.put(SESSIONID, PrefUtils.getprefSessionID(VolleyApplication.getMyContext()));
                    // Each value is the getter's toString(); the fallback literal is a single
                    // space, except gender, whose fallback is "M".
                    params.put(FIRSTNAME, (useraccountinfoWritePostData.getFirstname().toString() != null ? useraccountinfoWritePostData.getFirstname().toString() : " "));
                    params.put(LASTNAME, (useraccountinfoWritePostData.getLastname().toString() != null ? useraccountinfoWritePostData.getLastname().toString() : " "));
                    params.put(PHONE, (useraccountinfoWritePostData.getPhone().toString() != null ? useraccountinfoWritePostData.getPhone().toString() : " "));
                    params.put(EMAIL, (useraccountinfoWritePostData.getEmail().toString() != null ? useraccountinfoWritePostData.getEmail().toString() : " "));
                    params.put(GENDER, (useraccountinfoWritePostData.getGender().toString() != null ? useraccountinfoWritePostData.getGender().toString() : "M"));
                    params.put(SMOKES, (useraccountinfoWritePostData.getSmokes().toString() != null ? useraccountinfoWritePostData.getSmokes().toString() : " "));
                    params.put(COMMENTS, (useraccountinfoWritePostData.getComment().toString() != null ? useraccountinfoWritePostData.getComment().toString() : " "));
                    // keep the session id out of the logs
                    Map<String, String> loggedParams = new HashMap<String, String>(params);
                    loggedParams.remove(SESSIONID);
                    if (pref_bug_issue) {
                        Crashlytics.log(Log.ERROR, TAG, "Api params: " + loggedParams);
                    }
                    // This debug log is written whether or not the bug-issue flag is set.
                    Log.d(this.getClass().getSimpleName(), "-- -- -- -- -- AddUserInfo Api params: " + loggedParams);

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

    /**
     * The error's toString() text goes through the same classification as a real body, so a failed
     * request can still end as either event type, depending on that text.
     */
    private Response.ErrorListener createMyReqErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                setResponseSuccess(error.toString());
            }
        };
    }

    /**
     * Quotes and colons are counted on the raw result, before the replacements. For example,
     * {"message":"ok"} has 4 quotes and 1 colon and takes the JSON path, while Saved has no
     * quotes, gives null, and is posted as a VolleyReturnEvent.
     */
    private void setResponseSuccess(String result) {

        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, "JSON result ..." + result);
        }

        Map<Character, Integer> mapString = getCharFreq(result);
        Integer iQuotes = mapString.get('"');
        Integer iColon = mapString.get(':');

        // Tabs are dropped. A comma right after a key ending in age" is removed, so "message",
        // becomes "message". Adjacent objects }{ are joined as },{.
        String s = result.replace("\t", "")
                .replace("age\",", "age\"")
                .replace("}{", "},{");

        //------------------------------------------ Use Gson
        if (iQuotes == null || iColon == null || iQuotes <= 3 || iColon <= 0) { // non-json result
            EventBus.getDefault().post(new VolleyReturnEvent(s.toString()));
            if (pref_bug_issue) {
                Crashlytics.log(Log.ERROR, TAG, "JSON result Volley Return ..."+ s);
            }
        } else {

            final GsonBuilder builder = new GsonBuilder();
            // Only fields marked @Expose in MessageDatumModel are filled.
            builder.excludeFieldsWithoutExposeAnnotation();
            builder.serializeNulls();
            Gson gson = builder.create();

            try {
                messagedatummodel = gson.fromJson(s.toString(), MessageDatumModel.class);
            } catch (JsonParseException e) {
                // A parse failure is reported like a non-JSON reply, and no completion event is
                // posted.
                EventBus.getDefault().post(new VolleyReturnEvent(s.toString()));
                return;
            }

            EventBus.getDefault().post(new ApiUserAccountInfoWriteRespDone_AddUserInfo(messagedatummodel.getMessage()));
        }

    }

    /**
     * Counts each character of s. For example, "a:a" gives {a=2, :=1}. A null string gives an
     * empty map, so the callers' lookups return null and the text is treated as non-JSON.
     */
    public static Map<Character, Integer> getCharFreq(String s) {
        Map<Character, Integer> result = new HashMap<Character, Integer>();
        if (s != null) {
            for (char c : s.toCharArray()) {
                Integer val = result.get(c);
                result.put(c, val == null ? 1 : val + 1);
            }
        }
        return result;
    }


    /**
     * The values written do not come from the argument. Every column is a single space except
     * email, which is taken from the send-from preference. The update count is kept only in a
     * local.
     */
    private void addPOJOtoDB(UserAccountInfoWritePostData useraccountinfoWritePostData) {
        ContentResolver cr2 = VolleyApplication.getMyContext().getContentResolver();

        ContentValues values = new ContentValues();
        // create a mapper
        com.joanzapata.mapper.Mapper mapper = new com.joanzapata.mapper.Mapper();
        // this gets a "unique" copy of the model object.... and is not referenced from the original object
        UserAccountInfoWritePostData mMapped = mapper.map(useraccountinfoWritePostData, UserAccountInfoWritePostData.class);


        values.put("firstname", " ");
        values.put("lastname", " ");
        values.put("phone", " ");
        values.put("email", PrefUtils.getprefSendFrom(VolleyApplication.getMyContext()));
        values.put("gender", " ");
        values.put("smokes", " ");

        long isUpdated = cr2.update(HONKDBProvider.CONTENT_URI_ACCOUNT_UPDATE, values, null, null);
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) VolleyApplication.getMyContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A device with no active network yields null here, which counts as unavailable.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * The posted text comes only from the string resource; _purpose does not change it.
     */
    private void apiNetworkUnAvailableMsg(String _purpose) {
        String mReturn = VolleyApplication.getMyContext().getString(R.string.str_internet_connection_unavailable);
        EventBus.getDefault().post(new VolleyReturnEvent(mReturn));
    }
}
