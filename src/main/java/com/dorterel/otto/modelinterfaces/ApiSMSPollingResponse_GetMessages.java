/*
 * Fetches the messages exchanged with one partner and stores those not yet saved in the SMS
 * content provider, matching on datetime. apiSMSResponse keeps the partner's serial, name and
 * image URL in fields because the reply callback reads them when it builds rows. It posts an
 * "unavailable" VolleyReturnEvent when offline, and it never queues the request for the "demo"
 * session. The shared handler parses a JSON array reply item by item. For each item, QuerySMSrow
 * looks for an existing row before addPOJOtoDB inserts one, while the newest datetime and the
 * sender of the last insert are tracked and saved to preferences. Any other reply is posted as a
 * VolleyReturnEvent.
 */
package com.dorterel.otto.modelinterfaces;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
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
import com.dorterel.otto.util.eventbus.ApiSMSPollingRespDone_GetMessages;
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

public class ApiSMSPollingResponse_GetMessages {
    private static final String TAG = ApiSMSPollingResponse_GetMessages.class.getSimpleName();

    public static final String SESSIONID      = "sessionid";
    public static final String PARTNERSERIAL  = "partnerserial";

    /**
     * The item being processed. The parse loop sets it, and QuerySMSrow and addPOJOtoDB read it,
     * so they must run right after it is set for each element.
     */
    SMSReadDatumModel smsreadDatumModel;

    /**
     * Set by each apiSMSResponse call and read in the reply callback, so a callback uses whatever
     * values the latest call on this instance stored.
     */
    String myPartnerserial="";
    String myPartnerFULLName = "";
    String myPartnerImageURL = "";
    String  temp = "";
    /**
     * True when the last row inserted had a from value of "1", false otherwise.
     */
    Boolean LastWhoSent = false;

    private static final String PREF_BUG_ISSUE = "PREF_BUG_ISSUE";
    private boolean pref_bug_issue = PrefUtils.getPrefBugIssue(VolleyApplication.getMyContext());
    /**
     * Both are reset from the stored preference at the start of every reply. lastSMSDateTime
     * advances as newer rows are inserted, and startingSMSDateTime keeps the value from the start
     * of the reply.
     */
    private String lastSMSDateTime = "";
    private String startingSMSDateTime = "";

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
                    params.put(ApiSMSPollingResponse_GetMessages.SESSIONID, sessionid);
                    params.put(ApiSMSPollingResponse_GetMessages.PARTNERSERIAL, partnerserial);
                    if(pref_bug_issue){
                        // keep the session id out of the remote log
                        Map<String, String> loggedParams = new HashMap<>(params);
                        loggedParams.remove(ApiSMSPollingResponse_GetMessages.SESSIONID);
                        Crashlytics.log(Log.ERROR, TAG, "Api params: " + loggedParams);
                    }
                    return params;
                }
            };
            // With the session "demo" the request is built but never queued, so no listener fires
            // and no event is posted for this call.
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
                // Error text takes the same path as a reply; unless it passes the array test in
                // the handler, it is posted as a VolleyReturnEvent.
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
        // Taking the stored value as both the start and the running maximum means QuerySMSrow
        // writes the preference back only after a row with a later datetime was inserted in this
        // reply.
        lastSMSDateTime = PrefUtils.getPrefSmsLastContacted(VolleyApplication.getMyContext());
        startingSMSDateTime = lastSMSDateTime;
        // The reply counts as JSON only with more than three double quotes and at least one colon,
        // and only when it starts with '[', so [{"a":"b"}] (4 and 1) is parsed. A lone object
        // goes to the plain-text branch.
        if(iQuotes != null && iColon != null && iQuotes > 3 && iColon > 0 && temp.trim().startsWith("[")) {
            // Gson's JsonParser throws on malformed text, so a reply that passes the counts but is
            // not valid JSON ends the handler with an exception and posts no event.
            JsonElement jelement = new JsonParser().parse(temp);
            JsonArray jarray = jelement.getAsJsonArray();
            Iterator<JsonElement> iterator = jarray.iterator();
            ArrayList<SMSReadDatumModel> datumObjects = new ArrayList<>();
            while (iterator.hasNext()) {
                JsonElement jelem = iterator.next();
                GsonBuilder gsonBuilder = new GsonBuilder();
                // Only fields of SMSReadDatumModel marked with the Expose annotation are filled
                // from each element.
                gsonBuilder.excludeFieldsWithoutExposeAnnotation();
                gsonBuilder.serializeNulls();
                Gson gson = gsonBuilder.create();
                smsreadDatumModel = gson.fromJson(jelem, SMSReadDatumModel.class);
                // Runs once per array element, so duplicate checks and inserts happen one message
                // at a time in reply order.
                QuerySMSrow();
            }
            // Written only after message data arrived. LastWhoSent keeps its value from the
            // last row inserted on this instance and starts false.
            PrefUtils.setPrefSMSlastWho(VolleyApplication.getMyContext(),LastWhoSent);
            EventBus.getDefault().post(new ApiSMSPollingRespDone_GetMessages("done"));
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

    private void QuerySMSrow() {
        // insert the message only if no row with the same datetime is stored yet
        ContentResolver myCR = VolleyApplication.getMyContext().getContentResolver();
        String[] projection = new String[]{"partnerserial", "ddatetime", "_id"};
        // The match is on ddatetime within this partner, so a second message from the same partner
        // with an identical datetime string is not inserted. sqlEscapeString quotes the values so
        // they cannot break the where clause.
        String whereClause = "ddatetime = " + DatabaseUtils.sqlEscapeString(String.valueOf(smsreadDatumModel.getDatetime()))
                + " AND partnerserial = " + DatabaseUtils.sqlEscapeString(String.valueOf(myPartnerserial));
        Cursor myCursor = myCR.query(HONKDBProvider.CONTENT_URI_SMS,
                projection,
                whereClause,
                null, null);
        // No stored row for this partner and datetime, so the message is new.
        if (myCursor.getCount()==0){
            addPOJOtoDB();
        }
        myCursor.close();
        // Checked after every element, so the preference already holds the newest inserted
        // datetime if a later element fails. String.compareTo orders character by character, so
        // "10:05" sorts before "9:30" because '1' < '9'. The order matches time order only when
        // every datetime has one fixed-width format with the most significant part first.
        if(lastSMSDateTime.compareTo(startingSMSDateTime)>0){
            //update lastSMSDateTime
            PrefUtils.setPrefSmsLastContacted(VolleyApplication.getMyContext(),lastSMSDateTime);
        }
    }

    /**
     * Builds one provider row from the current item plus the partner fields set by apiSMSResponse,
     * records who sent it, and moves the running newest datetime forward.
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
        // Any from value other than "1" counts as false, and the result is saved by the handler
        // only after the whole array is processed.
        if (smsreadDatumModel.getFrom().equals("1")){
            LastWhoSent = true;
        } else {
            LastWhoSent = false;
        }
        values.put("image_url", myPartnerImageURL);
        myCR.insert(HONKDBProvider.CONTENT_URI_SMS, values);
        // Same string ordering as in QuerySMSrow; only a datetime that sorts after the current
        // maximum replaces it.
        if(smsreadDatumModel.getDatetime().compareTo(lastSMSDateTime)>0){
            lastSMSDateTime = smsreadDatumModel.getDatetime();
        }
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
     * Posts the localized message as a VolleyReturnEvent, the event used for non-data replies too.
     */
    private void apiNetworkUnAvailableMsg(String _purpose){
        String mReturn = VolleyApplication.getMyContext().getString(R.string.str_internet_connection_unavailable);
        EventBus.getDefault().post(new VolleyReturnEvent(mReturn));
    }

}
