/*
 * Fetches trips for the map from the tripmap endpoint and stores them in the trips content
 * provider. apiTripmapResponse queues a Volley POST whose body is built from a sticky
 * TripmapPostData event. Both the success and the error listener feed setResponseSuccess, which
 * rewrites the reply into a {"posts":[...]} object and parses it with Gson. addPOJOtoDB then
 * upserts each parsed post as a row, starts an owner lookup for that trip and finally posts
 * ApiTripmapQueryResponseDone. Replies that do not look like JSON, or that fail to parse, are
 * posted as a VolleyReturnEvent carrying the rewritten text. The level sent in the request is kept
 * in mylevel and written into every stored row.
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
import com.dorterel.otto.models.Post;
import com.dorterel.otto.models.TripmapPostData;
import com.dorterel.otto.models.TripmapReadDatumModel;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.eventbus.ApiTripmapQueryResponseDone;
import com.dorterel.otto.util.eventbus.VolleyReturnEvent;
import com.dorterel.otto.volley.MyVolley;
import com.dorterel.otto.zmainapp.VolleyApplication;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.joanzapata.mapper.Mapper;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ApiTripmapQueryResponse {
    private static final String PREF_BUG_ISSUE = "PREF_BUG_ISSUE";

    public static final String SESSIONID = "sessionid";
    public static final String LAT = "lat";
    public static final String LON = "lon";
    public static final String GROUPNAME = "groupname";
    public static final String LEVEL = "level";
    public static final String APP = "app";
    public static final String DONE = "done";

    private static final String TAG = ApiTripmapQueryResponse.class.getSimpleName();

    /**
     * Read once when the instance is built, so changing the preference later does not change
     * logging for an instance already in use.
     */
    private boolean pref_bug_issue = PrefUtils.getPrefBugIssue(VolleyApplication.getMyContext());

    /**
     * Set inside getParams when the request body is built and read by addPOJOtoDB after the reply
     * arrives, so it holds the level of the latest request made by this instance.
     */
    String mylevel = "";
    String mResult = "";

    /**
     * Holds the result of the last successful parse; addPOJOtoDB reads it, so it must be set
     * before that call.
     */
    TripmapReadDatumModel tripmapreadDatumModel;

    /**
     * With no connection this posts the unavailable message and queues nothing; otherwise the
     * request runs asynchronously and the outcome reaches callers only through EventBus events.
     */
    public void apiTripmapResponse(final String sessionid) {
        if (!isNetworkAvailable()) {
            String _purpose = "retrieving Trips";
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

                    // The sticky TripmapPostData is taken and cleared here, so a caller must post
                    // it as sticky before the queue builds this body; a later request finds it
                    // gone unless it is posted again.
                    final TripmapPostData tripmapPostData = EventBus.getDefault().removeStickyEvent(TripmapPostData.class);
                    params.put(SESSIONID, sessionid);
                    params.put(LAT, tripmapPostData.getLat().toString());
                    params.put(LON, tripmapPostData.getLon().toString());
                    // These puts replace the LAT and LON set just above, so the server receives
                    // the last-known position stored in preferences, not the one in the posted
                    // data.
                    params.put(LAT, PrefUtils.getPrefLastLat(VolleyApplication.getMyContext()));
                    params.put(LON, PrefUtils.getPrefLastLon(VolleyApplication.getMyContext()));
                    params.put(GROUPNAME, "");
                    params.put(LEVEL, tripmapPostData.getLevel().toString());
                    mylevel = tripmapPostData.getLevel().toString();

                    if (pref_bug_issue) {
                        // the session id is kept out of the log
                        Map<String, String> loggedParams = new HashMap<String, String>(params);
                        loggedParams.remove(SESSIONID);
                        Crashlytics.log(Log.ERROR, TAG, "Api params: " + loggedParams);
                    }
                    return params;
                }
            };
            // Access the RequestQueue through your singleton class.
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
                // Error text goes through the same path as a normal reply; it reaches Gson only if
                // it holds more than three quotes and a colon, otherwise it is posted as a
                // VolleyReturnEvent.
                setResponseSuccess(error.toString());
            }
        };
    }

    private void setResponseSuccess(String result) {

        if (pref_bug_issue)
            Crashlytics.log(Log.ERROR, TAG, "JSON result ..." + result);

        // Counting quotes and colons is a cheap check that the reply looks like JSON before any
        // parsing is tried.
        Map<Character, Integer> myfreq = com.dorterel.otto.modelinterfaces.ApiTripmapQueryResponse.getCharFreq(result);
        Integer iQuotes = myfreq.get('"');
        Integer iColon = myfreq.get(':');

        // Flattens the nested point object into each post and wraps the array in an object, e.g.
        // [{"a":"1","point": {"b":"2"}}] becomes {\n"posts":[{"a":"1","point": {"b":"2"}}], then
        // {\n"posts":[{"a":"1","b":"2"}}], then "}]" drops the extra brace and the appended "\n}"
        // closes the outer object. Between posts "}},{" loses one brace through the "},{"
        // replacement.
        String s = result.replace("[", "{\n" + "\"posts\":[");
        s = s.replace("\"point\": {", "");
        s = s.replace("\t", "");
        s = s.replace("},    {",",{");
        s = s.replace("},{",",{");
        s = s.replace("    ,{\n",",{");
        s = s.replace("}]","]");
        s = s + "\n}";
        // Joins objects that arrive back to back with no comma between them.
        s = s.replace("}{","},{");
        mResult = s;

        // Needs more than three double quotes and at least one colon; a char that never occurs has
        // no key, so get returns null. For example {"a":1} has only two quotes and goes to the
        // else branch.
        if ((iQuotes != null) && (iColon != null) && (iQuotes > 3 && iColon > 0)) {
            // parse the entire JSON array as a array of objects
            // Gson uses the JSON tags to map to object variables

            // use Gson to deserialize the JSON into POJO
            GsonBuilder gsonBuilder = new GsonBuilder();
            // Only fields marked with @Expose in the model are filled from the JSON.
            gsonBuilder.excludeFieldsWithoutExposeAnnotation();
            gsonBuilder.serializeNulls();
            Gson gson = gsonBuilder.create();
            try {
                tripmapreadDatumModel = gson.fromJson(s.toString(), TripmapReadDatumModel.class);
            } catch (JsonParseException e) {
                // A parse failure ends here, so nothing is written to the database and no done
                // event is posted.
                EventBus.getDefault().post(new VolleyReturnEvent(s.toString()));
                if (pref_bug_issue)
                    Crashlytics.log(Log.ERROR, TAG, "JSON result Volley Return ..." + s);
                return;
            }
            addPOJOtoDB();

        } else { //this appears to be a SERVER ERROR -- so return a VolleyReturnEvent
            final VolleyReturnEvent mVolleyReturnEvent = new VolleyReturnEvent(s.toString());
            EventBus.getDefault().post(mVolleyReturnEvent);
            if (pref_bug_issue)
                Crashlytics.log(Log.ERROR, TAG, "JSON result Volley Return ..." + s);
        }
    }

    /**
     * Counts how often each char occurs in s; null or empty input gives an empty map, so a lookup
     * of any char returns null, which is why callers check for null.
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
     * Writes each parsed post into the trips table as one row keyed by tripmapserial, mixing
     * server fields with fixed placeholder values and the user serial and session id from
     * preferences.
     */
    private void addPOJOtoDB() {
        final ContentResolver cr2 = VolleyApplication.getMyContext().getContentResolver();
        // One ContentValues is reused for every post; every key is put again on each pass, so no
        // value carries over from the previous post.
        final ContentValues values = new ContentValues();

        final Mapper mapper = new Mapper();

        final TripmapReadDatumModel mapTripMapReadData = mapper.map(tripmapreadDatumModel, TripmapReadDatumModel.class);

        final Iterator<Post> it = mapTripMapReadData.getPosts().iterator();
        for (int i = 0; i < mapTripMapReadData.getPosts().size() - 1; i++) {
            values.put("userserial", PrefUtils.getprefUserSerial(VolleyApplication.getMyContext()));
            values.put("ids", 1464);
            values.put("serial", PrefUtils.getprefUserSerial(VolleyApplication.getMyContext()));
            values.put("sessionid", PrefUtils.getprefSessionID(VolleyApplication.getMyContext()));

            values.put("tripmapserial", mapTripMapReadData.getPosts().get(i).getSerial());
            values.put("partnerserial", " ");

            values.put("trip_status", "b");

            values.put("message", " ");
            values.put("point",0.0);

            values.put("type", mapTripMapReadData.getPosts().get(i).getType());
            values.put("level", (mylevel != null) ? mylevel : " ");   //NOTE mylevel is set in this class
            values.put("groupcode", " ");

            values.put("ddatetime", 0.0f);
            values.put("dcity", mapTripMapReadData.getPosts().get(i).getDcity());
            values.put("dest", mapTripMapReadData.getPosts().get(i).getDest());

            // A null destination becomes "0" here; the checks further down also turn an empty
            // string into "0".
            values.put("dlat", (mapTripMapReadData.getPosts().get(i).getDlat() != null) ? mapTripMapReadData.getPosts().get(i).getDlat() : "0");
            values.put("dlon", (mapTripMapReadData.getPosts().get(i).getDlon() != null) ? mapTripMapReadData.getPosts().get(i).getDlon() : "0");
            values.put("dstate", mapTripMapReadData.getPosts().get(i).getDstate());

            values.put("exp", mapTripMapReadData.getPosts().get(i).getExp());
            values.put("expdatetime", (mapTripMapReadData.getPosts().get(i).getExpdatetime() != null) ? mapTripMapReadData.getPosts().get(i).getExpdatetime() : " ");
            values.put("expdatetimeraw", (mapTripMapReadData.getPosts().get(i).getExpdatetimeraw() != null) ? mapTripMapReadData.getPosts().get(i).getExpdatetimeraw() : " ");
            values.put("expdisplay", mapTripMapReadData.getPosts().get(i).getExpdisplay());

            values.put("fee", mapTripMapReadData.getPosts().get(i).getFee());
            values.put("istoday", mapTripMapReadData.getPosts().get(i).getIstoday());
            values.put("ocity", mapTripMapReadData.getPosts().get(i).getOcity());

            values.put("olat", (mapTripMapReadData.getPosts().get(i).getOlat().length() == 0) ? "0" : mapTripMapReadData.getPosts().get(i).getOlat());
            values.put("olon", (mapTripMapReadData.getPosts().get(i).getOlon().length() == 0) ? "0" : mapTripMapReadData.getPosts().get(i).getOlon());

            values.put("ostate", mapTripMapReadData.getPosts().get(i).getOstate());
            values.put("source", APP);
            values.put("subtitle", mapTripMapReadData.getPosts().get(i).getSubtitle() != null ? mapTripMapReadData.getPosts().get(i).getSubtitle().trim() : "");
            values.put("subtitle1", " ");
            values.put("titleonmap", mapTripMapReadData.getPosts().get(i).getTitleonmap());
            values.put("departuredate", " ");
            values.put("departurehour", " ");
            values.put("departureminute", " ");
            final Calendar mCalendar = new GregorianCalendar();
            // Raw offset of the device's default time zone in milliseconds, without daylight
            // saving, e.g. -18000000 for UTC-5.
            values.put("gmtoffset", mCalendar.getTimeZone().getRawOffset());
            values.put("pickupaddress1", " ");
            values.put("pickupaddress2", " ");
            values.put("pickupcity", " ");
            values.put("pickupstate", " ");
            values.put("pickupcomments", " ");
            values.put("recurring", " ");

            values.put("cancelled_timestamp", 1.0f);
            values.put("deleted_timestamp", 1.0f);
            values.put("completed_timestamp", 1.0f);

            if ((mapTripMapReadData.getPosts().get(i).getDlat() != null && mapTripMapReadData.getPosts().get(i).getDlat().length() != 0) && (mapTripMapReadData.getPosts().get(i).getDlon() == null || mapTripMapReadData.getPosts().get(i).getDlon().length() == 0)) {
            }

            // empty destination coordinates are stored as "0"
            if (mapTripMapReadData.getPosts().get(i).getDlat() == null || mapTripMapReadData.getPosts().get(i).getDlat().length() == 0) values.put("dlat", "0");
            if (mapTripMapReadData.getPosts().get(i).getDlon() == null || mapTripMapReadData.getPosts().get(i).getDlon().length() == 0) values.put("dlon", "0");

            Integer updateTotal = 0;
            // Upsert by serial: rows whose tripmapserial matches are updated, and an insert
            // happens only when no row changed, so fetching the same trip again does not add a
            // duplicate row.
            updateTotal = cr2.update(HONKDBProvider.CONTENT_URI_TRIPS, values, "tripmapserial = ? ",
                    new String[]{String.valueOf(mapTripMapReadData.getPosts().get(i).getSerial())});
            if (updateTotal == 0) {
                cr2.insert(HONKDBProvider.CONTENT_URI_TRIPS, values);
            }

            // Each stored trip starts its own owner request, using the session id saved in
            // preferences.
            requestTripOwnerQueryResponse(mapTripMapReadData.getPosts().get(i).getSerial());
        }
        // Posted once after the loop ends, even when there were no posts to store.
        EventBus.getDefault().post(new ApiTripmapQueryResponseDone(DONE));
    }

    private void requestTripOwnerQueryResponse(String _tripmapserial) {
        ApiTripOwnerQueryResp_GetUsrFromTripmaps apitripownerQueryRespGetUsrFromTripmaps = new ApiTripOwnerQueryResp_GetUsrFromTripmaps();
        apitripownerQueryRespGetUsrFromTripmaps.apiTripOwnerResponse(PrefUtils.getprefSessionID(VolleyApplication.getMyContext()), _tripmapserial);
    }

    private void clearData() {
        final ContentResolver cr2 = VolleyApplication.getMyContext().getContentResolver();
        cr2.delete(HONKDBProvider.CONTENT_URI_TRIPS, "level = ? ", new String[]{String.valueOf(mylevel)});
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
