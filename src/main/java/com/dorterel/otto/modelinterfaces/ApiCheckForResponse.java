/*
 * Polls either a check-for-rider or a check-for-driver endpoint, chosen by the stored
 * start-vicinity mode, sending a session id, the waiting-for-partner serial and a confirm value.
 * Each request's params and each reply are also written as rows to the logs content URI. Replies
 * that pass the JSON-like check go to RiderPollOrReturn or DriverPollOrReturn, using the mode read
 * again at reply time, so if the mode changes between send and reply, the reply is parsed as the
 * other model. Those methods act only on an active trip or a verification message: they save trip
 * and partner serials to preferences, post the model sticky, then post a done event carrying the
 * partner serial.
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
import com.dorterel.otto.models.CheckForDriverDatumModel;
import com.dorterel.otto.models.CheckForRiderDatumModel;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.eventbus.ApiCheckForDriverResponseDone;
import com.dorterel.otto.util.eventbus.ApiCheckForRiderResponseDone;
import com.dorterel.otto.util.eventbus.VolleyReturnEvent;
import com.dorterel.otto.volley.MyVolley;
import com.dorterel.otto.zmainapp.VolleyApplication;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class ApiCheckForResponse {
    private static final String TAG = ApiCheckForResponse.class.getSimpleName();

    public static final String SESSIONID = "sessionid";
    public static final String PARTNERSERIAL = "partnerserial";
    public static final String CONFIRM = "confirm";
    public static final String PARAMS = "params";

    String myStringResult = "";
    String[] resultant = {""};
    /**
     * Set on each send and read both by getParams and by the reply log. A second call on the same
     * instance before the first reply arrives changes the URL that the first reply logs.
     */
    String requestURL = "";

    private static final String PREF_BUG_ISSUE = "PREF_BUG_ISSUE";
    /**
     * Read once, when the instance is built. When true, params and replies also go to Crashlytics.
     */
    private boolean pref_bug_issue = PrefUtils.getPrefBugIssue(VolleyApplication.getMyContext());

    CheckForRiderDatumModel checkforriderdatummodel;
    CheckForDriverDatumModel checkfordriverdatummodel;


    /**
     * Returns before any reply arrives; a matching reply produces sticky and done events, and a
     * non-matching one produces none.
     */
    public void apiCheckForResponse(final String _sessionid, final String _partnerserial, final String _confirm){

        if (!isNetworkAvailable()) {
            apiNetworkUnAvailableMsg("Check For Rider/Driver");
        }
        else{
            RequestQueue queue = MyVolley.getRequestQueue();
            // Only the exact value "rider" selects the rider URL; any other stored mode selects
            // the driver URL.
            if(PrefUtils.getPrefStartVicinityMode(VolleyApplication.getMyContext()).equals("rider")){
                requestURL = VolleyApplication.getMyContext().getString(R.string.http_checkforrider);
            }
            else{
                requestURL = VolleyApplication.getMyContext().getString(R.string.http_checkfordriver);
            }

            StringRequest myReq = new StringRequest(Request.Method.POST,
                    requestURL,
                    createMyReqSuccessListener(),
                    createMyReqErrorListener()){
                @Override
                public Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String>  params = new HashMap<String, String>();
                    params.put(SESSIONID, _sessionid);
                    // The partner serial comes from the waiting-for-partner preference, read when
                    // Volley builds the body.
                    params.put(PARTNERSERIAL, PrefUtils.getPrefWaiting4PartnerSerial(VolleyApplication.getMyContext()));
                    params.put(CONFIRM, _confirm);

                    // keep the session id out of the logs
                    Map<String, String> logParams = new HashMap<String, String>(params);
                    logParams.remove(SESSIONID);
                    // Each time the body is built, a log row is inserted with the params (session
                    // id removed) and the URL.
                    insertLogs("params", "checkfor (see following URL): " + logParams +"\n"+ requestURL.toString());

                    if (pref_bug_issue) Crashlytics.log(Log.ERROR, TAG, "Api params: " + logParams);
                    return params;
                }
            };
            queue.add(myReq);
        }

    }    //api Response


    private Response.Listener<String> createMyReqSuccessListener() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                setResponseSuccess(response);
            }
        };
    } //END Response.Listener


    private Response.ErrorListener createMyReqErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                setResponseSuccess(error.toString());
            }
        };
    } // END Response.ErrorListener


    private void setResponseSuccess(String result) {
        if (pref_bug_issue) Crashlytics.log(Log.ERROR, TAG, "JSON result ..." + result);

        Map<Character, Integer> map = getCharFreq(result);
        Integer iQuotes = map.get('"');
        Integer iColon = map.get(':');
        // Strips tabs, drops the comma that follows any text ending in age" (so "passage", becomes
        // "passage"), and puts a comma between back-to-back objects.
        String finalResult = result.replace("\t","").replace("age\",", "age\"").replace("}{", "},{");

        // Logged before the check, so every reply, including error text from the error listener,
        // leaves a log row.
        insertLogs("JSON", "checkfor (see following URL): " + finalResult +"\n"+ requestURL.toString());

        // Needs at least four double quotes and a colon; for example {"a":"b"} passes, while plain
        // error text is forwarded as a VolleyReturnEvent.
        if(iQuotes == null || iColon == null || iQuotes < 4 || iColon < 1) {
            EventBus.getDefault().post(new VolleyReturnEvent(finalResult.toString()));
            if (pref_bug_issue) Crashlytics.log(Log.ERROR, TAG, "JSON result Volley Return ..." + finalResult);
        }
        else{
            GsonBuilder gsonb = new GsonBuilder();
            gsonb.excludeFieldsWithoutExposeAnnotation();
            gsonb.serializeNulls();
            Gson gson = gsonb.create();
            // The mode is read again here rather than remembered from the send, so the parser
            // depends on the preference at reply time.
            if(PrefUtils.getPrefStartVicinityMode(VolleyApplication.getMyContext()).equals("rider")) {
                RiderPollOrReturn(finalResult, gson);
            }
            else{
                DriverPollOrReturn(finalResult, gson);
            }
        }
    } // END setResponseSuccess


    private void RiderPollOrReturn(String result, Gson gson){
        // The match is done on raw text, so "active": "1" must appear with exactly one space after
        // the colon, or the verification sentence must appear. Any other reply, even valid JSON,
        // posts nothing.
        if(result.toString().contains("\"active\": \"1\"") || result.toString().contains("Passenger has initiated ride verification.") ){
        try {
            checkforriderdatummodel = gson.fromJson(result.toString(), CheckForRiderDatumModel.class);
        } catch (JsonParseException e) {
            EventBus.getDefault().post(new VolleyReturnEvent(result.toString()));
            return;
        }

            // The handshake serial takes the trip serial object as returned, while the trip-serial
            // preference stores its toString text.
            PrefUtils.setPrefHandshakeTserial(VolleyApplication.getMyContext(), checkforriderdatummodel.getTripserial());
            EventBus.getDefault().postSticky(checkforriderdatummodel);
            PrefUtils.setPrefSmsPartnerSerial(VolleyApplication.getMyContext(), checkforriderdatummodel.getRiderserial());
            PrefUtils.setPrefTripSerial(VolleyApplication.getMyContext(), checkforriderdatummodel.getTripserial().toString());
            // Posted last, after all three preferences are stored, so subscribers to the done
            // event read the updated values.
            EventBus.getDefault().post(new ApiCheckForRiderResponseDone(checkforriderdatummodel.getRiderserial()));
        }
    } //END RiderPollOrReturn(String result, Gson gson)

    private void DriverPollOrReturn(String result, Gson gson){
        // Same rule as the rider branch, using the driver verification sentence. A reply without a
        // match posts no event.
        if(result.toString().contains("\"active\": \"1\"") || result.toString().contains("Driver has verified rider photo.")){

            try {
                checkfordriverdatummodel = gson.fromJson(result.toString(), CheckForDriverDatumModel.class);
            } catch (JsonParseException e) {
                EventBus.getDefault().post(new VolleyReturnEvent(result.toString()));
                return;
            }

            PrefUtils.setPrefHandshakeTserial(VolleyApplication.getMyContext(), checkfordriverdatummodel.getTripserial());
            EventBus.getDefault().postSticky(checkfordriverdatummodel);
            PrefUtils.setPrefSmsPartnerSerial(VolleyApplication.getMyContext(), checkfordriverdatummodel.getDriverserial());
            PrefUtils.setPrefTripSerial(VolleyApplication.getMyContext(), checkfordriverdatummodel.getTripserial().toString());
            // Carries the driver serial, which was also just saved as the SMS partner serial.
            EventBus.getDefault().post(new ApiCheckForDriverResponseDone(checkfordriverdatummodel.getDriverserial()));
        }
    }//END DriverPollOrReturn(String result, Gson gson)

    /**
     * Counts every character once; null input yields an empty map, so both counts read as null and
     * the reply is forwarded as a message.
     */
    public static Map<Character, Integer> getCharFreq(String s) {
        Map<Character, Integer> map = new HashMap<Character, Integer>();
        if(s != null) { //getCharFreq(null) should return empty map.
            for (char c : s.toCharArray()) {
                Integer count = map.get(c);
                map.put(c, count == null ? 1 : count + 1);
            }
        }
        return map;
    } // END Character Frequency


    /**
     * A null active network, or one that is not connected, counts as offline, and then no request
     * is queued.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) VolleyApplication.getMyContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    } //isNetworkAvailable()


    /**
     * Posts the localized connection-unavailable string as a VolleyReturnEvent, the same event
     * used for non-JSON replies.
     */
    private void apiNetworkUnAvailableMsg(String _purpose){
        String mReturn = VolleyApplication.getMyContext().getString(R.string.str_internet_connection_unavailable);
        EventBus.getDefault().post(new VolleyReturnEvent(mReturn));
    } //apiNetworkUnAvailableMsg(String _purpose)



    /**
     * Inserts one row into the logs content URI. The screen_source column always holds the simple
     * name of ApiStartVicinityResponse, whichever request produced the row. It is called both when
     * the body is built and when a reply is handled.
     */
    private void insertLogs(String _source, String _message){
        ContentResolver cr = VolleyApplication.getMyContext().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("screen_source", ApiStartVicinityResponse.class.getSimpleName());
        values.put("source", _source);
        values.put("message", _message);
        cr.insert(HONKDBProvider.CONTENT_URI_LOGS, values);
    }


}
