/*
 * Sends the rider fee check as a POST through the shared Volley queue and turns the reply into
 * event-bus posts. When there is no connection, apiCheckForRiderFeeResponse posts a
 * VolleyReturnEvent with the no-connection string and sends nothing. The success and error
 * listeners both feed setResponseSuccess, which uses getCharFreq to judge whether the text looks
 * like JSON. JSON text with an active flag of "1" is parsed into a CheckForRiderDatumModel: its
 * trip serial is saved to preferences, a done event carrying the rider serial is posted, and then
 * the model is posted sticky. Any other text goes out as a VolleyReturnEvent.
 */
package com.dorterel.otto.modelinterfaces;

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
import com.dorterel.otto.models.CheckForDriverDatumModel;
import com.dorterel.otto.models.CheckForRiderDatumModel;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.eventbus.ApiCheckForRiderFEEResponseDone;
import com.dorterel.otto.util.eventbus.VolleyReturnEvent;
import com.dorterel.otto.volley.MyVolley;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import static com.dorterel.otto.zmainapp.VolleyApplication.getMyContext;

public class ApiCheckForRiderFeeResponse {

    private static final String TAG = ApiCheckForRiderFeeResponse.class.getSimpleName();

    public static final String SESSIONID = "sessionid";
    public static final String PARTNERSERIAL = "partnerserial";
    public static final String CONFIRM = "confirm";
    String myStringResult = "";
    String[] resultant = {""};
    String requestURL = "";
    Boolean rider2 = false;
    CheckForRiderDatumModel checkforriderdatummodel;
    CheckForDriverDatumModel checkfordriverdatummodel;
    private static final String PREF_BUG_ISSUE = "PREF_BUG_ISSUE";
    /**
     * Read once, when the object is built, so a later change to the preference is not seen by this
     * instance; it gates every Crashlytics log line in this class.
     */
    private boolean pref_bug_issue = PrefUtils.getPrefBugIssue(getMyContext());


    /**
     * The partnerserial value sent is read from preferences when the body is built, not taken from
     * the _partnerserial argument.
     */
    public void apiCheckForRiderFeeResponse(final String _sessionid, final String _partnerserial, final String _confirm) {


        if (!isNetworkAvailable()) {
            apiNetworkUnAvailableMsg("Check For Rider/Driver");
        } else {

            RequestQueue queue = MyVolley.getRequestQueue();

            requestURL = getMyContext().getString(R.string.http_checkforriderfee);
            StringRequest myReq = new StringRequest(Request.Method.POST,
                    requestURL,
                    createMyReqSuccessListener(),
                    createMyReqErrorListener()) {
                @Override
                public Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();

                    params.put(SESSIONID, _sessionid);
                    params.put(PARTNERSERIAL, PrefUtils.getPrefWaiting4PartnerSerial(getMyContext()));
                    params.put(CONFIRM, _confirm);

                    if (pref_bug_issue) {
                        Crashlytics.log(Log.ERROR, TAG, "Api params: " + params);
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
                // Error text takes the same path as a reply, so unless it holds more than three
                // quotes and at least one colon it is posted as a VolleyReturnEvent.
                setResponseSuccess(error.toString());
            }
        };
    }


    private void setResponseSuccess(String result) {

        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, "JSON result ..." + result);
        }

        // Counting quotes and colons is the JSON test: {"a":"b"} has 4 quotes and 1 colon and
        // passes, while a bare "Timeout" has neither, so both get calls return null and the text
        // is treated as a message.
        Map<Character, Integer> counts = getCharFreq(result);
        Integer iQuotes = counts.get('\"');
        Integer iColon = counts.get(':');
        // Strips tabs, drops the comma that follows any text ending in age", and turns }{ into },{
        // so that back-to-back objects are separated by a comma; this cleaned text, not the raw
        // reply, is what is parsed or posted.
        String s = result.replace("\t", "").replace("age\",", "age\"").replace("}{", "},{");
        if ((iQuotes != null && iColon != null) && iQuotes > 3 && iColon > 0) {
            GsonBuilder gsonb = new GsonBuilder();
            // Only fields marked with @Expose in the model are filled from the JSON.
            gsonb.excludeFieldsWithoutExposeAnnotation();
            gsonb.serializeNulls();
            Gson gson = gsonb.create();
            RiderPollOrReturn(s, gson);

        } else {
            EventBus.getDefault().post(new VolleyReturnEvent(s.toString()));
            if (pref_bug_issue) {
                Crashlytics.log(Log.ERROR, TAG, "JSON result Volley Return ..." + s);
            }

        }

    }

    private void RiderPollOrReturn(String result, Gson gson) {
        // The match is literal, with exactly one space after the colon, so "active":"1" written
        // without the space does not match. In that case nothing at all is posted for the reply.
        if (result.toString().contains("\"active\": \"1\"")) {
            try {
                checkforriderdatummodel = gson.fromJson(result.toString(), CheckForRiderDatumModel.class);
            } catch (JsonParseException e) {
                // On a parse failure the text is posted as a message and the method returns before
                // the trip serial is saved or any done event is sent.
                EventBus.getDefault().post(new VolleyReturnEvent(result.toString()));
                return;
            }

            // The trip serial is stored before the events are posted, so subscribers that react to
            // them can already read it from preferences.
            PrefUtils.setPrefTripSerial(getMyContext(), checkforriderdatummodel.getTripserial());

            EventBus.getDefault().post(new ApiCheckForRiderFEEResponseDone(checkforriderdatummodel.getRiderserial()));

            // Posted sticky so that subscribers registering later still receive the latest model.
            EventBus.getDefault().postSticky(checkforriderdatummodel);
        }

    }


    /**
     * Maps each character to the number of times it occurs; for example "a:b" gives a=1, :=1, b=1.
     * A null string gives an empty map, so any lookup returns null.
     */
    public static Map<Character, Integer> getCharFreq(String s) {
        Map<Character, Integer> charFreq = new HashMap<>();
        if (s != null) {
            for (char c : s.toCharArray()) {
                Character myChar = c;
                Integer count = charFreq.get(myChar);
                charFreq.put(myChar, count == null ? 1 : count + 1);
            }
        }

        return charFreq;
    }


    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getMyContext().getSystemService(getMyContext().CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network, which counts as
        // unavailable.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private void apiNetworkUnAvailableMsg(String _purpose) {
        String mReturn = getMyContext().getString(R.string.str_internet_connection_unavailable);

        EventBus.getDefault().post(new VolleyReturnEvent(mReturn));
    }


}
