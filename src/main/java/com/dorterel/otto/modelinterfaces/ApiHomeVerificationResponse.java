/*
 * Asks the home verification endpoint about a given session and reports the answer on the event
 * bus, storing nothing. apiHomeVerificationResponse checks connectivity and queues a POST, and
 * both callbacks feed setResponseSuccess. A reply with at least four double quotes and one colon
 * is posted unchanged as ApiHomeVerificationResponseDone. Anything else, including error text that
 * fails that test, is posted as a VolleyReturnEvent.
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
import com.dorterel.otto.models.HomeVerificationDatumModel;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.eventbus.ApiHomeVerificationResponseDone;
import com.dorterel.otto.util.eventbus.VolleyReturnEvent;
import com.dorterel.otto.volley.MyVolley;
import com.dorterel.otto.zmainapp.VolleyApplication;
import com.google.gson.GsonBuilder;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class ApiHomeVerificationResponse {
	
	// CONTSTANTS
	public static final String SESSIONID="sessionid";
    public static final String IS_MVP="is_mvp";


	// Tag to be used for LOG
	private static final String TAG = ApiHomeVerificationResponse.class.getSimpleName();
	
	private static final String PREF_BUG_ISSUE = "PREF_BUG_ISSUE";
	/**
	 * Read once in the constructor, so a later change to the preference only affects new
	 * instances.
	 */
	private boolean pref_bug_issue;


	HomeVerificationDatumModel homeverificationDatumModel;

	// Constructor
	public ApiHomeVerificationResponse() {
		pref_bug_issue = PrefUtils.getPrefBugIssue(VolleyApplication.getMyContext());
	}
	
	/**
	 * sessionid is final so the anonymous request can read it when Volley builds the body; here it
	 * comes from the caller, not from preferences.
	 */
	public void apiHomeVerificationResponse (final String sessionid) {

		if (!isNetworkAvailable()) {
			apiNetworkUnAvailableMsg("checking your Sign in");
		} else {
			
			/**********************
			 * INITIATE VOLLEY POST *
			 **********************/
			
			RequestQueue myReqQueue = MyVolley.getRequestQueue();
	
			/**********************
			 * VOLLEY newRequestQueue POST *
			 **********************/
	
			
			StringRequest myReq = new StringRequest(Request.Method.POST, VolleyApplication.getMyContext().getString(R.string.http_homeverification),
	
					createMyReqSuccessListener(),
	
					createMyReqErrorListener()) {
	
					@Override
					public Map<String, String> getParams() throws AuthFailureError {
	
							Map<String, String> params = new HashMap<String, String>();
	
							// the POST parameters:
                            params.put(SESSIONID, sessionid);
                            // is_mvp is sent as the fixed string 1 on every request.
                            params.put(IS_MVP,"1");

							if (pref_bug_issue) {
								// Logs only the endpoint URL, before the parameters are logged
								// below.
								Crashlytics.log(Log.ERROR, TAG, "url: " + VolleyApplication.getMyContext().getString(R.string.http_homeverification));
							}
							
							if (pref_bug_issue) {
								// keep the session id out of the logs
								Map<String, String> loggedParams = new HashMap<String, String>(params);
								// The session id is removed from the logged copy; is_mvp is still
								// logged.
								loggedParams.remove(SESSIONID);
								Crashlytics.log(Log.ERROR, TAG, "Api params: " + loggedParams);
							}
		
							return params;
					}
			};
	
			// Returns at once; the answer arrives later on the listeners below.
			myReqQueue.add(myReq);
		}
		
	}

	/**********************
	 * CREATE REQUEST HANDLER SUCCESS
	 **********************/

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

				// Errors go through the same path with their toString text, so they are reported
				// as a VolleyReturnEvent unless that text passes the count test.
				setResponseSuccess (error.toString());

			}
		};
	}
	
	private void setResponseSuccess (String result) {

		if (pref_bug_issue)
			Crashlytics.log(Log.ERROR, TAG, "JSON result ..." + result);
		
		// Only characters are counted and the text is never parsed, so any string with four quotes
		// and a colon is treated as a verification reply.
		Map<Character, Integer> counts = getCharFreq(result);
		Integer iQuotes  = counts.get('\"');	
		Integer iColon  = counts.get(':');

			
		// {"ok":"yes"} has 4 quotes and 1 colon and is posted as done; {"ok":1} has only 2 quotes
		// and becomes a VolleyReturnEvent.
		if ((iQuotes != null) && (iColon != null) && ((iQuotes > 3) && (iColon > 0))) {
			
			GsonBuilder gsonb = new GsonBuilder();
			gsonb.excludeFieldsWithoutExposeAnnotation();
			gsonb.serializeNulls();

			gsonb.create();

			if (result != null) {

				// Subscribers receive the whole raw reply text and must parse it themselves.
				ApiHomeVerificationResponseDone onEventReturnHomeVerification = new ApiHomeVerificationResponseDone(result.toString());
				EventBus.getDefault().post(onEventReturnHomeVerification);

			} else {

				ApiHomeVerificationResponseDone onEventReturnHomeVerification = new ApiHomeVerificationResponseDone("Null response");
				EventBus.getDefault().post(onEventReturnHomeVerification);
			}

		} else {
			VolleyReturnEvent onEventReturnHomeVerification = new VolleyReturnEvent(result.toString());
			EventBus.getDefault().post(onEventReturnHomeVerification);	
			
			if (pref_bug_issue)
				Crashlytics.log(Log.ERROR, TAG, "JSON result Volley Return ..." + result);
		}
		


	}
	
	/**
	 * Counts each character. A null string gives an empty map, so both counts in
	 * setResponseSuccess are null and the test fails.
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
}
