/*
 * Sends the confirm-partner POST and reports the outcome on the event bus. When there is no
 * connection, a VolleyReturnEvent with the no-connection string is posted and nothing is sent.
 * Otherwise the progress bar is shown and the request is queued. Its body takes the session id and
 * handshake trip serial from preferences, and the position and type from a sticky
 * ConfirmPartnerPostData that it removes from the bus. That sticky object must be on the bus
 * before Volley builds the body, because getParams reads its fields directly. Success and error
 * both go to setResponseSuccess, which hides the progress bar and posts either a done event or the
 * raw text.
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
import com.dorterel.otto.models.ConfirmPartnerPostData;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.eventbus.ApiConfirmPartnerResponseDone;
import com.dorterel.otto.util.eventbus.VolleyReturnEvent;
import com.dorterel.otto.util.eventbus.WaitingForProgressBarEvent;
import com.dorterel.otto.volley.MyVolley;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import static com.dorterel.otto.zmainapp.VolleyApplication.getMyContext;

public class ApiConfirmPartnerResponse {

    private static final String TAG = ApiConfirmPartnerResponse.class.getSimpleName();

    public static final String VISIBLE = "visible";
    public final static String SESSIONID = "sessionid";
    public final static String TRIPSERIAL = "tripserial";
    public final static String LAT = "lat";
    public final static String LON = "lon";
    public final static String TYPE = "type";
    public final static String DRIVER = "driver";
    public final static String RIDER = "rider";
    String myStringResult = "";
    String[] resultant = {""};
    private static final String PREF_BUG_ISSUE = "PREF_BUG_ISSUE";
    /**
     * Read once, when the object is built; it decides whether request params and replies are
     * logged to Crashlytics.
     */
    private boolean pref_bug_issue = PrefUtils.getPrefBugIssue(getMyContext());


    public void apiConfirmPartnerResponse() {


        if (!isNetworkAvailable()) {
            apiNetworkUnAvailableMsg("Confirm Partner");
        } else {

            // The bar is shown before the request is queued. setResponseSuccess hides it for a
            // reply and for an error alike, so each request shows and hides it once.
            EventBus.getDefault().post(new WaitingForProgressBarEvent(VISIBLE));

            RequestQueue queue = MyVolley.getRequestQueue();

            StringRequest myReq = new StringRequest(Request.Method.POST,
                    getMyContext().getString(R.string.http_confirmpartner),
                    createMyReqSuccessListener(),
                    createMyReqErrorListener()) {
                @Override
                public Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    // Removing the sticky event means each posted ConfirmPartnerPostData is
                    // consumed by one request body and is not delivered to later subscribers.
                    final ConfirmPartnerPostData startvicinityPostData =
                            EventBus.getDefault().removeStickyEvent(ConfirmPartnerPostData.class);

                    params.put(SESSIONID, PrefUtils.getprefSessionID(getMyContext()));
                    // A single space is sent when no handshake trip serial is stored.
                    params.put(TRIPSERIAL, PrefUtils.getPrefHandshakeTSerial(getMyContext()) != null ? PrefUtils.getPrefHandshakeTSerial(getMyContext()) : " ");
                    params.put(LAT, startvicinityPostData.getLat().toString() != null ? startvicinityPostData.getLat().toString() : " ");
                    params.put(LON, startvicinityPostData.getLon().toString() != null ? startvicinityPostData.getLon().toString() : " ");
                    // The type sent is the opposite of the stored one: stored "rider" sends
                    // "driver", and any other value, "driver" included, sends "rider".
                    if (startvicinityPostData.getType().equals(RIDER)) {
                        params.put(TYPE, DRIVER);
                    } else {
                        params.put(TYPE, RIDER);
                    }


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
                setResponseSuccess(error.toString());
            }
        };
    }

    private void setResponseSuccess(String result) {

        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, "JSON result ..." + result);
        }

        // The bar is hidden before the reply is judged, so it also disappears when the reply is an
        // error message.
        EventBus.getDefault().post(new WaitingForProgressBarEvent("invisible"));
        Map<Character, Integer> counts = getCharFreq(result);
        Integer iQuotes = counts.get('\"');
        Integer iColon = counts.get(':');
        String s = result.replace("\t", "").replace("age\",", "age\"").replace("}{", "},{");

        // A reply without enough quotes and a colon is not JSON but an error message, which is
        // passed on as is. Any JSON reply is posted as "done"; its text is not passed on.
        if ((iQuotes != null) && (iColon != null) && (iQuotes > 3) && (iColon > 0)) {
            EventBus.getDefault().post(new ApiConfirmPartnerResponseDone("done"));
        } else {
            EventBus.getDefault().post(new VolleyReturnEvent(result));
        }


    }


    /**
     * Returns a map of each character to its count, for example "a:b" gives a=1, :=1, b=1; for
     * null it returns an empty map, so callers get null back for any character.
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
        // getActiveNetworkInfo returns null when no network is active; that and a network that is
        // not yet connected both count as unavailable.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * _purpose does not appear in the message; only the localized no-connection string is posted.
     */
    private void apiNetworkUnAvailableMsg(String _purpose) {
        String mReturn = getMyContext().getString(R.string.str_internet_connection_unavailable);

        EventBus.getDefault().post(new VolleyReturnEvent(mReturn));
    }

}
