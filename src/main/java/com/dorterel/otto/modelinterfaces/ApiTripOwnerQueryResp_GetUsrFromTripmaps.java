/*
 * Looks up the user serial linked to a trip map serial over POST, stores it in the trips table and
 * in preferences, and announces it on the EventBus. apiTripOwnerResponse records the trip map
 * serial in myTripMapSerial before queuing, because addPOJOtoDB later uses it as the update key. A
 * second call on the same instance before the first reply replaces that key. Responses and errors
 * both reach setResponseSuccess, which rewrites the text, applies the quote/colon test and parses
 * it with Gson. A successful parse is handed to addPOJOtoDB; anything else is posted as a
 * VolleyReturnEvent.
 */
package com.dorterel.otto.modelinterfaces;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.crashlytics.android.Crashlytics;
import com.dorterel.otto.R;
import com.dorterel.otto.io.HONKDBProvider;
import com.dorterel.otto.models.TripOwnerReadDatumModel;
import com.dorterel.otto.models.VolleyStringPOJO;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.eventbus.ApiTripOwnerQueryRespDone_GetUsrFromTripmap;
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

public class ApiTripOwnerQueryResp_GetUsrFromTripmaps {

    private static final String TAG = ApiTripOwnerQueryResp_GetUsrFromTripmaps.class.getSimpleName();
    private static final String PREF_BUG_ISSUE = "PREF_BUG_ISSUE";
    private boolean pref_bug_issue = PrefUtils.getPrefBugIssue(VolleyApplication.getMyContext());

    public static final String SERIAL = "serial";

    TripOwnerReadDatumModel tripownerReadDatumModel;
    /**
     * Set by each request and read only when the reply is written to the database.
     */
    String myTripMapSerial = "";
    String []resultant = {""};

    @SuppressWarnings("unused")
    public void apiTripOwnerResponse(String sessionid, final String tripmapserial) {
        myTripMapSerial = tripmapserial;

        if (!isNetworkAvailable()) {
            final String _purpose = "retrieving Trip creator information";
            apiNetworkUnAvailableMsg(_purpose);
        } else {
            RequestQueue queue = MyVolley.getRequestQueue();

            StringRequest myReq = new StringRequest(Request.Method.POST,
                    VolleyApplication.getMyContext().getString(R.string.http_getuserfromtripmaps),
                    createMyReqSuccessListener(),
                    createMyReqErrorListener()) {
                @Override
                public Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    // "".equals also tolerates a null serial, but only the empty string leaves the
                    // field out.
                    if (!"".equals(tripmapserial)) {
                        params.put(SERIAL, tripmapserial);
                    }
                    if (pref_bug_issue) {
                        Crashlytics.log(android.util.Log.ERROR, TAG, "Api params: " + params);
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
                // Error text goes through the same rewrite and test as a normal body.
                setResponseSuccess(error.toString());
            }
        };
    }

    private void setResponseSuccess (String result) {
        if (pref_bug_issue) {
            Crashlytics.log(android.util.Log.ERROR, TAG, "JSON result ..." + result);
        }
        // The counts come from the original text, so the rewrites below cannot change which branch
        // is taken.
        Map<Character, Integer> this_freq = getCharFreq(result);
        Integer iQuotes = this_freq.get('"');
        Integer iColon = this_freq.get(':');
        // reshape the server output before parsing it
        String fixed = result.replace("\"serial\"", "{\"tripmapowner\"");
        fixed = fixed.replace("\t", "");
        fixed = fixed.replace("}{", "},{");

        VolleyStringPOJO vsPOJO = new VolleyStringPOJO();

        // treat the result as JSON only if it has enough quotes and a colon
        if ((iQuotes != null) && (iColon != null) &&
                (iQuotes > 3) && (iColon > 0)) {
            GsonBuilder gsonb = new GsonBuilder();
            gsonb.excludeFieldsWithoutExposeAnnotation();
            gsonb.serializeNulls();
            Gson mGson = gsonb.create();

            try {
                Gson gson = new GsonBuilder().create();
                // The rewritten text, not the original, is what Gson parses into the model.
                tripownerReadDatumModel = gson.fromJson(fixed.toString(),
                        TripOwnerReadDatumModel.class);

            } catch (JsonParseException e) {
                // On a parse failure the rewritten text is posted, and the database and
                // preferences are not touched.
                EventBus.getDefault().post(new VolleyReturnEvent(fixed.toString()));
                return;
            }
            // Reached only after a successful parse; a parse failure returns before the database is
            // touched.
            addPOJOtoDB();
            vsPOJO = null;
        } else {
            // Subscribers again see the rewritten text, not the original.
            EventBus.getDefault().post(new VolleyReturnEvent(fixed.toString()));
            if (pref_bug_issue) {
                Crashlytics.log(android.util.Log.ERROR, TAG, "JSON result Volley Return ..." + fixed);
            }
            vsPOJO = null;
        }
    }

    public static Map<Character, Integer> getCharFreq(String s) {
        Map<Character, Integer> charFreq = new HashMap<Character, Integer>();
        if (s != null) {
            for (char cCur : s.toCharArray()) {
                Character C = cCur;
                Integer freq = charFreq.get(C);
                charFreq.put(C, (freq == null ? 1 : freq + 1));
            }
        }
        return charFreq;
    }

    /**
     * Maps the parsed model through Mapper and writes its user serial in three places. It becomes
     * partnerserial on trip rows whose tripmapserial equals the serial recorded at request time,
     * the SMS partner preference, and the completion event.
     */
    private void addPOJOtoDB() {
        ContentResolver resolver = VolleyApplication.getMyContext().getContentResolver();
        ContentValues values = new ContentValues();
        // A bound argument keeps the serial value out of the SQL text of the selection.
        String str_where = "tripmapserial = ?";
        String[] str_where_args = {String.valueOf(myTripMapSerial)};

        final Mapper mapper = new Mapper();
        TripOwnerReadDatumModel tmpREAD = mapper.map(tripownerReadDatumModel, TripOwnerReadDatumModel.class);

        values.put("partnerserial", tmpREAD.getUserserial());
        // ContentResolver.update runs before the event is posted; if no row matches, nothing
        // changes, but the preference and event still follow.
        resolver.update(HONKDBProvider.CONTENT_URI_TRIPS_UPDATE, values, str_where, str_where_args);

        PrefUtils.setPrefSmsPartnerSerial(VolleyApplication.getMyContext(), tmpREAD.getUserserial());

        EventBus.getDefault().post(new ApiTripOwnerQueryRespDone_GetUsrFromTripmap(tmpREAD.getUserserial()));

    }


    private boolean isNetworkAvailable () {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                VolleyApplication.getMyContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Both conditions must hold; a null active network means offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private void apiNetworkUnAvailableMsg (String _purpose) {
        // Posts a localized offline message under the same event type as unparsed replies.
        String mReturn = VolleyApplication.getMyContext().getString(R.string.str_internet_connection_unavailable);
        EventBus.getDefault().post(new VolleyReturnEvent(mReturn));
    }
}
