/*
 * Asks the make-call endpoint to place a call to a recipient serial and reports the server's
 * message on the event bus. apiMakeCallResponse stores the serial in a field, checks connectivity
 * and queues a POST, and getParams reads that field later, when Volley builds the body. Both
 * callbacks feed setResponseSuccess, which counts quotes and colons on the raw text, cleans a copy
 * and, if the counts pass, parses that copy with Gson into MakeCallMessageDatumModel. A parsed
 * reply yields ApiMakeCallResponseDone with its message; a failed count or a failed parse yields a
 * VolleyReturnEvent carrying the cleaned text.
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
import com.dorterel.otto.models.MakeCallMessageDatumModel;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.eventbus.ApiMakeCallResponseDone;
import com.dorterel.otto.util.eventbus.VolleyReturnEvent;
import com.dorterel.otto.volley.MyVolley;
import com.dorterel.otto.zmainapp.VolleyApplication;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class ApiMakeCallResponse {

	// CONSTANTS
	private static final String TAG_SERIAL = "serial";
	private static final String TAG_SESSIONID = "sessionid";
	private static final String TAG_USERSERIAL = "userserial";
	public static final String DONE ="done";
	public static final String FAILED ="failed";

	// Tag to be used for LOG
	private static final String TAG = ApiMakeCallResponse.class.getSimpleName();
	
	private static final String PREF_BUG_ISSUE = "PREF_BUG_ISSUE";
	/**
	 * Read once in the constructor; it gates only the Crashlytics calls, not the logcat line in
	 * getParams.
	 */
	private boolean pref_bug_issue;
	
	//Constants
	public static final String SESSIONID="sessionid";
    public static final String RECIPIENTSERIAL ="recipientserial";

	private MakeCallMessageDatumModel makecallmessagedatummodel;

	private String mRecipientserial ="";

	// Constructor
	public ApiMakeCallResponse() {
		pref_bug_issue = PrefUtils.getPrefBugIssue(VolleyApplication.getMyContext());
	}
	
	public void apiMakeCallResponse (final String _recipientserial) {

		// Set before the network check, so it changes even when no request is sent. getParams
		// reads the field, not the argument, at send time, so it sends whatever the field holds
		// then.
		mRecipientserial = _recipientserial;

		if (!isNetworkAvailable()) {
			apiNetworkUnAvailableMsg("Signing in");
		} else {
			
			/**********************
			 * INITIATE VOLLEY POST *
			 **********************/
			
			RequestQueue myReqQueue = MyVolley.getRequestQueue();
	
			/**********************
			 * VOLLEY newRequestQueue POST *
			 **********************/
	
			
			StringRequest myReq = new StringRequest(Request.Method.POST, VolleyApplication.getMyContext().getString(R.string.http_makecall),
	
					createMyReqSuccessListener(),
	
					createMyReqErrorListener()) {
	
					@Override
					public Map<String, String> getParams() throws AuthFailureError {
	
							Map<String, String> params = new HashMap<String, String>();
	
							// the POST parameters:
                            params.put(SESSIONID, PrefUtils.getprefSessionID(VolleyApplication.getMyContext()));
                            params.put(RECIPIENTSERIAL, mRecipientserial);

							// keep the session id out of the logs
							Map<String, String> loggedParams = new HashMap<String, String>(params);
							loggedParams.remove(SESSIONID);
		
							Log.d(getClass().getSimpleName(), "-- -- -- Api params: " + loggedParams);

							if (pref_bug_issue)
								Crashlytics.log(Log.ERROR, TAG, "Api params: " + loggedParams);
		
							return params;
					}
			};
	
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

				setResponseSuccess (response);
							
			}
		};
	}

	private Response.ErrorListener createMyReqErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

				// Errors reuse the success path with their toString text, so they become a
				// VolleyReturnEvent unless that text passes the count test.
				setResponseSuccess (error.toString());
			}
		};
	}
	
	private void setResponseSuccess (String result) {
		
		if (pref_bug_issue)
			Crashlytics.log(Log.ERROR, TAG, "JSON result ..." + result);
		
		// The counts come from the raw text, while the parse below uses the cleaned copy.
		Map<Character, Integer> counts = getCharFreq(result);
		Integer iQuotes  = counts.get('\"');	
		Integer iColon  = counts.get(':');
		
		String resultant = result.replace("\t", "");	
		// Drops the comma after each age" sequence. Tabs are stripped first, so age"<tab>, also
		// becomes age" here.
		resultant = resultant.replace("age\",", "age\"");
		// }{ becomes },{ so back-to-back objects are separated by commas.
		resultant = resultant.replace("}{", "},{");
				
			
		if ((iQuotes != null) && (iColon != null) && ((iQuotes > 3) && (iColon > 0))) {
			
			// Only fields marked @Expose in MakeCallMessageDatumModel are filled; serializeNulls
			// affects only Gson's output, not this parse.
			GsonBuilder gsonb = new GsonBuilder();
			gsonb.excludeFieldsWithoutExposeAnnotation();
			gsonb.serializeNulls();
	
			// Creation of the final Gson object
	
			Gson gson = gsonb.create();
	
			try {
				// Malformed JSON throws JsonSyntaxException, a subclass of JsonParseException, so
				// it is caught here too. Then only the VolleyReturnEvent is posted, and the done
				// event is skipped.
				makecallmessagedatummodel = gson.fromJson(resultant.toString(), MakeCallMessageDatumModel.class);
			} catch (JsonParseException e) {
				EventBus.getDefault().post(new VolleyReturnEvent(resultant.toString()));
				return;
			}

			// Subscribers get only the message from the parsed model, not the rest of the reply.
			ApiMakeCallResponseDone onEventMakeCallMessage = new ApiMakeCallResponseDone(makecallmessagedatummodel.getMessage());
			EventBus.getDefault().post(onEventMakeCallMessage);			
		} else {
			// Carries the cleaned copy, not the raw reply.
			VolleyReturnEvent signinMessageDatumModel = new VolleyReturnEvent(resultant.toString());
			EventBus.getDefault().post(signinMessageDatumModel);	
			
			if (pref_bug_issue)
				Crashlytics.log(Log.ERROR, TAG, "JSON result Volley Return ..." + resultant);
		}
		
	}
	
	/**
	 * Counts each character: "m":"x" gives 4 quotes and 1 colon, which passes the test. A null
	 * string gives an empty map, so both counts are null and the test fails.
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
