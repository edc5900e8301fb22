/*
 * Reloads the full message history with one partner from the same endpoint as the polling variant,
 * but replaces the stored rows instead of adding to them. apiSMSResponse stores the partner
 * fields, posts an "unavailable" event when offline and skips queueing for the "demo" session. The
 * reply handler parses text with more than three double quotes and at least one colon as JSON. A
 * non-array result is posted as a VolleyReturnEvent. An array result first deletes every stored
 * row for the partner, then inserts each item, saves the last sender and posts
 * ApiSMSQueryRespDone_GetMessages.
 */
package com.dorterel.otto.modelinterfaces;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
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
import com.dorterel.otto.models.SMSReadDatumModel;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.eventbus.ApiSMSQueryRespDone_GetMessages;
import com.dorterel.otto.util.eventbus.VolleyReturnEvent;
import com.dorterel.otto.volley.MyVolley;
import com.dorterel.otto.zmainapp.VolleyApplication;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ApiSMSQueryResponse_GetMessages {
    private static final String TAG = ApiSMSQueryResponse_GetMessages.class.getSimpleName();

    public static final String SESSIONID      = "sessionid";
    public static final String PARTNERSERIAL  = "partnerserial";

    /**
     * The item being inserted; set in the parse loop immediately before addPOJOtoDB reads it.
     */
    SMSReadDatumModel smsreadDatumModel;

    String myPartnerserial="";
    String myPartnerFULLName = "";
    String myPartnerImageURL = "";
    /**
     * An instance field, separate from the local temp in setResponseSuccess, which hides it there.
     * addPOJOtoDB reads it and fills it with the first inserted message's content while it is
     * still empty; nothing in this class resets it, so it keeps that first content for the
     * instance's lifetime.
     */
    String  temp = "";
    /**
     * True when the last row inserted had a from value of "1", false otherwise.
     */
    Boolean LastWhoSent = false;

    private static final String PREF_BUG_ISSUE = "PREF_BUG_ISSUE";
    private boolean pref_bug_issue = PrefUtils.getPrefBugIssue(VolleyApplication.getMyContext());

    public void apiSMSResponse(final String sessionid, final String partnerserial, String partnername, String partnerImageURL){
        myPartnerserial   = partnerserial;
        myPartnerFULLName = partnername;
        myPartnerImageURL = partnerImageURL;
        if (!isNetworkAvailable()) {
            apiNetworkUnAvailableMsg("retrieving message");
        } else {
            RequestQueue queue = MyVolley.getRequestQueue();
            StringRequest myReq = new StringRequest(Request.Method.POST,
                    VolleyApplication.getMyContext().getString(R.string.http_getmessages_sms),
                    createMyReqSuccessListener(),
                    createMyReqErrorListener()) {
                @Override
                public Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put(ApiSMSQueryResponse_GetMessages.SESSIONID, sessionid);
                    params.put(ApiSMSQueryResponse_GetMessages.PARTNERSERIAL, partnerserial);
                    if(pref_bug_issue){
                        // keep the session id out of the remote log
                        Map<String, String> loggedParams = new HashMap<>(params);
                        loggedParams.remove(ApiSMSQueryResponse_GetMessages.SESSIONID);
                        Crashlytics.log(Log.ERROR, TAG, "Api params: " + loggedParams);
                    }
                    return params;
                }
            };
            // The "demo" session builds the request but never queues it, so no listener fires and
            // no event is posted.
            if(!sessionid.equals("demo")) {
                queue.add(myReq);
            }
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
                // Error text goes through the same handler; text that fails the quote and colon
                // test is posted as a VolleyReturnEvent.
                setResponseSuccess(error.toString());
            }
        };
    }

    private void setResponseSuccess(String result) {
        if(pref_bug_issue){Crashlytics.log(Log.ERROR, TAG, "JSON result ..." + result);}
        Map<Character, Integer> myArray = getCharFreq(result);
        Integer iQuotes = myArray.get('"');
        Integer iColon  = myArray.get(':');
        String temp = result.replace("\t", "");
        temp = temp.replace("}{","},{");
        // Logs the whole cleaned reply to logcat on every call, whatever pref_bug_issue says.
        Log.e("ApiSMSQueryResponse", "result: " + temp);
        // For example, {"a":"b"} has 4 quotes and 1 colon and so is parsed, but as an object it
        // leaves at the array check below. An empty array [] has no quotes and goes to the else
        // branch.
        if(iQuotes != null && iColon != null && iQuotes > 3 && iColon > 0) {
            JsonElement jelement = new JsonParser().parse(temp);
            if (!jelement.isJsonArray()) {
                EventBus.getDefault().post(new VolleyReturnEvent(temp));
                return;
            }
            // The delete runs only after the reply is known to be an array, so an object or error
            // reply leaves the stored messages as they were.
            clearData();
            JsonArray jarray = jelement.getAsJsonArray();
            Iterator<JsonElement> iterator = jarray.iterator();
            ArrayList<SMSReadDatumModel> datumObjects = new ArrayList<>();
            while (iterator.hasNext()) {
                JsonElement jelem = iterator.next();
                GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.excludeFieldsWithoutExposeAnnotation();
                gsonBuilder.serializeNulls();
                Gson gson = gsonBuilder.create();
                smsreadDatumModel = gson.fromJson(jelem, SMSReadDatumModel.class);
                // Every item is inserted with no duplicate check; the delete above is what keeps
                // rows from being stored twice.
                addPOJOtoDB();
            }
            // Written only after message data arrived. LastWhoSent keeps the value from the
            // last row inserted on this instance and starts false.
            PrefUtils.setPrefSMSlastWho(VolleyApplication.getMyContext(),LastWhoSent);
            EventBus.getDefault().post(new ApiSMSQueryRespDone_GetMessages("done"));
        } else{
            EventBus.getDefault().post(new VolleyReturnEvent(temp.toString()));
            if(pref_bug_issue){Crashlytics.log(Log.ERROR, TAG, "JSON result Volley Return ..." + temp);}
        }
    }

    public static Map<Character, Integer> getCharFreq(String s) {
        Map<Character, Integer> charFreq = new HashMap<>();
        if (s == null) {
            return charFreq;
        }
        char[] characters= s.toCharArray();
        for (Character character: characters) {
            Integer count = charFreq.get(character);
            count = (count == null) ? 1 : ++count;
            charFreq.put(character, count);
        }
        return charFreq;
    }

    /**
     * Builds one provider row from the current item plus the partner fields set by apiSMSResponse,
     * and records whether its sender value is "1".
     */
    private void addPOJOtoDB(){
        ContentResolver myCR = VolleyApplication.getMyContext().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("userserial", PrefUtils.getprefUserSerial(VolleyApplication.getMyContext()));
        values.put("ids", 1464);
        values.put("partnerserial", myPartnerserial);
        values.put("message", smsreadDatumModel.getContent());
        values.put("ddatetime", smsreadDatumModel.getDatetime());
        values.put("fullname", myPartnerFULLName);
        values.put("ffromm", smsreadDatumModel.getFrom());
        if (smsreadDatumModel.getFrom().equals("1")){
            LastWhoSent = true;
        } else {
            LastWhoSent = false;
        }
        values.put("image_url", myPartnerImageURL);
        myCR.insert(HONKDBProvider.CONTENT_URI_SMS, values);
        // Because the field is filled only while empty, it holds the first message content
        // inserted by this instance.
        if(temp.length() == 0){
            temp = smsreadDatumModel.getContent();
        }
    }

    /**
     * Removes every stored row for the partner. sqlEscapeString wraps the serial in single quotes
     * and doubles any quote inside it, so ab'c becomes 'ab''c'.
     */
    private void clearData() {
        ContentResolver myCR = VolleyApplication.getMyContext().getContentResolver();
        String whereClause = "partnerserial = " + DatabaseUtils.sqlEscapeString(String.valueOf(myPartnerserial)) + " ";
        myCR.delete(HONKDBProvider.CONTENT_URI_SMS, whereClause, null);
    }

    /**
     * True only when an active network exists and reports connected; a null NetworkInfo means no
     * network.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) VolleyApplication.getMyContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    /**
     * Posts the localized message as a VolleyReturnEvent, the same event used for non-array
     * replies.
     */
    private void apiNetworkUnAvailableMsg(String _purpose){
        String mReturn = VolleyApplication.getMyContext().getString(R.string.str_internet_connection_unavailable);
        EventBus.getDefault().post(new VolleyReturnEvent(mReturn));
    }

}
