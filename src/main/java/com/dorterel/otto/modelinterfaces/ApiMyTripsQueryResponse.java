/*
 * Fetches the current user's listed rides from the server with a Volley POST, rewrites the reply
 * text, and replaces the rows behind HONKDBProvider.CONTENT_URI_MYTRIPS with one row per ride.
 * apiMyTripsResponse queues the request. Both the success and the error listener pass their text
 * to setResponseSuccess, which clears the table, runs a quote and colon test, parses the
 * listedrides array and stores each element through insertPOJOtoDB. The parse loop hands each ride
 * to the insert through the mytripsReadDatumModel field, so that field must be set just before
 * addPOJOtoDB runs. Outcomes are reported only on the default EventBus, as
 * ApiMyTripsQueryResponseDone or VolleyReturnEvent.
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
import com.dorterel.otto.models.MyTripsReadDatumModel;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.eventbus.ApiMyTripsQueryResponseDone;
import com.dorterel.otto.util.eventbus.VolleyReturnEvent;
import com.dorterel.otto.volley.MyVolley;
import com.dorterel.otto.zmainapp.VolleyApplication;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.joanzapata.mapper.Mapper;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiMyTripsQueryResponse {
	private static final String TAG = ApiMyTripsQueryResponse.class.getSimpleName();

	private static final String PREF_BUG_ISSUE = "PREF_BUG_ISSUE";
	/**
	 * Read once in the constructor. When true, request params and reply text go to the Crashlytics
	 * log; a later change of the preference does not reach an instance already built.
	 */
	private boolean pref_bug_issue;

	/**
	 * Holds the ride currently being stored. The parse loop in setResponseSuccess sets it and
	 * insertPOJOtoDB reads it.
	 */
	MyTripsReadDatumModel mytripsReadDatumModel;

	String mylevel = "";

	public static final String SESSIONID = "sessionid";
	public static final String FEEDBACK = "feedback";
	public static final String BALANCE = "balance";
	public static final String LISTEDRIDES = "listedrides";
	public static final String DRIVERRES = "driverres";
	public static final String RIDERRES = "riderres";
	public static final String HISTORY = "history";
	public static final String SETVIEWED = "setviewed";
	public static final String VIEWING = "viewing";

	public ApiMyTripsQueryResponse() {
		pref_bug_issue = PrefUtils
				.getPrefBugIssue(VolleyApplication.getMyContext());
	}

	// -----------------------------------------------------------------------------------
	public void apiMyTripsResponse(String sessionid) {

		// With no connected active network no request is queued, and listeners get a
		// VolleyReturnEvent carrying the localized unavailable message instead.
		if (!isNetworkAvailable()) {
			apiNetworkUnAvailableMsg("retrieving MyTrips");
		} else {			
			
			RequestQueue queue = MyVolley.getRequestQueue();
			StringRequest myReq = new StringRequest(
					Request.Method.POST, VolleyApplication.getMyContext()
							.getString(R.string.http_getmytrips),
					createMyReqSuccessListener(), createMyReqErrorListener()) {
				// Volley calls this when it builds the POST body, and the session id comes from
				// the enclosing call. Only the listedrides section is asked for with "1"; every
				// other section flag is "0".
				public Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> params = new HashMap<String, String>();
					params.put(SESSIONID, sessionid);
					params.put(FEEDBACK, "0");
					params.put(BALANCE, "0");
					params.put(LISTEDRIDES, "1");
					params.put(DRIVERRES, "0");
					params.put(RIDERRES, "0");
					params.put(HISTORY, "0");
					params.put(VIEWING, "0");
					params.put(SETVIEWED, "0");

					if (pref_bug_issue) {
						// session id is left out of the log
						Map<String, String> loggedParams = new HashMap<String, String>(params);
						loggedParams.remove(SESSIONID);
						Crashlytics.log(Log.ERROR, TAG, "Api params: "
								+ loggedParams);
					}
					return params;
				};
			};
			// Queuing returns at once and the reply arrives later on a listener, so callers learn
			// the outcome only from the EventBus events.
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
				// A failed request takes the same path as a reply: the error's string text is
				// cleared, counted and rewritten just like server output.
				setResponseSuccess(error.toString());
			}
		};
	}

	// -----------------------------------------------------------------------------------
	private void setResponseSuccess(String result) {

		if (pref_bug_issue) {
			Crashlytics.log(Log.ERROR, TAG, "JSON result ..." + result);
		}

		// The table is emptied before the reply is checked. An error, an empty list or a parse
		// failure therefore all leave no stored rides, and a partial parse leaves only the rides
		// stored before it failed.
		clearData();

		// Counts are taken on the raw text before any rewriting. A character that never occurs
		// maps to null, which is why both counts are null-checked below.
		Map<Character, Integer> counts = getCharFreq(result);
		Integer iQuotes = counts.get('"');
		Integer iColon = counts.get(':');

		// clean info and reformat for Gson tree handling
		String jaResult = result
				.replace("{\"serial\": [\t{\t\"listedrides\": [{",
						"{  \n   \"listedrides\":[  \n            {")
				.replace("\t", "").replace("}]}", "}")
				.replace("\"point\": {", "")
				.replace("}    }]", "}]")
				.replace("}]", "]")
				.replace("}\n    }", "}]\n    }")
				.replace("}{", "},{").replace("},{", ",{")
				.replace("}\n}", "}]\n}");

		// A reply passes only with at least four double quotes and at least one colon. For
		// example, {"a":1} has two quotes and fails, while {"a":"b"} has four and passes.
		if ((iQuotes != null) && (iColon != null) && (iQuotes > 3)
				&& (iColon > 0)) {
			GsonBuilder builder = new GsonBuilder();
			builder.excludeFieldsWithoutExposeAnnotation();
			builder.serializeNulls();
			builder.create();

			// This exact match depends on the ordered replace calls above turning a reply with no
			// rides into exactly this text. Their order matters, e.g. "}{" becomes ",{" only
			// because the "}{" replace runs before the "},{" one.
			if (jaResult.equals("{\"listedrides\": []}")) {
				EventBus.getDefault()
						.post(new ApiMyTripsQueryResponseDone("noentries"));
			} else {
				JSONArray jaresult = null;

				try {
					// The rewritten text must be one JSON object holding a listedrides array. On
					// any JSONException the rewritten text is forwarded as a VolleyReturnEvent and
					// the done event is skipped, while rides inserted earlier in the loop stay
					// stored.
					JSONObject jobj = new JSONObject(jaResult);
					jaresult = jobj.getJSONArray(LISTEDRIDES);
					for (int i = 0; i <= jaresult.length() - 1; i++) {
						// Each element's JSON text is turned into a model with a default Gson
						// instance and then stored before the next element is read.
						Gson gson1 = new Gson();
						mytripsReadDatumModel = gson1.fromJson(
								jaresult.get(i).toString(),
								MyTripsReadDatumModel.class);
						addPOJOtoDB();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					EventBus.getDefault().post(new VolleyReturnEvent(jaResult));
					return;
				}

				// Sent only after every element of the array was parsed and inserted.
				EventBus.getDefault()
						.post(new ApiMyTripsQueryResponseDone("done"));
			}

		} else {

			// Reached when the count test fails; the rewritten text, not the raw reply, is
			// forwarded.
			EventBus.getDefault().post(new VolleyReturnEvent(jaResult.toString()));
			if (pref_bug_issue) {
				Crashlytics.log(Log.ERROR, TAG,
						"JSON result Volley Return ..." + jaResult);
			}
		}
	}
	
	// -----------------------------------------------------------------------------------
	public static Map<Character, Integer> getCharFreq(String s) {
		// Tallies each character of the string, and a null string gives an empty map. For example,
		// {"a":"b"} gives '"' 4, ':' 1, '{' 1 and '}' 1.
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
		insertPOJOtoDB();
	}

	// -----------------------------------------------------------------------------------
	private void insertPOJOtoDB() {

		ContentResolver cr2 = VolleyApplication.getMyContext()
				.getContentResolver();
		ContentValues values = new ContentValues();

		Mapper mapper = new Mapper();

		MyTripsReadDatumModel vmytripsReadDatumModel = mapper.map(
				mytripsReadDatumModel, MyTripsReadDatumModel.class);

		// Every row gets this same fixed ids value and the session id stored in preferences, not
		// one taken from the reply.
		values.put("ids", 1464);
		values.put("serial",
				vmytripsReadDatumModel.getSerial());
		values.put("sessionid",
				PrefUtils.getprefSessionID(VolleyApplication.getMyContext()));
		// ddatetime is always written as 0.0; no value from the reply feeds it.
		values.put("ddatetime", 0.0f);
		// Coordinates arrive as strings: null or empty gives 0.0, otherwise Double.parseDouble is
		// used. Its NumberFormatException is not caught here, nor by the JSONException handler in
		// setResponseSuccess.
		values.put(
				"olat",
				(((vmytripsReadDatumModel.getOlat() != null)
						&& (vmytripsReadDatumModel.getOlat().length() > 0)) ? Double
						.parseDouble(vmytripsReadDatumModel.getOlat()) : 0.0));
		values.put(
				"olon",
				(((vmytripsReadDatumModel.getOlon() != null)
						&& (vmytripsReadDatumModel.getOlon().length() > 0)) ? Double
						.parseDouble(vmytripsReadDatumModel.getOlon()) : 0.0));
		// The int 0 fallback is promoted to double by the conditional, so dlat and dlon are stored
		// as doubles just like olat and olon.
		values.put(
				"dlat",
				(((vmytripsReadDatumModel.getDlat() != null)
						&& (vmytripsReadDatumModel.getDlat().length() > 0)) ? Double
						.parseDouble(vmytripsReadDatumModel.getDlat()) : 0));
		values.put(
				"dlon",
				(((vmytripsReadDatumModel.getDlon() != null)
						&& (vmytripsReadDatumModel.getDlon().length() > 0)) ? Double
						.parseDouble(vmytripsReadDatumModel.getDlon()) : 0));
		values.put("type", vmytripsReadDatumModel.getType());
		
		// subtitle is stored without surrounding whitespace
		values.put("subtitle", vmytripsReadDatumModel.getSubtitle() != null ? vmytripsReadDatumModel.getSubtitle().trim() : "");
		
		values.put("exp", vmytripsReadDatumModel.getExp());
		values.put("expdisplay",
				vmytripsReadDatumModel.getExpdisplay());

		values.put("ocity",
				vmytripsReadDatumModel.getOcity());
		values.put("ostate",
				vmytripsReadDatumModel.getOstate());
		values.put("pickupaddress1",
				vmytripsReadDatumModel.getPickupaddress());
		values.put("pickupcitystate",
				vmytripsReadDatumModel.getPickupcitystate());
		values.put(
				"pickuplat",
				(((vmytripsReadDatumModel.getPickuplat() != null)
						&& (vmytripsReadDatumModel.getPickuplat().length() > 0)) ? Double
						.parseDouble(vmytripsReadDatumModel.getPickuplat())
						: 0));
		values.put(
				"pickuplon",
				(((vmytripsReadDatumModel.getPickuplon() != null)
						&& (vmytripsReadDatumModel.getPickuplon().length() > 0)) ? Double
						.parseDouble(vmytripsReadDatumModel.getPickuplon())
						: 0));
		values.put("radius",
				vmytripsReadDatumModel.getRadius());
		values.put("istoday",
				vmytripsReadDatumModel.getIstoday());
		values.put("fee", vmytripsReadDatumModel.getFee());
		// A missing mode is stored as a single space rather than null.
		values.put(
				"mode",
				vmytripsReadDatumModel.getMode() != null ? vmytripsReadDatumModel
						.getMode() : " ");

		// One insert per call, through a different URI from the one clearData deletes through.
		cr2.insert(HONKDBProvider.CONTENT_URI_MYTRIPS, values);

	}

	// -----------------------------------------------------------------------------------
	private void clearData() {

		ContentResolver cr3 = VolleyApplication.getMyContext()
				.getContentResolver();
		// With a null selection and null arguments, every row reachable through the clear URI is
		// deleted.
		cr3.delete(HONKDBProvider.CONTENT_URI_MYTRIPS_CLEAR, null, null);
	}

	// -----------------------------------------------------------------------------------
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) VolleyApplication
				.getMyContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		// False when there is no active network or when it is not connected.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	// -----------------------------------------------------------------------------------
	private void apiNetworkUnAvailableMsg(String _purpose) {

		String mReturn = VolleyApplication.getMyContext() .getString(R.string.str_internet_connection_unavailable);
		EventBus.getDefault().post(new VolleyReturnEvent(mReturn));
	}
}
