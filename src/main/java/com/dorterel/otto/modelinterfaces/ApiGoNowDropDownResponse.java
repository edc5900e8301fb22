/*
 * Fetches the go-now drop-down list for the current session and position, and mirrors it into the
 * go-now destinations content provider. apiGoNowDropDownResponse checks connectivity, then queues
 * a POST whose success and error callbacks both feed setResponseSuccess. That method tests and
 * wraps the text and, if the test passes, calls clearData before addPOJOtoDB, so the delete is
 * issued before any new row goes in. The wrapped text reaches addPOJOtoDB through the shared
 * result field rather than a parameter, so addPOJOtoDB must run only after setResponseSuccess has
 * set it.
 */
package com.dorterel.otto.modelinterfaces;

import android.content.ContentResolver;
import android.content.ContentValues;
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
import com.dorterel.otto.models.GoNowDropDownDatumModel;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.eventbus.ApiGoNowDropDownResponseDone;
import com.dorterel.otto.util.eventbus.VolleyReturnEvent;
import com.dorterel.otto.volley.MyVolley;
import com.dorterel.otto.zmainapp.VolleyApplication;
import com.google.gson.GsonBuilder;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the session id and last known position to the go-now drop-down endpoint. A reply that
 * is an array and passes the quote and colon test replaces every stored go-now destination with its "line" entries
 * and then posts ApiGoNowDropDownResponseDone. Any other reply is posted as a VolleyReturnEvent.
 */
public class ApiGoNowDropDownResponse {
	
	// CONTSTANTS
	public static final String TYPE="type";
    public static final String SESSIONID="sessionid";
    public static final String LAT="lat";
    public static final String LON="lon";
	
				
	// Tag to be used for LOG
	private static final String TAG = ApiGoNowDropDownResponse.class.getSimpleName();
	
	private static final String PREF_BUG_ISSUE = "PREF_BUG_ISSUE";
	/**
	 * Read once in the constructor, so a later change to the preference only affects new
	 * instances; it gates every Crashlytics log call here.
	 */
	private boolean pref_bug_issue;
	
	GoNowDropDownDatumModel gonowdropdowndatummodel;
	String myStringResult = "";

    String[] resultant = {""};

	// Constructor
	public ApiGoNowDropDownResponse() {
		pref_bug_issue = PrefUtils.getPrefBugIssue(VolleyApplication.getMyContext());
	}
	
	public void apiGoNowDropDownResponse () {

		// With no connected network no request is queued, and subscribers get a VolleyReturnEvent
		// carrying the localized no-connection text instead.
		if (!isNetworkAvailable()) {
			apiNetworkUnAvailableMsg("End Trip");
		} else {
			
			/**********************
			 * INITIATE VOLLEY POST *
			 **********************/
			
			RequestQueue myReqQueue = MyVolley.getRequestQueue();
	
			/**********************
			 * VOLLEY newRequestQueue POST *
			 **********************/
	
			
			StringRequest myReq = new StringRequest(Request.Method.POST, VolleyApplication.getMyContext().getString(R.string.http_gonowdropdown),
	
					createMyReqSuccessListener(),
	
					createMyReqErrorListener()) {
	
					// Volley calls getParams when it builds the body, so the session id and last
					// lat/lon are read from preferences at send time, not when the request was
					// queued.
					@Override
					public Map<String, String> getParams() throws AuthFailureError {
	
							Map<String, String> params = new HashMap<String, String>();
	
							// the POST parameters:
	
                            params.put(SESSIONID, PrefUtils.getprefSessionID(VolleyApplication.getMyContext()));
                            params.put(LAT, PrefUtils.getPrefLastLat(VolleyApplication.getMyContext()));
                            params.put(LON, PrefUtils.getPrefLastLon(VolleyApplication.getMyContext()));

							if (pref_bug_issue) {
								// keep the session id out of the logs
								Map<String, String> loggedParams = new HashMap<String, String>(params);
								// Only the session id is dropped from the logged copy; lat and lon
								// still appear in the log.
								loggedParams.remove(SESSIONID);
								Crashlytics.log(Log.ERROR, TAG, "Api params: " + loggedParams);
							}
		
							return params;
					}
			};
	
			// The reply arrives later on the listeners; this method returns before any event is
			// posted.
			myReqQueue.add(myReq);
		}
		
	}
	
	/**
	 * Incremented for each array element that gets through without a JSONException, line or not,
	 * and never reset, so it keeps growing across replies handled by one instance.
	 */
	Integer rowCtr = 0;

	String result = "";
	String jaResult=null;
	JSONArray jaresult= null;
	/**********************
	 * CREATE REQUEST HANDLER SUCCESS
	 **********************/

	private Response.Listener<String> createMyReqSuccessListener() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {

				setResponseSuccess (response);
			}

		};
	}

	private Response.ErrorListener createMyReqErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

				// Errors reuse the success path with their toString text, so they end up as a
				// VolleyReturnEvent unless that text passes the quote and colon test.
				setResponseSuccess (error.toString());

			}
		};
	}
	
	private void setResponseSuccess (String _result) {

		if (pref_bug_issue)
			Crashlytics.log(Log.ERROR, TAG, "JSON result ..." + _result);
		
		
		result = _result;


		result = _result;

		// Counted on the raw reply, before the wrapper below adds its own two quotes and a colon.
		Map<Character, Integer> counts = getCharFreq(result);
		Integer iQuotes  = counts.get('\"');	
		Integer iColon  = counts.get(':');	
		
		// An array reply such as [{"type":"line"}] becomes
		// {"gonowdropdowndatummodel":[{"type":"line"}]}, so it can be read as a JSONObject; the
		// result field keeps this wrapped text for addPOJOtoDB.
		result = "{\"gonowdropdowndatummodel\":"+result+"}";
		result = result.replace("\t", "");
		// Joins back-to-back objects, so [{...}{...}] becomes [{...},{...}] and parses as two
		// elements.
		result = result.replace("}{", "},{");

		String jsonString = result;
		
		JSONObject jsonObj = null;

        try {

            // If parsing fails, jsonObj stays null, which sends the reply to the VolleyReturnEvent
            // branch below.
            jsonObj = new JSONObject(jsonString);

		} catch (JSONException e) {
			e.printStackTrace();
		}


		// Needs more than 3 double quotes, at least one colon and an array reply. [{"a":"b"}] has
		// 4 quotes and 1 colon and passes; {"a":1} has 2 quotes and goes to VolleyReturnEvent. A
		// null reply gives an empty map, so both counts are null and it fails.
		if ((iQuotes != null) && (iColon != null) && ((iQuotes > 3) && (iColon > 0))
				&& (jsonObj != null) && (jsonObj.optJSONArray("gonowdropdowndatummodel") != null)) {
			
			GsonBuilder gsonb = new GsonBuilder();
			gsonb.excludeFieldsWithoutExposeAnnotation();
			gsonb.serializeNulls();

			gsonb.create();
	
			// The delete is issued even when the new array holds no line entries.
			clearData();
			addPOJOtoDB();
			
		} else {
			// The posted text is the wrapped, tab-stripped version, not the raw reply.
			VolleyReturnEvent gonowdropdowndatumModel = new VolleyReturnEvent(result.toString());
			EventBus.getDefault().post(gonowdropdowndatumModel);	
			
			if (pref_bug_issue)
				Crashlytics.log(Log.ERROR, TAG, "JSON result Volley Return ..." + result);
		}
		


	}
	
	/**
	 * Builds a per-character count map. A null string gives an empty map, so get returns null for
	 * every character; for "a":"b" the quote count is 4 and the colon count is 1.
	 */
	public static Map<Character, Integer> getCharFreq(String str) {

		Map<Character, Integer> charFreq = new HashMap<Character, Integer>();

		if (str != null) {

			char[] chars = str.toCharArray();

			for (Character ch : chars) {

				Integer freq = charFreq.get(ch);

				charFreq.put(ch, (freq == null ? 1 : freq + 1));
			}

		}

		return charFreq;

	}
	
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) VolleyApplication.getMyContext().getSystemService(VolleyApplication.getMyContext().CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    // False when no network is active, or when the active one is not yet connected.
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	
	private void apiNetworkUnAvailableMsg (String _purpose) {
		String mReturn = VolleyApplication.getMyContext().getString(R.string.str_internet_connection_unavailable);
		VolleyReturnEvent volleyReturnEvent = new VolleyReturnEvent(mReturn);
		EventBus.getDefault().post(volleyReturnEvent);	
	}

    /*INSERT DB Utilities*/
    private void addPOJOtoDB () {
        ContentResolver cr2 = VolleyApplication.getMyContext().getContentResolver();
        ContentValues values = new ContentValues();
        String returnedValue = "";
        gonowdropdowndatummodel = new GoNowDropDownDatumModel();




        /*Unpack the JSON array*/
        try {
            // When called from setResponseSuccess, this text has already parsed with an array
            // under this key, so the lookup finds it.
            JSONObject jObj = new JSONObject(result);
            jaresult = jObj.getJSONArray("gonowdropdowndatummodel");
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Each element has its own try, so an element that is not an object, or lacks type or
        // destination, is skipped and the rest are still handled.
        for (int i = 0; i <= jaresult.length()-1; i++) {
            try {

                JSONObject gonowdropdowndatummodelObject = jaresult.getJSONObject(i);

                // Only entries whose type is exactly line are stored; other types are read and
                // dropped.
                if (gonowdropdowndatummodelObject.getString(TYPE).toString().equals("line")) {

                    returnedValue = gonowdropdowndatummodelObject.getString(TYPE);
                    // values is reused for every row, but each insert overwrites both keys, so
                    // nothing carries over from an earlier row.
                    values.put(TYPE, (returnedValue != null ? returnedValue : " "));

                    returnedValue = gonowdropdowndatummodelObject.getString("destination");
                    values.put("destination", (returnedValue != null ? returnedValue : " "));


                    // One insert per line entry:
                    // [{"type":"line","destination":"A"},{"type":"stop","destination":"B"}]
                    // inserts only the row for A.
                    cr2.insert(HONKDBProvider.CONTENT_URI_GONOWDESTINATIONS, values);
                }


                rowCtr++;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Posted after the loop, however many rows were inserted, including none.
        ApiGoNowDropDownResponseDone onEventReturmGoNow = new ApiGoNowDropDownResponseDone ("done");
        EventBus.getDefault().post(onEventReturmGoNow);
    }

    private void clearData () {
        ContentResolver cr2 = VolleyApplication.getMyContext().getContentResolver();
        String where = null;
        String[] selectionArgs = null;
        // A null where and null selection args pass no row filter to the provider for this clear
        // URI.
        int count = cr2.delete(
                HONKDBProvider.CONTENT_URI_GONOWDESTINATIONS_CLEAR, where,
                selectionArgs);
    }

}
