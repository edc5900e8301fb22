/*
 * Fetches the user's account record from the server, stores it in the local account table through
 * the content provider, and announces completion on the EventBus. apiUserResponse queues a POST
 * carrying the session id and an optional user serial. Both Volley listeners pass their text to
 * setResponseSuccess, which classifies it, rewrites it so it parses as UserReadDatumModel, records
 * the email-confirmation flag and may post AwaitingVerCodeEvent. setResponseSuccess then calls
 * addPOJOtoDB, which saves the serial in preferences, updates or inserts the account row, and
 * posts ApiUserQueryRespDone_GetUserInfo. The fields userReadDatumModel and emailConf carry state
 * from parsing to storage.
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
import com.dorterel.otto.models.UserReadDatumModel;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.eventbus.ApiUserQueryRespDone_GetUserInfo;
import com.dorterel.otto.util.eventbus.AwaitingVerCodeEvent;
import com.dorterel.otto.util.eventbus.VolleyReturnEvent;
import com.dorterel.otto.volley.MyVolley;
import com.dorterel.otto.zmainapp.VolleyApplication;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class ApiUserQueryResponse_GetUserInfo {

    private static final String TAG = ApiUserQueryResponse_GetUserInfo.class.getSimpleName();
    private static final String PREF_BUG_ISSUE = "PREF_BUG_ISSUE";
    public static final String N = "N";
    String myStringResult = "";
    UserReadDatumModel userReadDatumModel;
    String[] resultant = {""};
    /**
     * Read once at construction; it decides whether Crashlytics receives the URL, the params and
     * the raw results.
     */
    private boolean pref_bug_issue;

    public static final String SESSIONID = "sessionid";
    public static final String USERSERIAL = "userserial";
    public static final String DONE = "done";

    /**
     * Starts at "0" and setResponseSuccess may change it to "1". Nothing in this class sets it
     * back, so a reused instance keeps "1". It becomes the last character of the completion event.
     */
    String emailConf = "0";

    public ApiUserQueryResponse_GetUserInfo() { // constructor
        pref_bug_issue = PrefUtils.getPrefBugIssue(VolleyApplication.getMyContext());
    }

    /**
     * Both arguments are final so the anonymous request can read them in getParams, which Volley
     * calls later. The outcome arrives only through events.
     */
    public void apiUserResponse(final String sessionid, final String userserial) {


        if (!isNetworkAvailable()) {
            apiNetworkUnAvailableMsg("retrieving User information");
        } else {
            //---------------------------------- Happy path --------------------------------------
             /*
             *  call the API and await result to be posted by event bus
             */

            RequestQueue queue = MyVolley.getRequestQueue();

            StringRequest myReq = new StringRequest(Request.Method.POST,
                    VolleyApplication.getMyContext().getString(R.string.http_getuserinfo),
                    createMyReqSuccessListener(),
                    createMyReqErrorListener()) {

                @Override
                public Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();


                    params.put(SESSIONID, sessionid);
                    // An empty serial is left out of the body entirely. A null serial is not equal
                    // to "", so it is put in as a null value.
                    if (!"".equals(userserial)) {
                        params.put(USERSERIAL, userserial);
                    }
                    if (pref_bug_issue) {
                        Crashlytics.log(Log.ERROR, TAG, "url: " + VolleyApplication.getMyContext().getString(R.string.http_getuserinfo));
                    }
                    // The copy keeps the session id out of the Crashlytics log while params still
                    // sends it.
                    if (pref_bug_issue) {
                        // keep the session id out of the logs
                        Map<String, String> loggedParams = new HashMap<String, String>(params);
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
                // Error text takes the same path as a body, so it is classified by the same quote
                // and colon test.
                setResponseSuccess(error.toString());
            }
        };
    }

    private void setResponseSuccess(String result) {

        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, "JSON result ..." + result);
        }
        // The counts come from the raw result, before any rewriting. Fewer than four quotes or no
        // colon sends the text back as a VolleyReturnEvent; for example, an empty reply has no
        // quotes.
        Map<Character, Integer> mapString = getCharFreq(result);
        Integer iQuotes = mapString.get('"');
        Integer iColon = mapString.get(':');

        // Each quoted key "serial" becomes an opening brace followed by "userreaddatummodel", so
        // the record is nested under that key for Gson. Tabs are removed, and }{ is split into
        // },{.
        String s = result.replace("\"serial\"", "{\"userreaddatummodel\"")
                .replace("\t", "")
                .replace("}{", "},{");
        // This error-level log prints the rewritten result on every response, regardless of the
        // bug-issue flag.
        Log.e("ApiUserResponse", "result: " + s);
        //------------------------------------------ Use Gson
        if (iQuotes == null || iColon == null || iQuotes <= 3 || iColon <= 0) { // non-json result
            EventBus.getDefault().post(new VolleyReturnEvent(s.toString()));
            if (pref_bug_issue) {
                Crashlytics.log(Log.ERROR, TAG, "JSON result Volley Return ..." + s);
            }
        } else {

            final GsonBuilder builder = new GsonBuilder();
            builder.excludeFieldsWithoutExposeAnnotation();
            builder.serializeNulls();
            Gson gson = builder.create();
            // A parse failure is treated like a non-json result, so nothing is stored and no
            // completion event is posted.
            try {
                 // Parsing uses gson1, a default Gson, so fields are matched without the
                 // @Expose-only filter that the builder above sets up.
                 Gson gson1 = new GsonBuilder().create();
                userReadDatumModel = gson1.fromJson(s.toString(), UserReadDatumModel.class);
            } catch (JsonParseException e) {
                // Json parsing error, what to do?
                Log.e(TAG, "JSON parse failed", e);
                EventBus.getDefault().post(new VolleyReturnEvent(s));
                return;
            }
            // This is a plain text match that needs exactly one space after the colon;
            // "emailconf":"1" would leave emailConf at "0".
            if (s.contains("\"emailconf\": \"1\"")) {
                emailConf = "1";
            }
            // An empty or single-space phoneconf posts the verification-code event. This happens
            // before storage and before the completion event.
            if (s.contains("\"row19_phoneconf\": \"\"") || s.contains("\"row19_phoneconf\": \" \"")) {
                EventBus.getDefault().post(new AwaitingVerCodeEvent("true"));
            }
            // The string is passed, but addPOJOtoDB reads its values from the parsed
            // userReadDatumModel field.
            addPOJOtoDB(s);
        }
    }

    /**
     * Same counting as in the add-info class: one map entry per distinct character, and an empty
     * map for null.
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


    private void addPOJOtoDB(String _result) {

        ContentResolver cr2 = VolleyApplication.getMyContext().getContentResolver();

        ContentValues values = new ContentValues();

        // make use of mjoanzapata mapper once again
        // create a mapper
        com.joanzapata.mapper.Mapper mapper = new com.joanzapata.mapper.Mapper();
        // Works from a mapped copy of the parsed model. The serial is saved to preferences before
        // any database write.
        UserReadDatumModel mMapped = mapper.map(userReadDatumModel, UserReadDatumModel.class);
        PrefUtils.setPrefUserSerial(VolleyApplication.getMyContext(), mMapped.getUserserial());
        // DO NOT ADD Validpix, conf, img, or image -----------------------------------------------------
        values.put("userserial", mMapped.getUserserial());
        // ids is written as the same constant on every update and insert.
        values.put("ids", 1464);
        // A null field is stored as a single space rather than null, here and in each put that
        // follows.
        values.put("cleanrating", (mMapped.getCleanrating() != null ? mMapped.getCleanrating() : " "));
        values.put("comments", (mMapped.getComments() != null ? mMapped.getComments() : " "));
        values.put("courtesyrating", (mMapped.getCourtesyrating() != null ? mMapped.getCourtesyrating() : " "));
        values.put("email", (mMapped.getEmail() != null ? mMapped.getEmail() : " "));
        values.put("emailconf", (mMapped.getEmailconf() != null ? mMapped.getEmailconf() : " "));
        values.put("firstname", (mMapped.getFirstname() != null ? mMapped.getFirstname() : " "));
        values.put("gender", (mMapped.getGender() != null ? mMapped.getGender() : " "));
        values.put("lastname", (mMapped.getLastname() != null ? mMapped.getLastname() : " "));
        values.put("paidrating", (mMapped.getPaidrating() != null ? mMapped.getPaidrating() : " "));
        values.put("phone", (mMapped.getPhone() != null ? mMapped.getPhone() : " "));
        values.put("phoneconf", (mMapped.getPhoneconf() != null ? mMapped.getPhoneconf() : " "));
        values.put("smokes", (mMapped.getSmokes() != null ? mMapped.getSmokes() : " "));
        values.put("userstatus", (mMapped.getUserstatus() != null ? mMapped.getUserstatus() : " "));

        // try an update first
        long isUpdated = cr2.update(HONKDBProvider.CONTENT_URI_ACCOUNT_UPDATE, values, null, null);
        // When no row changed, the same values are reused for an insert, plus defaults for every
        // other column. ccconf is only written on this insert path.
        if (isUpdated == 0) { // nothing updated, insert a new row

            values.put("ccconf", (mMapped.getCcconf() != null ? mMapped.getCcconf() : " "));
            values.put("image_url", " ");
            values.put("validpic", "N");
            values.put("car_image_url", " ");
            values.put("car_validpic", " ");
            values.put("car_description", " ");
            values.put("licplate", " ");
            values.put("licstate", " ");
            values.put("conf", " ");
            values.put("fulldescription", " ");
            values.put("lastinitial", " ");
            values.put("memberdate", " ");
            values.put("olat", 0.00);
            values.put("olon", 0.00);
            values.put("paymentconf", " ");
            values.put("pickupaddress1", " ");
            values.put("pickupcity", " ");
            values.put("pickupstate", " ");
            values.put("profile", " ");
            values.put("rating", " ");
            values.put("reservationstatus", " ");
            cr2.insert(HONKDBProvider.CONTENT_URI_ACCOUNT, values);
        }

        //---------------------- Set the return event going so that it can start animation if needed ----------------
        // A missing or blank phoneconf and an unmatched email both count as "0", so the event
        // always carries two flag characters, phone first.
        String mEventString = DONE
                + ((mMapped.getPhoneconf() == null || mMapped.getPhoneconf().trim().length() == 0) ? "0" : mMapped.getPhoneconf())
                + emailConf;
        // If nothing had been appended after DONE, the flags fall back to "00".
        if (mEventString.equals(DONE)) {
            mEventString = DONE + "00";
        }

        // Posted only after the update or insert call has returned.
        EventBus.getDefault().post(new ApiUserQueryRespDone_GetUserInfo(mEventString));

    }

    /**
     * Always inserts a full row, taking the serial from preferences rather than from the parsed
     * model. Otherwise it writes the same columns and defaults as the insert branch of
     * addPOJOtoDB.
     */
    private void insertData() {
        ContentResolver cr2 = VolleyApplication.getMyContext().getContentResolver();

        ContentValues values = new ContentValues();
        // make use of mjoanzapata mapper once again
        // create a mapper
        com.joanzapata.mapper.Mapper mapper = new com.joanzapata.mapper.Mapper();
        UserReadDatumModel mMapped = mapper.map(userReadDatumModel, UserReadDatumModel.class);

        values.put("userserial", PrefUtils.getprefUserSerial(VolleyApplication.getMyContext()));
        values.put("ids", 1464);
        values.put("ccconf", (mMapped.getCcconf() != null ? mMapped.getCcconf() : " "));
        values.put("cleanrating", (mMapped.getCleanrating() != null ? mMapped.getCleanrating() : " "));
        values.put("comments", (mMapped.getComments() != null ? mMapped.getComments() : " "));
        values.put("courtesyrating", (mMapped.getCourtesyrating() != null ? mMapped.getCourtesyrating() : " "));
        values.put("email", (mMapped.getEmail() != null ? mMapped.getEmail() : " "));
        values.put("emailconf", (mMapped.getEmailconf() != null ? mMapped.getEmailconf() : " "));
        values.put("firstname", (mMapped.getFirstname() != null ? mMapped.getFirstname() : " "));
        values.put("gender", (mMapped.getGender() != null ? mMapped.getGender() : " "));
        values.put("lastname", (mMapped.getLastname() != null ? mMapped.getLastname() : " "));
        values.put("paidrating", (mMapped.getPaidrating() != null ? mMapped.getPaidrating() : " "));
        values.put("phone", (mMapped.getPhone() != null ? mMapped.getPhone() : " "));
        values.put("phoneconf", (mMapped.getPhoneconf() != null ? mMapped.getPhoneconf() : " "));
        values.put("smokes", (mMapped.getSmokes() != null ? mMapped.getSmokes() : " "));
        values.put("userstatus", (mMapped.getUserstatus() != null ? mMapped.getUserstatus() : " "));

        values.put("image_url", " ");
        values.put("validpic", "N");
        values.put("car_image_url", " ");
        values.put("car_validpic", " ");
        values.put("car_description", " ");
        values.put("licplate", " ");
        values.put("licstate", " ");
        values.put("conf", " ");
        values.put("fulldescription", " ");
        values.put("lastinitial", " ");
        values.put("memberdate", " ");
        values.put("olat", 0.00);
        values.put("olon", 0.00);
        values.put("paymentconf", " ");
        values.put("pickupaddress1", " ");
        values.put("pickupcity", " ");
        values.put("pickupstate", " ");
        values.put("profile", " ");
        values.put("rating", " ");
        values.put("reservationstatus", " ");
        cr2.insert(HONKDBProvider.CONTENT_URI_ACCOUNT, values);
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) VolleyApplication.getMyContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A null active network counts as unavailable, which routes apiUserResponse to the message
        // below.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * The posted text is only the connection-unavailable string resource; _purpose does not appear
     * in it.
     */
    private void apiNetworkUnAvailableMsg(String _purpose) {
        String mReturn = VolleyApplication.getMyContext().getString(R.string.str_internet_connection_unavailable);
        EventBus.getDefault().post(new VolleyReturnEvent(mReturn));
    }
}
