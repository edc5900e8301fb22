/*
 * Registers a new user by sending email, password and build number as a Volley POST, then routing
 * the reply. Plain-text or error replies go out on EventBus as a VolleyReturnEvent. JSON replies
 * are parsed with Gson into UserAddDatumModel and written to the account table through the content
 * provider, and the returned session id is saved in prefs before ApiUserWriteResponseDone_AddUser
 * is posted. The caller must post a sticky UserAddPostData before calling apiUserAddResponse,
 * because getParams removes it when the request body is built. The bug-issue preference, read once
 * per instance, gates all Crashlytics logging.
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
import com.dorterel.otto.models.UserAddDatumModel;
import com.dorterel.otto.models.UserAddPostData;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.eventbus.ApiUserWriteResponseDone_AddUser;
import com.dorterel.otto.util.eventbus.VolleyReturnEvent;
import com.dorterel.otto.volley.MyVolley;
import com.dorterel.otto.zmainapp.VolleyApplication;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.joanzapata.mapper.Mapper;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class ApiUserWriteResponse_AddUser {


    /**
     * APP, EMAIL and PASSWORD are the POST form keys; F and N are written as the gender, smokes
     * and validpic values of the new account row.
     */
    public static final String APP = "app";
    public static final String DROID_V = "Droid v.";
    public static final String EMAIL = "email";
    public static final String PASSWORD = "password";
    public static final String F = "F";
    public static final String N = "N";

    private static final String TAG = ApiUserWriteResponse_AddUser.class.getSimpleName();
    private static final String PREF_BUG_ISSUE = "PREF_BUG_ISSUE";
    /**
     * Set by setResponseSuccess and read by addPOJOtoDB; when parsing fails it keeps its earlier
     * value and is not used.
     */
    UserAddDatumModel useradddataummodel;
    String myStringResult ="";
    String[] resultant = {""};
    /**
     * Read once when the object is created, so changing the preference later does not affect an
     * instance already built.
     */
    private boolean pref_bug_issue = PrefUtils.getPrefBugIssue(VolleyApplication.getMyContext());

    public ApiUserWriteResponse_AddUser(){
    }

    public void apiUserAddResponse ( ) {

        // Without an active connection no request is queued, and the unavailable message is posted
        // as a VolleyReturnEvent instead.
        if (!isNetworkAvailable()) {
            apiNetworkUnAvailableMsg("saving User information");
        } else {

            RequestQueue queue = MyVolley.getRequestQueue();
            // Both listeners feed setResponseSuccess, so success and failure share one parsing
            // path.
            StringRequest myReq = new StringRequest(Request.Method.POST,
                    VolleyApplication.getMyContext().getString(R.string.http_adduser),
                    createMyReqSuccessListener(),
                    createMyReqErrorListener()) {

                // Volley calls this when it builds the form-encoded POST body, so the sticky post
                // data is consumed at send time, not when apiUserAddResponse runs.
                @Override
                public Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();

                    String tempbuilt = "";

                    // Takes the last four characters of the built resource; that string must be at
                    // least four characters long or substring throws.
                    tempbuilt = VolleyApplication.getMyContext().getResources().getString(R.string.built).substring(VolleyApplication.getMyContext().getResources().getString(R.string.built).length()-4, VolleyApplication.getMyContext().getResources().getString(R.string.built).length());
                    // removeStickyEvent returns and clears the sticky UserAddPostData, so each
                    // posted instance feeds only one request body.
                    UserAddPostData useraddPostData = EventBus.getDefault().removeStickyEvent(UserAddPostData.class);


                    params.put(EMAIL, useraddPostData.getEmail().toString());
                    params.put(PASSWORD, useraddPostData.getPassword().toString());
            params.put(APP, VolleyApplication.getMyContext().getResources().getString(R.string.buildnumber));

        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, "url: " + VolleyApplication.getMyContext().getString(R.string.http_adduser));
        }
            if (pref_bug_issue) {
                // only the keys are logged so the password stays out of the log
                Crashlytics.log(Log.ERROR, TAG, "Api params: " + params.keySet());
            }

            return params;
            }
            };

            // The method returns right after queuing; the outcome arrives later through the two
            // listeners.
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

    private Response.ErrorListener createMyReqErrorListener(){
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error's toString text goes through the same quote and colon test and is
                // posted as a plain VolleyReturnEvent unless it contains more than three quotes
                // and a colon.
                setResponseSuccess(error.toString());
            }
        };
    }
    /**
     * Decides between plain message and JSON by counting characters, parses JSON with Gson, and
     * hands a parsed model to addPOJOtoDB.
     */
    private void setResponseSuccess(String result) {
        if(pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, "JSON result ..." + result);
        }



        Map<Character, Integer> counts = getCharFreq(result);
// we can use a hardcoded char like this:
        Integer iQuotes = counts.get('"');
        // Example: {"msg":"ok"} has four quotes and one colon, so it goes to Gson, while {"id":5}
        // has only two quotes and is posted as a plain message.
        Integer iColon = counts.get(':');


// without enough quotes and a colon the result is not JSON but an error message, which is passed on as is

        if (iQuotes == null || iColon == null || iQuotes <= 3 || iColon <= 0 )
        {
            EventBus.getDefault().post(new VolleyReturnEvent(result.toString()));
            if(pref_bug_issue) {
                Crashlytics.log(Log.ERROR, TAG, "JSON result Volley Return ..." + result);
            }
        } else
        {
            final GsonBuilder builder = new GsonBuilder();
            // Only fields marked @Expose in UserAddDatumModel are filled; other JSON keys are
            // ignored.
            builder.excludeFieldsWithoutExposeAnnotation();
            builder.serializeNulls();
            final Gson gson = builder.create();
            try {
                useradddataummodel = gson.fromJson(result.toString(), UserAddDatumModel.class);
            } catch (JsonParseException e) {
                // A malformed reply that passed the character test is posted as text, and the
                // return skips the database write.
                EventBus.getDefault().post(new VolleyReturnEvent(result.toString()));
                return;
            }

            addPOJOtoDB();

        }
    }

    // getCharFreq is a quick and dirty public method
    public static Map<Character, Integer> getCharFreq(String s) {
        // A null string gives an empty map, so lookups return null, which setResponseSuccess
        // treats like a count of zero. Example: "a:a" maps 'a' to 2 and ':' to 1.
        Map<Character, Integer> charFreq = new HashMap<>();
        if (s != null) {
            //Loop every char of the string and save in hashmap frequency
            //count++ for each char
            for (char c : s.toCharArray()) {
                Character key = c; //autoboxing, Character instead char
                Integer count = charFreq.get(key);
                charFreq.put(key, (count == null) ? 1 : (count + 1));
            }
        }
        return charFreq;
    }

    /**
     * Builds one account row from the reply's userserial, the saved send-from email and fixed
     * placeholder values, then updates an existing row or inserts a new one.
     */
    private void addPOJOtoDB(){
        ContentResolver mContentResolver = VolleyApplication.getMyContext().getContentResolver();
        ContentValues mAccountProfile = new ContentValues();
        final Mapper mapper = new Mapper();
        // Every later value in this method is read from dbuseradddatum, the Mapper result.
        final UserAddDatumModel dbuseradddatum = mapper.map(useradddataummodel, UserAddDatumModel.class);

        // The session id is saved before the database write and before the done event is posted.
        PrefUtils.setPrefSessionID(VolleyApplication.getMyContext(), dbuseradddatum.getSessionid());


        mAccountProfile.put("userserial", dbuseradddatum.getUserserial());
        mAccountProfile.put("ids", 1464);
        mAccountProfile.put("firstname", " ");
        mAccountProfile.put("lastname", " ");
        mAccountProfile.put("phone", " ");
        mAccountProfile.put("userstatus", " ");
        mAccountProfile.put("phoneconf", " ");
        mAccountProfile.put("cleanrating", 0);
        mAccountProfile.put("courtesyrating", 0);
        mAccountProfile.put("paidrating", 0);
        mAccountProfile.put("email", PrefUtils.getprefSendFrom(VolleyApplication.getMyContext()));
        mAccountProfile.put("gender", F);
        mAccountProfile.put("smokes", N);
        mAccountProfile.put("comments", " ");
        mAccountProfile.put("emailconf", " ");
        mAccountProfile.put("ccconf", " ");
        mAccountProfile.put("conf", " ");
        mAccountProfile.put("image_url", " ");
        mAccountProfile.put("validpic", N);
        mAccountProfile.put("car_image_url", " ");
        mAccountProfile.put("car_validpic", " ");
        mAccountProfile.put("car_description", " ");
        mAccountProfile.put("fulldescription", " ");
        mAccountProfile.put("lastinitial", " ");
        mAccountProfile.put("memberdate", " ");
        mAccountProfile.put("olat", 0.00);
        mAccountProfile.put("olon", 0.00);
        mAccountProfile.put("paymentconf", " ");
        mAccountProfile.put("pickupaddress1", " ");
        mAccountProfile.put("pickupcity", " ");
        mAccountProfile.put("pickupstate", " ");
        mAccountProfile.put("profile", " ");
        mAccountProfile.put("rating", " ");
        mAccountProfile.put("reservationstatus", " ");
        mAccountProfile.put("licplate", " ");
        mAccountProfile.put("licstate", " ");

        Integer someInt = 0;
        // update returns the number of rows changed; with a null selection, which rows match is
        // left to the provider behind the update URI.
        someInt = mContentResolver.update(HONKDBProvider.CONTENT_URI_ACCOUNT_UPDATE, mAccountProfile, null, null);

        // Zero means no account row existed yet, so the same values are inserted as a new row.
        if(someInt == 0) {
            mContentResolver.insert(HONKDBProvider.CONTENT_URI_ACCOUNT, mAccountProfile);
        }


        // Posted after the row is written, so a subscriber can read the account table; the
        // last-auth session id is saved only after this post.
        EventBus.getDefault().post(new ApiUserWriteResponseDone_AddUser(dbuseradddatum.getMsg()));
        PrefUtils.setPrefSessionID(VolleyApplication.getMyContext(), dbuseradddatum.getSessionid());

        PrefUtils.setPrefLastAuthSessionid(VolleyApplication.getMyContext(), dbuseradddatum.getSessionid());


        // Only the exact value "1" sets the flag; null or any other value leaves the stored
        // preference as it was.
        if (dbuseradddatum.getIDrequired() != null) {
            if (dbuseradddatum.getIDrequired().equals("1")){
                PrefUtils.setPrefIdrequired(VolleyApplication.getMyContext(), true);

            }
        }
    }

    private boolean isNetworkAvailable() {
        boolean isConnected = false;

        ConnectivityManager connectivity = (ConnectivityManager) VolleyApplication.getMyContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, so both checks are needed.
        if ((networkInfo != null) && (networkInfo.isConnected())) {
            isConnected = true;
        }
        return isConnected;
    }

    private void apiNetworkUnAvailableMsg(final String _purpose) {
        String mReturn = VolleyApplication.getMyContext().getString(R.string.str_internet_connection_unavailable);
        // The localized unavailable text uses the same event type as server errors, so subscribers
        // handle both alike.
        EventBus.getDefault().post(new VolleyReturnEvent(mReturn));
    }

}
