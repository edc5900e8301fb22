/*
 * Sends a POST with the stored session id and a given address to the check-address endpoint, then
 * broadcasts the parsed reply. Both Volley listeners feed setResponseSuccess. Text that is not
 * JSON-like, or that fails to parse, is passed on as a VolleyReturnEvent. A parsed reply is posted
 * sticky as a CheckAddressDatumModel, followed by ApiCheckAddressResponseDone("done"). Because the
 * model is sticky and stored before the done event goes out, a subscriber reacting to done, or one
 * that registers later, can still fetch the latest result.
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
import com.dorterel.otto.models.CheckAddressDatumModel;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.eventbus.ApiCheckAddressResponseDone;
import com.dorterel.otto.util.eventbus.VolleyReturnEvent;
import com.dorterel.otto.volley.MyVolley;
import com.dorterel.otto.zmainapp.VolleyApplication;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class ApiCheckAddressResponse {

    private static final String TAG = ApiCheckAddressResponse.class.getSimpleName();
    public static final String SESSIONID = "sessionid";
    public static final String TYPE = "type";
    public static final String LAT = "lat";
    public static final String LON = "lon";
    public static final String ADDRESS = "address";

    private String myStringResult = "";
    private String[] resultant = {""};

    private static final String PREF_BUG_ISSUE = "PREF_BUG_ISSUE";
    /**
     * Read once, when the instance is built. When true, params and replies are also logged to
     * Crashlytics.
     */
    private boolean pref_bug_issue = PrefUtils.getPrefBugIssue(VolleyApplication.getMyContext());

    /**
     * Holds the last model parsed by this instance. It is set only in setResponseSuccess, just
     * before being posted sticky.
     */
    private CheckAddressDatumModel checkaddressdatummodel;

    public ApiCheckAddressResponse(){}

    /**
     * Returns at once; the outcome arrives only as EventBus events. addressToCheck is final so the
     * anonymous request can read it later when Volley builds the body.
     */
    public void apiCheckAddressResponse(final String addressToCheck){

        if (!isNetworkAvailable()) {
            apiNetworkUnAvailableMsg("Check Address");
        }
        else{
            RequestQueue queue = MyVolley.getRequestQueue();
            StringRequest myReq = new StringRequest(Request.Method.POST,
                    VolleyApplication.getMyContext().getString(R.string.http_checkaddress),
                    createMyReqSuccessListener(),
                    createMyReqErrorListener()){

                @Override
                public Map<String, String> getParams() throws AuthFailureError {
                    // Volley calls this when it builds the request body, so the session id is read
                    // from preferences at send time.
                    Map<String, String>  params = new HashMap<String, String>();
                    params.put(SESSIONID, PrefUtils.getprefSessionID(VolleyApplication.getMyContext()));
                    params.put(ApiCheckAddressResponse.ADDRESS, addressToCheck);

                    // keep the session id out of the logs
                    Map<String, String> logParams = new HashMap<String, String>(params);
                    logParams.remove(SESSIONID);
                    // Logs to logcat at error level on every request, whatever the Crashlytics
                    // preference says, but only after the session id has been removed.
                    Log.e("ApiCheckAddressRes", "checkaddress.php - params: " + logParams);

                    if (pref_bug_issue) Crashlytics.log(Log.ERROR, TAG, "Api params: " + logParams);
                    return params;
                }
            };

            queue.add(myReq);
        }

    }    //apiCheckAddressResponse(final String addressToCheck)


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
                // The error's toString text is treated like a reply body and normally ends up as a
                // VolleyReturnEvent.
                setResponseSuccess(error.toString());
            }
        };
    } // END Response.ErrorListener


    private void setResponseSuccess(String result) {
        if (pref_bug_issue) Crashlytics.log(Log.ERROR, TAG, "JSON result ..." + result);
        // The full reply is written to logcat every time, including any error text.
        Log.e(getClass().getSimpleName(), "check address api result: " + result);

        Map<Character, Integer> map = getCharFreq(result);
        Integer iQuotes = map.get('"');
        Integer iColon = map.get(':');
        // Strips tabs and puts a comma between back-to-back objects. Unlike the get-car call, no
        // key is renamed.
        String finalResult = result.replace("\t","").replace("}{","},{");

        // Needs at least four double quotes and one colon, enough for one quoted key and one
        // quoted value. For example, {"ok":"1"} has four quotes and passes, while {"ok":1} has two
        // and is passed on as a message.
        if(iQuotes == null || iColon == null || iQuotes < 4 || iColon < 1) {
            EventBus.getDefault().post(new VolleyReturnEvent(finalResult.toString()));
            if (pref_bug_issue) Crashlytics.log(Log.ERROR, TAG, "JSON result Volley Return ..." + finalResult);
        }
        else{
            GsonBuilder gsonb = new GsonBuilder();
            gsonb.excludeFieldsWithoutExposeAnnotation();
            gsonb.serializeNulls();
            Gson gson = gsonb.create();
            try {
                checkaddressdatummodel = gson.fromJson(finalResult.toString(), CheckAddressDatumModel.class);
            } catch (JsonParseException e) {
                EventBus.getDefault().post(new VolleyReturnEvent(finalResult.toString()));
                if (pref_bug_issue) Crashlytics.log(Log.ERROR, TAG, "JSON result not parsed ..." + finalResult);
                return;
            }
            // The sticky post goes first, so the model is already stored when handlers of the done
            // event run.
            EventBus.getDefault().postSticky(checkaddressdatummodel);
            EventBus.getDefault().post(new ApiCheckAddressResponseDone("done"));
        }
    } // END setResponseSuccess

    /**
     * Walks the whole string once and keeps one boxed count per distinct character.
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
     * Offline means either no active network or one that is not connected. In that case no request
     * is queued.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) VolleyApplication.getMyContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    } //isNetworkAvailable()


    /**
     * Uses the same VolleyReturnEvent type as unparsed replies, so subscribers show both kinds of
     * message the same way.
     */
    private void apiNetworkUnAvailableMsg(String _purpose){
        String mReturn = VolleyApplication.getMyContext().getString(R.string.str_internet_connection_unavailable);
        EventBus.getDefault().post(new VolleyReturnEvent(mReturn));
    } //apiNetworkUnAvailableMsg(String _purpose)
}
