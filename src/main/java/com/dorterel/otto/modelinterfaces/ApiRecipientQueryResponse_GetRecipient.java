/*
 * Fetches one recipient's profile and caches it in the recipient table through the content
 * provider. getParams takes the sticky RecipientPostData off EventBus, sends the session id, the
 * recipient serial and an optional trip map serial, and stores the serial in myRecipient.
 * clearData later uses myRecipient to delete old rows, so the body must be built before the reply
 * is handled. setResponseSuccess rewrites the reply into a JSON array and checks it with the same
 * quote and colon counts. It then deletes the rows for the requested serial and turns each array
 * element into a Recipient. addPOJOtoDB inserts each one and posts an ApiRecipientQueryRespDone
 * for each. Any other reply is posted as a VolleyReturnEvent.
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
import com.dorterel.otto.models.Recipient;
import com.dorterel.otto.models.RecipientPostData;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.eventbus.ApiRecipientQueryRespDone;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ApiRecipientQueryResponse_GetRecipient {

    private static final String TAG = ApiRecipientQueryResponse_GetRecipient.class.getSimpleName();
    /**
     * Set in getParams and read in clearData. Until Volley builds the body it is empty, and the
     * delete would then match rows whose userserial is the empty string.
     */
    String myRecipient = "";
    private static final String PREF_BUG_ISSUE = "PREF_BUG_ISSUE";
    private boolean pref_bug_issue = PrefUtils.getPrefBugIssue(VolleyApplication.getMyContext());
    /**
     * Shared between the parse loop and addPOJOtoDB. It holds the element being stored and is
     * replaced on each pass of the loop.
     */
    Recipient recipientPOJO;

    public static final String SESSIONID = "sessionid";
    public static final String TRIPMAPSERIAL = "tripmapserial";
    public static final String RECIPIENTSERIAL = "recipientserial";

    public void apiRecipientResponse() {
        if (!isNetworkAvailable()) {
            apiNetworkUnAvailableMsg("retrieving Partner information");
        } else {

            RequestQueue queue = MyVolley.getRequestQueue();

            StringRequest myReq = new StringRequest(Request.Method.POST,
                    VolleyApplication.getMyContext().getString(R.string.http_getrecipient),
                    createMyReqSuccessListener(),
                    createMyReqErrorListener()) {

                @Override
                public Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    // The sticky event must have been posted before the request is sent. Removing
                    // it means each posted instance feeds one request.
                    RecipientPostData recipientPostData = EventBus.getDefault().removeStickyEvent(RecipientPostData.class);

                    params.put(SESSIONID, recipientPostData.getSessionid());
                    params.put(RECIPIENTSERIAL, recipientPostData.getRecipientserial());
                    // The trip map serial is sent only when it is longer than one character. Null,
                    // empty and single-character values such as " " are left out of the body.
                    if (recipientPostData.getTripmapserial()!=null && recipientPostData.getTripmapserial().length() > 1)
                        params.put(TRIPMAPSERIAL, recipientPostData.getTripmapserial());

                    // Recorded here because the reply handler has no other access to the serial
                    // that was requested.
                    myRecipient = recipientPostData.getRecipientserial();
                    if (pref_bug_issue) {
                        // the session id is kept out of the log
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
                // Volley error text is rewritten and checked like a reply, so it normally ends up
                // as a VolleyReturnEvent.
                setResponseSuccess(error.toString());
            }
        };
    }

    private void setResponseSuccess(String result) {

        if (pref_bug_issue)
            Crashlytics.log(Log.ERROR, TAG, "JSON result ..." + result);

        // The counts are taken on the raw reply, before the rewriting below, which renames every
        // "serial" key to "recipient" and splits objects that are joined back to back. For example
        // {"a":1}{"a":2} becomes [{"a":1},{"a":2}].
        Map<Character, Integer> freq = getCharFreq(result);
        Integer iQuotes = freq.get('\"');
        Integer iColon = freq.get(':');

        // wrapped in [ ] so a single object or concatenated objects parse as an array
        String mJSONstring = "[" + result.replace("\"serial\"", "\"recipient\"")
                .replace("\t", "")
                .replace("}{", "},{") + "]";

        // Every "/ -" anywhere in the text becomes "/%20-", so a value such as "x/ --" reaches
        // Gson as "x/%20--". The car image check below depends on that form.
        mJSONstring = mJSONstring.replace("/ -", "/%20-");


        if (iQuotes != null && iColon != null) {
            // These are the same thresholds as the other calls: more than three double quotes and
            // at least one colon.
            if (iQuotes > 3 && iColon > 0) {

                // Text that passes the count check but is not valid JSON is passed on to
                // subscribers, and the stored rows are kept.
                JsonElement jElement;
                try {
                    // Text that starts with the added bracket and parses without error is a JSON
                    // array, which makes the getAsJsonArray call below hold.
                    jElement = new JsonParser().parse(mJSONstring);
                } catch (JsonParseException e) {
                    EventBus.getDefault().post(new VolleyReturnEvent(mJSONstring));
                    return;
                }
                //set up recipient database
                clearData();
                JsonArray jArray = jElement.getAsJsonArray();
                Iterator jsonIterator = jArray.iterator();
                List<Recipient> recipients = new ArrayList<>();

                while (jsonIterator.hasNext()) {

                    JsonElement obj = (JsonElement) jsonIterator.next();

                    // A builder is made for each element. Only fields marked with Expose are
                    // mapped, and serializeNulls affects only writing JSON, not reading it.
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.excludeFieldsWithoutExposeAnnotation();
                    gsonBuilder.serializeNulls();
                    Gson g = gsonBuilder.create();

                    // This must run before addPOJOtoDB, because that method reads the field rather
                    // than taking a parameter.
                    recipientPOJO = g.fromJson(obj, Recipient.class);

                    // Each element gives one insert and one done event. A reply with two objects
                    // stores two rows and posts two events.
                    addPOJOtoDB();

                }
            } else {
                // The rewritten text is posted, not the raw reply, so subscribers see the brackets
                // and the renamed keys.
                EventBus.getDefault().post(new VolleyReturnEvent(mJSONstring.toString()));

                if (pref_bug_issue)
                    Crashlytics.log(Log.ERROR, TAG, "JSON result Volley Return ..." + mJSONstring);
            }
        } else {
            // Reached when the reply has no double quote or no colon at all. The text still goes
            // out in its bracketed, rewritten form.
            EventBus.getDefault().post(new VolleyReturnEvent(mJSONstring.toString()));
            if (pref_bug_issue)
                Crashlytics.log(Log.ERROR, TAG, "JSON result Volley Return ..." + mJSONstring);
        }
    }

    private void CheckJSONType(String result, JsonElement jobj, String _var) {
    }


    /**
     * The sleep happens on a separate thread that is started and left running. The calling thread
     * is not delayed.
     */
    private void pauseTakeABreath() {
        Thread timeout = new Thread() {
            @Override
            public void run() {
                try {
                    sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        timeout.start();
    }

    /**
     * Counts each character in the string. A null string gives an empty map, and absent characters
     * look up as null.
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


    private void addPOJOtoDB() {

        // Nearly every column gets a single space when the Recipient field is null, so those
        // columns never hold null.
        ContentResolver contentResolver = VolleyApplication.getMyContext().getContentResolver();
        ContentValues values = new ContentValues();


        values.put("conf", recipientPOJO.getConf()!=null ? recipientPOJO.getConf() : " ");
        values.put("cleanrating", recipientPOJO.getCleanrating()!=null ? recipientPOJO.getCleanrating() : " ");
        values.put("comments", recipientPOJO.getComments()!=null ? recipientPOJO.getComments() : " ");
        values.put("courtesyrating", recipientPOJO.getCourtesyrating()!=null ? recipientPOJO.getCourtesyrating() : " ");
        values.put("firstname", recipientPOJO.getFirstname()!=null ? recipientPOJO.getFirstname() : " ");
        values.put("gender", recipientPOJO.getGender()!=null ? recipientPOJO.getGender() : " ");
        values.put("message", recipientPOJO.getMessage()!=null ? recipientPOJO.getMessage() : " ");
        values.put("paidrating", recipientPOJO.getPaidrating()!=null ? recipientPOJO.getPaidrating() : " ");
        values.put("rating", recipientPOJO.getRating()!=null ? recipientPOJO.getRating() : " ");
        values.put("identifiers", recipientPOJO.getIdentifiers()!=null ? recipientPOJO.getIdentifiers() : " ");
        values.put("profile", recipientPOJO.getProfile()!=null ? recipientPOJO.getProfile() : " ");
        values.put("phoneconf", recipientPOJO.getPhoneconf()!=null ? recipientPOJO.getPhoneconf() : " ");
        values.put("smokes", recipientPOJO.getSmokes()!=null ? recipientPOJO.getSmokes() : " ");
        values.put("userstatus", recipientPOJO.getUserstatus()!=null ? recipientPOJO.getUserstatus() : " ");

        String mRecipientPOJOImageUrl = "";
        // A null or empty image URL starts as "", which the length check below turns into " ".
        if (recipientPOJO.getImageUrl()!=null && recipientPOJO.getImageUrl().length() >0)
            mRecipientPOJOImageUrl = recipientPOJO.getImageUrl();


        /**
         * blank out placeholder paths and change spaces to %20
         */
        if (mRecipientPOJOImageUrl!= null && mRecipientPOJOImageUrl .length() > 1) {
            // A URL containing "/ --" is treated as a placeholder and blanked to " ". A lone " "
            // then stays " " at the length check below.
            if (mRecipientPOJOImageUrl.contains("/ --"))
                mRecipientPOJOImageUrl = " ";

            // Spaces are encoded, so "a b.jpg" is stored as "a%20b.jpg".
            if (mRecipientPOJOImageUrl.contains(" "))
                mRecipientPOJOImageUrl = mRecipientPOJOImageUrl.replace(" ", "%20");

            if (mRecipientPOJOImageUrl  .equals("%20"))
                mRecipientPOJOImageUrl = " ";
        }

        // Anything of length zero or one is stored as a single space, the same blank the other
        // columns use.
        if (mRecipientPOJOImageUrl == null || mRecipientPOJOImageUrl.length() <= 1) {
            mRecipientPOJOImageUrl = " ";
        }

        values.put("image_url", mRecipientPOJOImageUrl);


        /**
         * Same for Car image
         */
        String mRecipientCarImageURL = "";
        // The car image URL gets the same blanking and encoding as the profile image URL, with one
        // extra case.
        if (recipientPOJO.getCarImageUrl()!=null && recipientPOJO.getCarImageUrl().length() >0)
            mRecipientCarImageURL = recipientPOJO.getCarImageUrl();


        if (mRecipientCarImageURL!= null && mRecipientCarImageURL.length() > 1) {
            if (mRecipientCarImageURL.contains("/ --"))
                mRecipientCarImageURL = " ";

            if (mRecipientCarImageURL.contains(" "))
                mRecipientCarImageURL = mRecipientCarImageURL.replace(" ", "%20");

            if (mRecipientCarImageURL  .equals("%20"))
                mRecipientCarImageURL = " ";

            // This exact value, which the rewrite before parsing produces from "/ --\"", is turned
            // back into its spaced form and stored that way.
            if (mRecipientCarImageURL  .equals("/%20--\""))
                mRecipientCarImageURL = "/ --\"";
        }

        if (mRecipientCarImageURL == null || mRecipientCarImageURL.length() <= 1) {
            mRecipientCarImageURL = " ";
        }


        values.put("car_image_url", mRecipientCarImageURL);

        // The stored car URL is also kept in preferences. When a reply has several elements, the
        // last one inserted is the value left there.
        PrefUtils.setPrefCarImageURL(VolleyApplication.getMyContext(),
                (mRecipientCarImageURL == null || mRecipientCarImageURL.length() <= 1
                ) ? " " : mRecipientCarImageURL);


        values.put("car_validpic", recipientPOJO.getValidcarpic()!=null ? recipientPOJO.getValidcarpic() : " ");
        values.put("fulldescription", recipientPOJO.getFulldescription()!=null ? recipientPOJO.getFulldescription() : " ");
        values.put("lastinitial", recipientPOJO.getLastinitial()!=null ? recipientPOJO.getLastinitial() : " ");
        // The member date is turned into a string by concatenation. A missing date stores the
        // label "Member Since: " instead of a blank.
        values.put("memberdate", recipientPOJO.getMemberdate()!=null ? recipientPOJO.getMemberdate()+""  : "Member Since: ");
        values.put("olat", recipientPOJO.getOlat()!=null ? recipientPOJO.getOlat() : " ");
        values.put("olon", recipientPOJO.getOlon()!=null ? recipientPOJO.getOlon() : " ");
        values.put("paymentconf", recipientPOJO.getPaymentconf()!=null ? recipientPOJO.getPaymentconf() : " ");
        values.put("pickupaddress1", recipientPOJO.getPickupaddress()!=null ? recipientPOJO.getPickupaddress() : " ");
        values.put("pickupcity", recipientPOJO.getPickupcity()!=null ? recipientPOJO.getPickupcity() : " ");
        values.put("pickupstate", recipientPOJO.getPickupstate()!=null ? recipientPOJO.getPickupstate() : " ");
        values.put("reservationstatus", recipientPOJO.getReservationstatus()!=null ? recipientPOJO.getReservationstatus() : " ");

        // This response does not fill these columns, so they get the same single-space blank.
        values.put("car_description", " ");

        values.put("licplate", " ");
        values.put("licstate", " ");
        values.put("validpic", " ");

        /**
         * Placeholders for columns not filled from this response
         */
        values.put("phone", " ");
        values.put("lastname", " ");
        values.put("emailconf", " ");
        values.put("email", " ");
        values.put("ccconf", " ");

        // Unlike the other columns there is no blank default here, so a missing userserial is
        // stored as null. clearData deletes by userserial, so old rows are removed only when this
        // value equals the recipient serial that was requested.
        values.put("userserial", recipientPOJO.getUserserial());
        values.put("ids", recipientPOJO.getUserserial());

        contentResolver.insert(HONKDBProvider.CONTENT_URI_RECIPIENT, values);
        // The event carries this row's userserial, so subscribers can query the row that was just
        // inserted.
        EventBus.getDefault().post(new ApiRecipientQueryRespDone(recipientPOJO.getUserserial()));

    }


    private void clearData() {
        ContentResolver contentResolver = VolleyApplication.getMyContext().getContentResolver();
        // The delete runs only after a parse has succeeded. If the requested serial was null,
        // String.valueOf turns it into the text "null" and that is what the delete matches.
        contentResolver.delete(HONKDBProvider.CONTENT_URI_RECIPIENT, "userserial = ?", new String[]{String.valueOf(myRecipient)});
    }

    /**
     * Simple network connection check.
     */
    private boolean isNetworkAvailable() {
        // Checks only whether the active network is connected, not whether the server is
        // reachable.
        ConnectivityManager connectivityManager
                = (ConnectivityManager) VolleyApplication.getMyContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Notify network connection fail.
     */
    private void apiNetworkUnAvailableMsg(String _purpose) {
        // The unavailable message is posted as a VolleyReturnEvent. No rows are cleared and no
        // done event is sent.
        String mReturn = VolleyApplication.getMyContext().getString(R.string.str_internet_connection_unavailable);
        EventBus.getDefault().post(new VolleyReturnEvent(mReturn));
    }

}
