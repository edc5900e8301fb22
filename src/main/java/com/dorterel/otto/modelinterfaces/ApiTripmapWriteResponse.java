/*
 * Saves a new trip by POSTing its details to the tripmap endpoint and reports the server's answer
 * through EventBus. apiTripmapWriteResponse builds the request body from a sticky TripmapPostData
 * event, padding the departure month and turning the GMT offset into hours with a decimal
 * fraction. Both Volley listeners pass their text to setResponseSuccess. When the reply looks like
 * JSON it is parsed into a Tripmapserial, whose serial is stored in preferences before
 * ApiTripmapWriteResponseDone is posted. Other replies, and ones Gson rejects, are posted as a
 * VolleyReturnEvent.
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
import com.dorterel.otto.models.TripmapPostData;
import com.dorterel.otto.models.Tripmapserial;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.eventbus.ApiTripmapWriteResponseDone;
import com.dorterel.otto.util.eventbus.VolleyReturnEvent;
import com.dorterel.otto.volley.MyVolley;
import com.dorterel.otto.zmainapp.VolleyApplication;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ApiTripmapWriteResponse {
    private static final String PREF_BUG_ISSUE = "PREF_BUG_ISSUE";

    public static final String SESSIONID = "sessionid";
    public static final String LAT = "lat";
    public static final String LON = "lon";
    public static final String TYPE = "type";
    public static final String DEST = "dest";
    public static final String GROUPNAME = "groupname";
    public static final String LEVEL = "level";

    public static final String DEPARTUREDATE = "departuredate";
    public static final String DEPARTUREHOUR = "departurehour";
    public static final String DEPARTUREMINUTE = "departureminute";
    public static final String GMTOFFSET = "gmtoffset";
    public static final String GROUPCODE = "groupcode";
    public static final String PICKUPADDRESS_1 = "pickupaddress1";
    public static final String PICKUPADDRESS_2 = "pickupaddress2";
    public static final String PICKUPCITY = "pickupcity";
    public static final String PICKUPSTATE = "pickupstate";
    public static final String FEE = "fee";
    public static final String COMMENT = "comment";

    private static final String TAG = ApiTripmapWriteResponse.class.getSimpleName();

    /**
     * Read once when the instance is built, so a later change to the preference does not affect
     * logging for this instance.
     */
    private boolean pref_bug_issue = PrefUtils.getPrefBugIssue(VolleyApplication.getMyContext());

    String mylevel = "";

    Tripmapserial tripmapserial;

    /**
     * With no connection this posts the unavailable message and sends nothing; otherwise the
     * result arrives later through EventBus, never as a return value.
     */
    public void apiTripmapWriteResponse(final String sessionid) {
        if (!isNetworkAvailable()) {
            String _purpose = "saving your Trip";
            apiNetworkUnAvailableMsg(_purpose);
        } else {
            RequestQueue queue = MyVolley.getRequestQueue();
            StringRequest myReq = new StringRequest(Request.Method.POST,
                    VolleyApplication.getMyContext().getString(R.string.http_tripmap),
                    createMyReqSuccessListener(),
                    createMyReqErrorListener()) {
                @Override
                public Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();

                    // The sticky TripmapPostData is consumed here, so the caller must post it as
                    // sticky before the queue builds the request body; a second request finds it
                    // gone unless it is posted again.
                    final TripmapPostData tripmapPostData = EventBus.getDefault().removeStickyEvent(TripmapPostData.class);
                    params.put(SESSIONID, sessionid);

                    params.put(LAT, tripmapPostData.getLat().toString());
                    params.put(LON, tripmapPostData.getLon().toString());
                    params.put(TYPE, tripmapPostData.getType().toString());
                    params.put(DEST, tripmapPostData.getDest().toString());
                    params.put(GROUPNAME, tripmapPostData.getGroupname().toString());
                    params.put(LEVEL, tripmapPostData.getLevel().toString());
                    // Level "2" also sends recurring=1; for any other level the recurring key is
                    // left out of the body.
                    if (tripmapPostData.getLevel().toString().equals("2")) {
                        params.put("recurring", "1");
                    }

                    // GROUPCODE carries the same value as GROUPNAME.
                    params.put(GROUPCODE, tripmapPostData.getGroupname().toString());
                    // single-digit months are padded to two digits
                    String tempDepartureDate = tripmapPostData.getDeparturedate().toString();
                    // Example: "2016-3-7" becomes "2016-03-7". The day has no trailing dash and is
                    // left as it is, and two-digit months such as "-12-" do not match any pattern.
                    tempDepartureDate = tempDepartureDate.replace("-1-", "-01-");
                    tempDepartureDate = tempDepartureDate.replace("-2-", "-02-");
                    tempDepartureDate = tempDepartureDate.replace("-3-", "-03-");
                    tempDepartureDate = tempDepartureDate.replace("-4-", "-04-");
                    tempDepartureDate = tempDepartureDate.replace("-5-", "-05-");
                    tempDepartureDate = tempDepartureDate.replace("-6-", "-06-");
                    tempDepartureDate = tempDepartureDate.replace("-7-", "-07-");
                    tempDepartureDate = tempDepartureDate.replace("-8-", "-08-");
                    tempDepartureDate = tempDepartureDate.replace("-9-", "-09-");
                    params.put(DEPARTUREDATE, tempDepartureDate);
                    params.put(DEPARTUREHOUR, tripmapPostData.getDeparturehour().toString());
                    params.put(DEPARTUREMINUTE, tripmapPostData.getDepartureminute().toString());

                    String gmtTemp = tripmapPostData.getGmtoffset().toString();
                    // The last two chars are the minutes, taken before gmtTemp is changed below;
                    // Integer.parseInt throws if they are not digits.
                    String gmtMinutes = gmtTemp.substring(gmtTemp.length() - 2);

                    // Worked values: "-0500" gives "-500", then "-5", then "-5.00". "+0530" gives
                    // "+05.50", so the minutes are sent as a fraction of an hour. The input must
                    // have at least two chars, or substring throws.
                    gmtTemp = gmtTemp.replace("-0", "-");
                    gmtTemp = gmtTemp.substring(0, gmtTemp.length() - 2);
                    gmtTemp = gmtTemp + "." + String.format(Locale.US, "%02d", Integer.parseInt(gmtMinutes) * 100 / 60);

                    params.put(GMTOFFSET, gmtTemp);

                    params.put(PICKUPADDRESS_1, tripmapPostData.getPickupaddress1().toString());
                    params.put(PICKUPADDRESS_2, tripmapPostData.getPickupaddress2().toString());
                    params.put(PICKUPCITY, tripmapPostData.getPickupcity().toString());
                    params.put(PICKUPSTATE, tripmapPostData.getPickupstate().toString());
                    params.put(FEE, tripmapPostData.getFee().toString());
                    params.put(COMMENT, tripmapPostData.getComment().toString());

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
                // Error text goes through the same path as a reply; unless it has more than three
                // quotes and a colon, it is posted as a VolleyReturnEvent.
                setResponseSuccess(error.toString());
            }
        };
    }

    private void setResponseSuccess(String result) {

        if (pref_bug_issue)
            Crashlytics.log(Log.ERROR, TAG, "JSON result ..." + result);
        // Counting quotes and colons is a cheap check that the reply looks like JSON; a char that
        // never occurs gives null, hence the null checks below.
        Map<Character, Integer> myfreq = ApiTripmapWriteResponse.getCharFreq(result);
        Integer iQuotes = myfreq.get('"');
        Integer iColon = myfreq.get(':');

        String s = result;
        s = s.replace("\t", "");
        // Only tabs are removed and back-to-back objects are joined with a comma; unlike the query
        // reply, this reply is parsed as a single object.
        s = s.replace("}{", "},{");


        if ((iQuotes != null) && (iColon != null) && (iQuotes > 3 && iColon > 0)) {


            // use Gson to deserialize the JSON into POJO
            GsonBuilder gsonBuilder = new GsonBuilder();
            // Only fields marked with @Expose in Tripmapserial are filled from the JSON.
            gsonBuilder.excludeFieldsWithoutExposeAnnotation();
            gsonBuilder.serializeNulls();

            Gson gson = gsonBuilder.create();
            try {
                tripmapserial = gson.fromJson(s.toString(), Tripmapserial.class);
            } catch (JsonSyntaxException e) {
                EventBus.getDefault().post(new VolleyReturnEvent(s.toString()));
                return;
            }
            // The serial is saved before the done event is posted, so subscribers can read it from
            // preferences as soon as they receive the event.
            PrefUtils.setPrefTripmapserial(VolleyApplication.getMyContext(), tripmapserial.getTripmapserial());
            EventBus.getDefault().post(new ApiTripmapWriteResponseDone(String.valueOf(tripmapserial) != null ? String.valueOf(tripmapserial) : "No tripmapserial"));

        } else { //this appears to be a SERVER ERROR -- so return a VolleyReturnEvent
            final VolleyReturnEvent mVolleyReturnEvent = new VolleyReturnEvent(s.toString());
            EventBus.getDefault().post(mVolleyReturnEvent);
            if (pref_bug_issue)
                Crashlytics.log(Log.ERROR, TAG, "JSON result Volley Return ..." + s);
        }
    }

    /**
     * Counts how often each char occurs in s; null or empty input gives an empty map.
     */
    public static Map<Character, Integer> getCharFreq(String s) {
        Map<Character, Integer> freqMap = new HashMap<Character, Integer>();
        if (s != null) {
            for (char c : s.toCharArray()) {
                Integer freq = freqMap.get(c);
                freqMap.put(c, freq == null ? 1 : freq + 1);
            }
        }
        return freqMap;
    }

    /**
     * True only when an active network exists and reports itself connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager conMgr = (ConnectivityManager) VolleyApplication.getMyContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Posts the localized no-connection string as a VolleyReturnEvent, the same event type used
     * for server errors, so subscribers handle both the same way.
     */
    private void apiNetworkUnAvailableMsg(String _purpose) {

        String mReturn = VolleyApplication.getMyContext().getString(R.string.str_internet_connection_unavailable);
        final VolleyReturnEvent mVolleyReturnEvent = new VolleyReturnEvent(mReturn);
        EventBus.getDefault().post(mVolleyReturnEvent);
    }
}
