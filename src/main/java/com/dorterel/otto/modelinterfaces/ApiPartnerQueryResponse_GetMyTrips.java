/*
 * Fetches partner entries for a session from the server with a Volley POST and stores them through
 * HONKDBProvider.CONTENT_URI_PARTNER. apiPartnerResponse queues the request and records the user
 * serial when Volley asks for the params. Both listeners pass their text to setResponseSuccess,
 * which wraps the reply as the value of the key partnerreaddatummodel, runs a quote and colon
 * test, and then calls addPOJOtoDB or forwards the raw text as a VolleyReturnEvent. addPOJOtoDB
 * reparses the wrapped text kept in the result field, deletes rows for the recorded serial,
 * inserts one row per array element and posts ApiPartnerQueryRespDone_GetMyTrips.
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
import com.dorterel.otto.models.PartnerReadDatumModel;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.eventbus.ApiPartnerQueryRespDone_GetMyTrips;
import com.dorterel.otto.util.eventbus.VolleyReturnEvent;
import com.dorterel.otto.volley.MyVolley;
import com.dorterel.otto.zmainapp.VolleyApplication;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiPartnerQueryResponse_GetMyTrips {
	private static final String TAG = ApiPartnerQueryResponse_GetMyTrips.class.getSimpleName();

	private static final String PREF_BUG_ISSUE = "PREF_BUG_ISSUE";
	private boolean pref_bug_issue;

	PartnerReadDatumModel partnerreaddatummodel;

	public static final String SESSIONID = "sessionid";
	public static final String USERSERIAL = "userserial";

	public static final String DONE = "done";
	
	/**
	 * result holds the wrapped reply text; setResponseSuccess writes it and addPOJOtoDB reads it
	 * back.
	 */
	String mylevel = "", result = "";
	String jaResult = null;
	org.json.JSONArray jaresult = null;
	Gson gson = null;
	/**
	 * Set inside getParams, so it holds the serial of the last request Volley built. clearData
	 * uses it to choose which rows to delete.
	 */
	String myUserSerial = "";

	public ApiPartnerQueryResponse_GetMyTrips() {
		pref_bug_issue = PrefUtils.getPrefBugIssue(VolleyApplication .getMyContext());
	}

	// -----------------------------------------------------------------------------------
	public void apiPartnerResponse(String sessionid, String _userserial) {

		if (!isNetworkAvailable()) {
			apiNetworkUnAvailableMsg("retrieving Partner information");
		} else {
			
			RequestQueue queue = MyVolley.getRequestQueue();
			StringRequest myReq = new StringRequest(
					Request.Method.POST, VolleyApplication.getMyContext() .getString(R.string.http_getcontacts),
					createMyReqSuccessListener(), createMyReqErrorListener()) {
				public Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> params = new HashMap<String, String>();
					params.put(SESSIONID, sessionid);
					// An empty serial is left out of the params. A null one throws here when
					// Volley builds the body.
					if (_userserial.length() > 0) {
						params.put(USERSERIAL, _userserial);
					}
					myUserSerial = _userserial;
					if (pref_bug_issue) {
						// session id is left out of the log
						Map<String, String> loggedParams = new HashMap<String, String>(params);
						loggedParams.remove(SESSIONID);
						Crashlytics.log(Log.ERROR, TAG, "Api params: " + loggedParams);
					}
					return params;
				};
			};
			queue.add(myReq);
		}
	}

	// -----------------------------------------------------------------------------------
	private com.android.volley.Response.Listener<String> createMyReqSuccessListener() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				setResponseSuccess(response);
			}
		};
	}

	// -----------------------------------------------------------------------------------
	private com.android.volley.Response.ErrorListener createMyReqErrorListener() {
		return new com.android.volley.Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Error text takes the same path as a reply: it is wrapped and tested the same
				// way.
				setResponseSuccess(error.toString());
			}
		};
	}

	// -----------------------------------------------------------------------------------
	private void setResponseSuccess(String _result) {

		result = _result;
		// Counts come from the raw reply before wrapping. The wrapper's own two quote marks and
		// one colon therefore never help a reply pass the test below.
		Map<Character, Integer> counts = getCharFreq(result);
		Integer iQuotes = counts.get('"');
		Integer iColon = counts.get(':');

		// add required top object into the string
		result = "{\"partnerreaddatummodel\": ".concat(result).concat("}");
		
		//clean up for deserialization
		result = result.replace("[,{", "[{");
		result = result.replace("\t", "");
		// Adjacent objects get a comma so the array parses, e.g. [{"a":1}{"a":2}] becomes
		// [{"a":1},{"a":2}]. The earlier "[,{" replace drops a leading empty slot.
		result = result.replace("}{", "},{");

        String jsonString = result;
        
        JSONObject testJson = null;
        try {
            testJson = new JSONObject(jsonString);
        } 
        catch (JSONException e) {
            testJson = null;
            e.printStackTrace();
        }

		// Needs at least four double quotes and one colon in the raw reply. For example,
		// [{"a":"b"}] passes, while [] and any text without quotes do not.
		if ((iQuotes != null) && (iColon != null) && (iQuotes > 3) && (iColon > 0)) {
			
			 Gson gson = null;
				GsonBuilder builder = new GsonBuilder();
				builder.excludeFieldsWithoutExposeAnnotation();
				builder.serializeNulls();
				gson = builder.create();

			// addPOJOtoDB takes no argument; it reads the wrapped text from the result field set
			// above.
			addPOJOtoDB();
		} else {			
			// The raw reply is forwarded, not the wrapped text.
			EventBus.getDefault().post(new VolleyReturnEvent(_result));
			if (pref_bug_issue) {
				Crashlytics.log(Log.ERROR, TAG,
						"JSON result Volley Return ..." + result);
			}
		}
	}

	// -----------------------------------------------------------------------------------
	private void ResponseDeserialization(Gson gson) {

		jaresult = null;
		jaResult = null;

        if (isJSONValid(result)) {
			try {
				JSONObject jobj = new JSONObject(result);
				jaresult = jobj.getJSONArray("partnerreaddatummodel");
				jaResult = jaresult.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
	}
	
    /**
     * True when the text parses as a JSON object or, failing that, as a JSON array; any other text
     * gives false.
     */
    public boolean isJSONValid(String test) {
        try {
            new JSONObject(test);
        } catch (JSONException ex) {
            // a valid JSON array is accepted as well
            try {
                new JSONArray(test);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }

	// -----------------------------------------------------------------------------------
	public static Map<Character, Integer> getCharFreq(String s) {

		// Same tally as getCharFreq in ApiMyTripsQueryResponse: one entry per distinct character,
		// and an empty map for null.
		Map<Character, Integer> charFreq = new HashMap<Character, Integer>();

		if (s != null) {
			char[] chars = s.toCharArray();

			for (Character c : chars) {
				Character uc = c;
				Integer count = charFreq.get(uc);
				charFreq.put(uc, count == null ? 1 : count + 1);
			}
		}

		return charFreq;
	}

	// -----------------------------------------------------------------------------------
	private void addPOJOtoDB() {
		
		ContentResolver cr2 = VolleyApplication.getMyContext().getContentResolver();
		ContentValues values = new ContentValues();
		
		partnerreaddatummodel = new PartnerReadDatumModel();
		try {
			// Wrapped text that does not parse, or that lacks the array, ends here with no delete,
			// no insert and no done event.
			jaresult  = new JSONObject(result)
					 .getJSONArray("partnerreaddatummodel");
		} catch (JSONException e1) {
			e1.printStackTrace();
			return;
		}
		// remove the existing rows for the requested user serial before inserting
		clearData();
		JSONObject oneObject;
		// Running total across elements: each row stores the sum so far, not its own count. With
		// counts "2" and "3" the rows get 2 and 5, and the preference total ends at 5.
		int unViewedCount = 0;
		for (int i = 0; i <= jaresult.length() - 1; i++) {
			try {
				//insert array data
				oneObject = jaresult.getJSONObject(i);
				
				// One ContentValues object is reused, but every key is put again for each element
				// before the insert, so no row keeps a value from the one before.
				values.put("ids",1464);
				
				// getString throws JSONException for a missing key. The catch below then skips the
				// rest of that element, including its insert, and the loop goes on.
				values.put("partnerserial",
						oneObject.getString("partnerserial") != null ? oneObject.getString("partnerserial") :" ");
				// Written for every element, so the preference ends up holding the partnerserial
				// of the last element that reached this line.
				PrefUtils.setPrefSmsPartnerSerial(VolleyApplication .getMyContext(), oneObject.getString("partnerserial"));
				
				values.put("name",
						oneObject.getString("name") != null ? oneObject.getString("name") : " ");
				values.put("image_url",
						oneObject.getString("image_url") != null ? oneObject.getString("image_url") :" ");
				values.put("lastlines",
						oneObject.getString("last_lines") != null ? oneObject.getString("last_lines") : " ");
				
				try {
				      unViewedCount += Integer.parseInt(oneObject.getString("unviewedcount"));
				   } catch(NumberFormatException nfe) {
					   // a non-numeric count adds nothing to the total
				   }
				values.put("unviewedcount", unViewedCount);
				String unviewed = oneObject.getString("unviewedcount") != null ? oneObject.getString("unviewedcount") : " ";
				
				
				values.put("lastcontacted",
						oneObject.getString("last_contacted") != null ? oneObject.getString("last_contacted") :" ");
				
			
			// Updated inside the loop, so the stored total covers every element processed so far
			// even if a later one fails.
			PrefUtils.setPrefUnviewedCountTotal(VolleyApplication.getMyContext(), unViewedCount);

				cr2.insert(HONKDBProvider.CONTENT_URI_PARTNER, values);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
		}
		
		// Posted once after the loop, even when some elements were skipped by a JSONException.
		EventBus.getDefault().post(new ApiPartnerQueryRespDone_GetMyTrips(DONE));

	}

	// -----------------------------------------------------------------------------------
	private void clearData() {

		ContentResolver cr2 = VolleyApplication.getMyContext().getContentResolver();
		// Deletes only rows whose partnerserial equals the serial recorded in getParams; with an
		// empty serial, that means rows whose partnerserial is empty.
		cr2.delete(HONKDBProvider.CONTENT_URI_PARTNER_CLEAR, "partnerserial = ? ", new String[] { myUserSerial });

	}

	// -----------------------------------------------------------------------------------
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) VolleyApplication .getMyContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// False when there is no active network or when it is not connected.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	// -----------------------------------------------------------------------------------
	private void apiNetworkUnAvailableMsg(String _purpose) {

		String mReturn = VolleyApplication.getMyContext() .getString(R.string.str_internet_connection_unavailable);
		EventBus.getDefault().post(new VolleyReturnEvent(mReturn));
	}
}
