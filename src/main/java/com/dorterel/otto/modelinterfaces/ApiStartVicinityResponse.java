/*
 * Fetches the "near you" list with a POST and mirrors it into the vicinity table of the app's
 * content provider. apiStartVicinityResponse checks connectivity, shows the near-you progress bar
 * and queues a request. Its form fields are built from PrefUtils values when Volley builds the
 * body, including the device's GMT offset written in decimal hours, with extra destination fields
 * in go-now mode. setResponseSuccess clears the table for an empty array. For a JSON array, it
 * rewrites the table only when the checksum differs from the one last seen, then posts
 * list-refresh and done events. The instance keeps state across calls: the last checksum, the most
 * recently parsed record, and a flag that changes the offline message after the first time.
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
import com.dorterel.otto.models.StartVicinityDatumModel;
import com.dorterel.otto.models.VolleyStringPOJO;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.eventbus.ApiStartVicinityResponseDone;
import com.dorterel.otto.util.eventbus.FragmentNearYouListRefresh;
import com.dorterel.otto.util.eventbus.NearYouProgressBarEvent;
import com.dorterel.otto.util.eventbus.VolleyReturnEvent;
import com.dorterel.otto.volley.MyVolley;
import com.dorterel.otto.zmainapp.VolleyApplication;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import de.greenrobot.event.EventBus;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;

/**
 * AKA "near you".
 */
public class ApiStartVicinityResponse
{

    private static final String TAG = ApiStartVicinityResponse.class.getSimpleName();
    private static final String PREF_BUG_ISSUE = "PREF_BUG_ISSUE";

    /**
     * Set on the first offline call and not cleared anywhere in this class. Every later offline
     * call posts "Connectivity" instead of the string resource.
     */
    private boolean networkIssue = false;
    private String myStringResult = "";
    private String[] resultant = {""};

    private String result = "";
    private String jaResult = null;
    private JSONArray jaresult = null;

    /**
     * Read once, when the instance is created. It decides whether params and results are also
     * logged to Crashlytics.
     */
    private boolean pref_bug_issue = PrefUtils.getPrefBugIssue(VolleyApplication.getMyContext());

    public static final String DONE = "done";
    /**
     * Z is the SimpleDateFormat pattern for the numeric zone offset, and GMT is the zone ID given
     * to the Calendar in getParams.
     */
    public static final String Z = "Z";
    public static final String GMT = "GMT";
    public static final String VISIBLE = "visible";
    /**
     * Form field names and values sent to the vicinity endpoint.
     */
    public static final String SHARETYPE = "sharetype";
    public static final String DESTFORMAT = "destformat";
    public static final String TYPE = "type";
    public static final String APP = "app";
    public static final String UPDATEONLY = "updateonly";
    public static final String GMTOFFSET = "gmtoffset";
    public static final String LON = "lon";
    public static final String LAT = "lat";
    public static final String DLON = "dlon";
    public static final String RIDE = "ride";
    public static final String RIDER = "rider";
    public static final String SESSIONID = "sessionid";
    public static final String DLAT = "dlat";
    public static final String DESTINATION = "destination";
    public static final String DCITY = "dcity";
    public static final String DSTATE = "dstate";
    public static final String PARTNERSERIAL = "partnerserial";


    /**
     * The most recently parsed record. dataChanged and addPOJOtoDB read it, so it must be set
     * before either is called.
     */
    private StartVicinityDatumModel startvicinitydatummodel;
    /**
     * Starts at 0.0, so the first non-zero checksum received counts as a change. It persists
     * across calls on the same instance, so reuse the instance to avoid rewriting the table every
     * time.
     */
    private Double mLastChecksum = 0.0;

    /**
     * Returns once the request is queued. Results arrive through the listeners, and both of them
     * call setResponseSuccess.
     */
    public void apiStartVicinityResponse(){

        if (!isNetworkAvailable()) {
            apiNetworkUnAvailableMsg("reading Vicinity data");
        } else {
            // Shown only on the online path. setResponseSuccess hides it for both success and
            // error responses.
            EventBus.getDefault().post(new NearYouProgressBarEvent(VISIBLE));

            RequestQueue queue = MyVolley.getRequestQueue();

            StringRequest myReq = new StringRequest(Request.Method.POST,
                    VolleyApplication.getMyContext().getString(R.string.http_startvicinity),
                    createMyReqSuccessListener(),
                    createMyReqErrorListener()) {
                @Override
                public Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();

                    params.put(SESSIONID, PrefUtils.getprefSessionID(VolleyApplication.getMyContext()));
                    // The same preference decides the UPDATEONLY value further down.
                    params.put(TYPE, PrefUtils.getPrefStartVicinityMode(VolleyApplication.getMyContext()));

                    // The formatter uses its own default time zone, not the Calendar's GMT zone,
                    // so the offset is the device's local one. The Calendar only supplies the
                    // current instant.
                    DateFormat date = new SimpleDateFormat(Z);
                    Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(GMT), Locale.getDefault());
                    Date currentLocalTime = cal.getTime();

                    String gmtTemp = date.format(currentLocalTime);
                    String gmtMinutes = gmtTemp.substring(gmtTemp.length() - 2);
                    // Example with offset -0700: "-0700" becomes "-700", dropping the last two
                    // chars leaves "-7", and the result is "-7.00". With +0530 there is no "-0" to
                    // replace, so it becomes "+05.50"; the minutes are sent as a fraction of an hour.
                    gmtTemp = String.valueOf(gmtTemp).replace("-0","-");   // PDT | -0700
                    gmtTemp = gmtTemp.substring(0, gmtTemp.length() -2);
                    // Integer division converts minutes to hundredths of an hour. For example,
                    // +0545 gives 45 * 100 / 60 = 75, so the value sent is "+05.75".
                    gmtTemp += "." + String.format(Locale.US, "%02d", Integer.parseInt(gmtMinutes) * 100 / 60);

                    params.put(GMTOFFSET, gmtTemp);

                    // The build number is read from a string resource, not from the package info.
                    params.put(APP, VolleyApplication.getMyContext().getResources().getString(R.string.buildnumber));

                    // In go-now mode the request also carries destination coordinates, format,
                    // city, state and a share type. Otherwise only the origin and the destination
                    // flasher are sent.
                    if (PrefUtils.getPrefGoNowMode(VolleyApplication.getMyContext())) {
                        params.put(LON, PrefUtils.getPrefGPCdefaultLon(VolleyApplication.getMyContext()));
                        params.put(LAT, PrefUtils.getPrefGPCdefaultLat(VolleyApplication.getMyContext()));
                        params.put(DESTINATION, PrefUtils.getPrefDestFlasher(VolleyApplication.getMyContext()));
                        params.put(DLON, PrefUtils.getPrefDlon(VolleyApplication.getMyContext()));
                        params.put(DLAT, PrefUtils.getPrefDlat(VolleyApplication.getMyContext()));
                        params.put(DESTFORMAT, PrefUtils.getPrefDestination(VolleyApplication.getMyContext()));

                        params.put(DCITY, PrefUtils.getPrefGoNowDCity(VolleyApplication.getMyContext()));
                        params.put(DSTATE, PrefUtils.getPrefGoNowDState(VolleyApplication.getMyContext()));
                        // A choice of "ride" is sent as share type "rider". Any other choice is
                        // sent unchanged.
                        if (PrefUtils.getPrefNowChoice(VolleyApplication.getMyContext()).equals(RIDE)) {
                            params.put(SHARETYPE, RIDER);
                        } else {
                            params.put(SHARETYPE, PrefUtils.getPrefNowChoice(VolleyApplication.getMyContext()));
                        }
                    }
                    else {
                        params.put(LON, PrefUtils.getPrefGPCdefaultLon(VolleyApplication.getMyContext()));
                        params.put(LAT, PrefUtils.getPrefGPCdefaultLat(VolleyApplication.getMyContext()));
                        params.put(DESTINATION, PrefUtils.getPrefDestFlasher(VolleyApplication.getMyContext()));
                    }

                    // partnerserial is always sent empty from this class.
                    params.put(PARTNERSERIAL, "");

                    // When the vicinity mode is "rider", UPDATEONLY is the empty string; in every
                    // other mode it is a single space.
                    if (PrefUtils.getPrefStartVicinityMode(VolleyApplication.getMyContext()).equals(RIDER)) {
                        params.put(UPDATEONLY, "");
                    }
                    else {
                        params.put(UPDATEONLY, " ");
                    }

                    Log.d("ApiStartVicinityResp", "----- startvicinity.php params: " + params);

                    // The full map, session ID included, is written to the logs table.
                    insertLogs("params","startvicinity.php params: " + params);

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

    public static Map<Character, Integer> getCharFreq(String chars) {
        Map<Character, Integer> freqMap = new HashMap<Character, Integer>();

        if (chars != null) {
            // Loop over each char in chars, increment the count in the Map
            for (char c : chars.toCharArray()) {
                Integer freq = freqMap.get(c);
                freqMap.put(c, (freq == null) ? 1 : freq + 1);
            }
        }

        return freqMap;
    }

    /**
     * Hides the progress bar and logs the raw text first, then takes one of three paths. Exactly
     * "[]" clears the table. Text that passes the quote and colon test must parse as JSON and is
     * handled as an array. Anything else, including Volley error strings, posts no further event.
     */
    private void setResponseSuccess(String result){

        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, "JSON result ..." + result);
        }
        Map<Character, Integer> freqMap = getCharFreq(result);
        // Hidden before any branching, so the bar is cleared on every outcome.
        EventBus.getDefault().post(new NearYouProgressBarEvent("invisible"));

        insertLogs("JSON","startvicinity.php RAWresult: " + result);

        // Only this exact string clears the table. "[ ]" or a body with a newline does not match
        // and falls through to the character test. No Done event is posted on this path.
        if (result.equals("[]")) {
            VolleyStringPOJO volleystringpojo = new VolleyStringPOJO();
            clearData();
        } else {
                Integer freqQuotes = freqMap.get('"');
                Integer freqColon = freqMap.get(':');

                // Unlike the start-match handler, newlines are removed too, before the gluing of
                // "}{" into "},{".
                String realResult = result
                        .replace("\t","")
                        .replace("\n","")
                        .replace("age\",", "age\"")
                        .replace("}{", "},{");

                VolleyStringPOJO volleystringpojo = new VolleyStringPOJO();

                // Example: a timeout error string contains no quotes, so nothing further happens
                // and no VolleyReturnEvent is posted.
                if (freqQuotes != null  &&  freqColon != null  &&
                        freqQuotes > 3  &&  freqColon > 0) {

                    GsonBuilder builder = new GsonBuilder();
                    builder.excludeFieldsWithoutExposeAnnotation();
                    builder.serializeNulls();
                    Gson gson = builder.create();

                    // The body must be a JSON array. A top-level object that passed the character
                    // test is skipped.
                    JsonElement element = new JsonParser().parse(realResult);
                    if (!element.isJsonArray()) {
                        return;
                    }
                    JsonArray array = element.getAsJsonArray();
                    Iterator iterator = array.iterator();
                    int arraySize = array.size();
                    ArrayList<StartVicinityDatumModel> mNearYou = new ArrayList<>();

                    // The first pass only leaves the last element in startvicinitydatummodel. The
                    // checksum compared below is that last record's.
                    while (iterator.hasNext()) {
                        JsonElement json = (JsonElement) iterator.next();
                        startvicinitydatummodel = gson.fromJson(json, StartVicinityDatumModel.class);
                        startvicinitydatummodel.setLat(startvicinitydatummodel.getLat());
                        startvicinitydatummodel.setLon(startvicinitydatummodel.getLon());
                    }

                    Log.d(getClass().getSimpleName(), "----- CHECKSUM: " + startvicinitydatummodel.getCheckSum());

                    // Rows are rewritten only on a change. An unchanged checksum leaves the table
                    // as it is.
                    if (dataChanged()) {
                        // Clearing first and inserting in array order keeps the table an exact
                        // copy of the response.
                        clearData();
                        iterator = array.iterator();
                        while (iterator.hasNext()) {
                            JsonElement json = (JsonElement) iterator.next();
                            startvicinitydatummodel = gson.fromJson(json, StartVicinityDatumModel.class);
                            addPOJOtoDB();
                        }
                    }

                    // Updated whether or not the table was rewritten.
                    mLastChecksum = startvicinitydatummodel.getCheckSum();

                    // Posted with the array's size even when no rows were re-inserted.
                    EventBus.getDefault().post(new FragmentNearYouListRefresh("done ... ADDING " + arraySize));
                    EventBus.getDefault().post(new ApiStartVicinityResponseDone(DONE));
                }
            }
    }

    /**
     * Inserts the current startvicinitydatummodel as one vicinity row. Each null field is stored
     * as a single space, so every column gets a value.
     */
    private void addPOJOtoDB() {

        ContentResolver cr = null;
        ContentValues icv;

        cr = VolleyApplication.getMyContext().getContentResolver();

        String name = " ";
        String type = " ";
        String userserial = " ";
        String image_url = " ";
        String validpic = " ";
        String feedback = " ";
        String reservserial = " ";
        String latitude = " ";
        String longitude = " ";
        String distance = " ";
        String distancefeet = " ";
        String distancemeeters = " ";
        String licplate = " ";
        String text_column = " ";
        String destination = " ";

        icv = new ContentValues();
        icv.put("screen_source","NearYouVicinityActivity");

        icv.put("ids","0");                      // faux - numerator

        icv.put("name", (startvicinitydatummodel.getName() != null ?  startvicinitydatummodel.getName() : name));

        icv.put("type", (startvicinitydatummodel.getType() != null ? startvicinitydatummodel.getType() : type));

        // userserial SQL column
        icv.put("userserial", (startvicinitydatummodel.getUserserial() != null ? startvicinitydatummodel.getUserserial() : userserial));
        // Only spaces in the URL are encoded, as %20. Other characters are stored as received.
        icv.put("image_url", (startvicinitydatummodel.getImage_url() != null ? startvicinitydatummodel.getImage_url().replace(" ","%20") : image_url));
        icv.put("validpic", (startvicinitydatummodel.getValidpic() != null ? startvicinitydatummodel.getValidpic() : validpic));
        icv.put("feedback", (startvicinitydatummodel.getFeedback() != null ? startvicinitydatummodel.getFeedback() : feedback));
        icv.put("reservserial", (startvicinitydatummodel.getReservserial() != null ? startvicinitydatummodel.getReservserial() : reservserial));

        icv.put("latitude", (startvicinitydatummodel.getLat() != null ? startvicinitydatummodel.getLat() : latitude));
        icv.put("longitude", (startvicinitydatummodel.getLon() != null ? startvicinitydatummodel.getLon() : longitude));
        icv.put("distance", (startvicinitydatummodel.getDistance() != null ? startvicinitydatummodel.getDistance() : distance));
        icv.put("distancefeet", (startvicinitydatummodel.getDistancefeet() != null ? startvicinitydatummodel.getDistancefeet() : distancefeet));
        icv.put("distancemeeters", (startvicinitydatummodel.getDistancemeters() != null ? startvicinitydatummodel.getDistancemeters() : distancemeeters));

        icv.put("licplate", (startvicinitydatummodel.getLicenseplate() != null ? startvicinitydatummodel.getLicenseplate() : licplate));
        icv.put("text_column", (startvicinitydatummodel.getText() != null ? startvicinitydatummodel.getText() : text_column));
        icv.put("destination",(startvicinitydatummodel.getDestination() !=null  ? startvicinitydatummodel.getDestination() : destination) );

        cr.insert(HONKDBProvider.CONTENT_URI_VICINITY, icv);
        Log.d(getClass().getSimpleName(), "----- insert CONTENT_URI_VICINITY");
    }

    /**
     * Deletes every vicinity row through the provider's clear URI, then tells the list to refresh.
     */
    private void clearData() {
        ContentResolver cr = VolleyApplication.getMyContext().getContentResolver();
        cr.delete(HONKDBProvider.CONTENT_URI_VICINITY_CLEAR, null, null);

        EventBus.getDefault().post(new FragmentNearYouListRefresh("done CLEARING."));
    }

    /**
     * Online only when there is an active network that reports being connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) VolleyApplication.getMyContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * The first offline call posts the localized string resource. Later calls post "Connectivity"
     * because networkIssue stays true.
     */
    private void apiNetworkUnAvailableMsg(String purpose) {
        String mReturn;

        if (!networkIssue) {
            mReturn = VolleyApplication.getMyContext().getString(R.string.str_internet_connection_unavailable);
        } else {
            mReturn = "Connectivity";
        }

        EventBus.getDefault().post(new VolleyReturnEvent(mReturn));

        if (!networkIssue) {
            networkIssue = true;
        }
    }

    /**
     * Adds one row to the logs table, tagged with this class's simple name as screen_source.
     */
    private void insertLogs(String source, String message) {
        ContentResolver cr = VolleyApplication.getMyContext().getContentResolver();
        ContentValues icv;

        icv = new ContentValues();
        icv.put("screen_source", ApiStartVicinityResponse.class.getSimpleName());
        icv.put("source", source);
        icv.put("message", message);
        cr.insert(HONKDBProvider.CONTENT_URI_LOGS, icv);
    }

    private String CheckForNewMessages(String result) {

        String yOrn = "[\"newmessages\": \"yes or no\"]";
        String yOnly = "[\"newmessages\": \"y\"]";
        String nOnly = "[\"newmessages\": \"n\"]";

        String my_result = result;

        if (result.compareTo(yOrn) == 0) {
            my_result = "[]";
            PrefUtils.setPrefSmsNew(VolleyApplication.getMyContext(), false);

        } else if (result.equals(yOnly)) {
            my_result = "[]";
            PrefUtils.setPrefSmsNew(VolleyApplication.getMyContext(), true);

        } else if (result.equals(nOnly)) {
            my_result = "[]";
            PrefUtils.setPrefSmsNew(VolleyApplication.getMyContext(), false);
        }
        else if (result.contains(("\"newmessages\": \"yes or no\"")))
            PrefUtils.setPrefSmsNew(VolleyApplication.getMyContext(), false);
        else if (result.contains(("\"newmessages\": \"y\"")))
            PrefUtils.setPrefSmsNew(VolleyApplication.getMyContext(), true);
        else if (result.contains(("\"newmessages\": \"n\"")))
            PrefUtils.setPrefSmsNew(VolleyApplication.getMyContext(), false);

        return my_result;
    }

    /**
     * Compares the stored checksum with the current record's using a relative tolerance of 1e-6.
     * Example: 0.0 then 5.0 gives |0 - 5| / 5 = 1, which counts as changed. 100.0 then 100.00001
     * gives about 1e-7, which is treated as unchanged.
     */
    private boolean dataChanged() {
        return mLastChecksum !=  startvicinitydatummodel.getCheckSum()
                  &&
                  !( Math.abs(mLastChecksum - startvicinitydatummodel.getCheckSum()) / Math.max(Math.abs(mLastChecksum), Math.abs(startvicinitydatummodel.getCheckSum())) < .000001 );
    }
}
