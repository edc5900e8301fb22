/*
 * Sends a POST with the stored session id and user serial to the get-car endpoint through the
 * shared Volley queue, then turns the reply into a car record. Both the success listener and the
 * error listener pass their text to setResponseSuccess. Text that fails the quote-and-colon check,
 * or that Gson cannot parse, is broadcast on EventBus as a VolleyReturnEvent. Parsed data is
 * written through the account-update content URI, and "done" or "notdone" is then posted as an
 * ApiCarQueryResponseDone_GetCar. The parsed model waits in a field between parsing and writing,
 * so setResponseSuccess must set it before addPOJOtoDB runs.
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
import com.dorterel.otto.models.CarReadDatumModel;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.eventbus.ApiCarQueryResponseDone_GetCar;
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

public class ApiCarQueryResponse_GetCar {
    private static final String TAG = ApiCarQueryResponse_GetCar.class.getSimpleName();
    /**
     * Set by setResponseSuccess after a successful Gson parse and read by addPOJOtoDB, so it
     * always holds the most recently parsed reply for this instance.
     */
    CarReadDatumModel carreaddataum;


    public static final String SESSIONID = "sessionid";
    public static final String USERSERIAL = "userserial";

    private static final String PREF_BUG_ISSUE = "PREF_BUG_ISSUE";

    /**
     * Read once, when the instance is built, so a later change to the preference does not affect
     * an existing instance. When true, request params and replies are logged to Crashlytics.
     */
    private boolean pref_bug_issue = PrefUtils.getPrefBugIssue(VolleyApplication.getMyContext());

    /**
     * Returns before any reply arrives, and results reach callers only as EventBus events. When
     * offline it posts the connection-unavailable message and queues nothing.
     */
    public void apiCarResponse(final String sessionid){

        if (!isNetworkAvailable()) {
            apiNetworkUnAvailableMsg("retrieving Car information");
        }
        else{
            RequestQueue queue = MyVolley.getRequestQueue();
            StringRequest myReq = new StringRequest(Request.Method.POST,
                    VolleyApplication.getMyContext().getString(R.string.http_getcar),
                    createMyReqSuccessListener(),
                    createMyReqErrorListener()){
                @Override
                public Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String>  params = new HashMap<String, String>();
                    params.put(SESSIONID, PrefUtils.getprefSessionID(VolleyApplication.getMyContext()));
                    params.put(USERSERIAL, PrefUtils.getprefUserSerial(VolleyApplication.getMyContext()));

                    // keep the session id out of the log
                    Map<String, String> logParams = new HashMap<String, String>(params);
                    logParams.remove(SESSIONID);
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
                // The error's toString text takes the same path as a normal body, so it becomes a
                // VolleyReturnEvent unless it happens to pass the quote and colon check.
                setResponseSuccess(error.toString());
            }
        };
    } // END Response.ErrorListener


    private void setResponseSuccess(String result) {
        if (pref_bug_issue) Crashlytics.log(Log.ERROR, TAG, "JSON result ..." + result);

        // Counts every character so the totals of double quotes and colons can serve as a cheap
        // test for JSON-like text. The counts come from the raw result, before the edits below.
        Map<Character, Integer> map = getCharFreq(result);
        Integer iQuotes = map.get('"');
        Integer iColon = map.get(':');
        // Renames the "serial" key to "carreaddatummodel", strips tabs, and puts a comma between
        // back-to-back objects; for example {"a":1}{"b":2} becomes {"a":1},{"b":2}.
        String finalResult = result.replace("\"serial\":","\"carreaddatummodel\":").replace("\t","").replace("}{","},{");

        // A null count means that character never appeared. With fewer than two double quotes or
        // no colon the text cannot hold a quoted key and a value, so a plain reply such as a
        // timeout message is passed on as-is.
        if(iQuotes == null || iColon == null || iQuotes < 2 || iColon < 1) {
            EventBus.getDefault().post(new VolleyReturnEvent(finalResult.toString()));
            if (pref_bug_issue) Crashlytics.log(Log.ERROR, TAG, "JSON result Volley Return ..." + finalResult);
        }
        else{
            GsonBuilder gsonb = new GsonBuilder();
            // Only fields marked with Gson's @Expose annotation are filled from the JSON; all
            // other fields of the model are skipped.
            gsonb.excludeFieldsWithoutExposeAnnotation();
            gsonb.serializeNulls();
            Gson gson = gsonb.create();
            try {
                carreaddataum = gson.fromJson(finalResult.toString(), CarReadDatumModel.class);
            } catch (JsonParseException e) {
                // Text that looks like JSON but does not parse is passed on as a message.
                EventBus.getDefault().post(new VolleyReturnEvent(finalResult.toString()));
                if (pref_bug_issue) Crashlytics.log(Log.ERROR, TAG, "JSON parse failed ..." + finalResult);
                return;
            }
            // Reached only after the parse succeeds, so carreaddataum belongs to this reply when
            // the database write reads it.
            addPOJOtoDB();
        }
    } // END setResponseSuccess


    /**
     * Returns one count per distinct character. Null or empty input gives an empty map, so map
     * lookups return null, which the caller treats as zero occurrences.
     */
    public static Map<Character, Integer> getCharFreq(String s) {
        Map<Character, Integer> map = new HashMap<Character, Integer>();
        if(s != null) {
            for (char c : s.toCharArray()) {
                Integer count = map.get(c);
                map.put(c, count == null ? 1 : count + 1);
            }
        }
        return map;
    } // END Character Frequency


    private void addPOJOtoDB(){
        ContentResolver cr = VolleyApplication.getMyContext().getContentResolver();
        ContentValues values = new ContentValues();
        int nRecAdded = 0;
        Mapper mapper = new Mapper();

        // The column values below are read from the object that Mapper returns, not directly from
        // the Gson result.
        CarReadDatumModel mymodel = mapper.map(carreaddataum, CarReadDatumModel.class);

        values.put("userserial", PrefUtils.getprefUserSerial(VolleyApplication.getMyContext()));
        // The same fixed integer is written to the ids column on every update.
        values.put("ids", Integer.valueOf(1464));
        values.put("licplate", mymodel.getPlate());
        values.put("licstate", mymodel.getState());
        values.put("car_description", mymodel.getDescr());
        values.put("car_image_url", mymodel.getPic());

        // The update runs only when plate, state and description are all non-null and non-empty;
        // the image URL may be null. If any of the three is missing, nRecAdded stays 0 and
        // "notdone" is posted.
        if (mymodel.getPlate() == null || mymodel.getState() == null || mymodel.getDescr() == null || mymodel.getPlate().length() == 0 || mymodel.getState().length() == 0 || mymodel.getDescr().length() == 0) {
        } else {
            // A null selection passes no where clause, so the provider decides which rows change.
            // The return value is the count of rows it updated.
            nRecAdded = cr.update(HONKDBProvider.CONTENT_URI_ACCOUNT_UPDATE, values, null, null);
        }
        // Zero covers two cases: the update was skipped, or the provider changed no rows. Both
        // report "notdone".
        if (nRecAdded == 0) {
            EventBus.getDefault().post(new ApiCarQueryResponseDone_GetCar("notdone"));
        } // Nothing updated
        else {
            EventBus.getDefault().post(new ApiCarQueryResponseDone_GetCar("done"));
        }
    } // END addPOJOtoDB()


    /**
     * Counts as online only when an active network exists and reports itself connected. A null
     * active network, as in airplane mode, counts as offline.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) VolleyApplication.getMyContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    } //isNetworkAvailable()


    /**
     * Posts the localized connection-unavailable string as a VolleyReturnEvent, the same event
     * used for non-JSON replies, so subscribers handle both kinds of message in one place.
     */
    private void apiNetworkUnAvailableMsg(String _purpose){
        String mReturn = VolleyApplication.getMyContext().getString(R.string.str_internet_connection_unavailable);
        EventBus.getDefault().post(new VolleyReturnEvent(mReturn));
    } //apiNetworkUnAvailableMsg(String _purpose)

} //END ApiCarQueryResponse_GetCar
