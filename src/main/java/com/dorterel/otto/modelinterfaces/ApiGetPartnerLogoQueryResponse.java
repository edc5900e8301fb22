/*
 * Fetches the partner logo and default location for a session through a Volley POST that sends
 * only the session id. Its success and error text both go to setResponseSuccess. Text that passes
 * the quote and colon check built on getCharFreq is parsed by Gson into the model field. The logo
 * URL is then posted as an ApiGetPartnerLogoQueryResponseDone event, and the latitude and
 * longitude are saved through PrefUtils. A failed check, a parse error or a missing network is
 * each posted on the default EventBus as a VolleyReturnEvent.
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
import com.dorterel.otto.models.GetPartnerLogoReadDatumModel;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.eventbus.ApiGetPartnerLogoQueryResponseDone;
import com.dorterel.otto.util.eventbus.VolleyReturnEvent;
import com.dorterel.otto.volley.MyVolley;
import com.dorterel.otto.zmainapp.VolleyApplication;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class ApiGetPartnerLogoQueryResponse {

	private static final String TAG = ApiGetPartnerLogoQueryResponse.class.getSimpleName();
	private static final String PREF_BUG_ISSUE = "PREF_BUG_ISSUE";
	
	public static final String SESSIONID = "sessionid";
	
	// parsed server reply
	GetPartnerLogoReadDatumModel getpartnerlogoReadDatumModel;
		
	/**
	 * Read once, when the object is built; when true, the URL, request keys and raw replies also
	 * go to the Crashlytics log.
	 */
	private boolean pref_bug_issue = PrefUtils.getPrefBugIssue(VolleyApplication.getMyContext());
	
	public void apiGetPartnerLogoQueryResponse(final String sessionid) { 
		
		// check for network connection 
		if (!isNetworkAvailable()) {
			apiNetworkUnAvailableMsg(VolleyApplication.getMyContext().getString(R.string.str_retrieving_ottos_partner_locationlogo));
			
		} else {
		
			RequestQueue queue = MyVolley.getRequestQueue();
			// The session id is the only form field.
			StringRequest myReq = new StringRequest(Request.Method.POST, 
						VolleyApplication.getMyContext().getString(R.string.http_getpartnerlogo),
						createMyReqSuccessListener(), 
						createMyReqErrorListener()) {
							
							@Override 
							public Map<String, String> getParams() throws AuthFailureError {
								final Map<String, String> params = new HashMap<String, String>();
			               	params.put(SESSIONID, sessionid); 
			                  
		               if (pref_bug_issue) {
		              	 Crashlytics.log(Log.ERROR, TAG, "url: " + VolleyApplication.getMyContext().getString(R.string.http_getpartnerlogo) );
		               }
		               // only the keys are logged, the session id stays out of the logs
		               if (pref_bug_issue) {
		              	 Crashlytics.log(Log.ERROR, TAG, "Api params: " + params.keySet() );
		               }
		                   
									return params;
							}
			};
			queue.add(myReq);
		}
	}
	
	// Volley listeners 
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
		           // The error's toString text takes the same path as a reply, so it is posted as
		           // a VolleyReturnEvent unless it has four quote marks and a colon.
		           setResponseSuccess(error.toString());
	        }
	    };
	}

	// get results from the call 
	private void setResponseSuccess(String result) {
				
		if (pref_bug_issue) {
			Crashlytics.log(Log.ERROR, TAG, "JSON result ..." + result );
		}		
		
		// count quotes and colons to tell a JSON reply from a plain error string
				Map<Character, Integer> counts = getCharFreq(result);
				Integer iQuotes = counts.get('"');
				Integer iColon = counts.get(':');
				
				// Any quoted key serial is renamed before parsing; the model must declare the new
				// name to receive that value, and failure events carry this renamed text.
				String goodJson = result.replace("\"serial\"","\"getsettingsreaddatummodel\"");
				
							
				// At least four quote marks and one colon are needed, as in one quoted key with a
				// quoted value; a null count means the character never appeared.
				if ((iQuotes != null) && (iColon != null) && (iQuotes > 3) && (iColon > 0)) {  
					try {
				
						GsonBuilder gsonBuilder = new GsonBuilder();
						gsonBuilder.excludeFieldsWithoutExposeAnnotation();	
						gsonBuilder.serializeNulls(); 
						   // above we EXCLUDE any fields that are NOT serialized w expose
						 
						Gson gson = gsonBuilder.create();
						
						// Replaces the model from any earlier reply; only fields marked with
						// Expose are filled.
						getpartnerlogoReadDatumModel = gson.fromJson(goodJson.toString(), GetPartnerLogoReadDatumModel.class);

					} catch (JsonParseException e) {
					    // A parse failure is posted as a VolleyReturnEvent and the saved
					    // lat/lon stay as they were.
					    EventBus.getDefault().post(new VolleyReturnEvent(goodJson.toString()));
					    return;
					}
	
				
					// The event is posted before the coordinates are stored, so code reacting to
					// it can still read the previous lat/lon from the preferences.
					EventBus.getDefault().post(new ApiGetPartnerLogoQueryResponseDone(getpartnerlogoReadDatumModel.getLogo_url()));

					// Both coordinates are stored as text through String.valueOf.
					PrefUtils.setPrefGPCdefaultLat(VolleyApplication.getMyContext(), String.valueOf(getpartnerlogoReadDatumModel.getLat()));
					PrefUtils.setPrefGPCdefaultLon(VolleyApplication.getMyContext(), String.valueOf(getpartnerlogoReadDatumModel.getLon()));

				} else {
					EventBus.getDefault().post(new VolleyReturnEvent(goodJson.toString()));
					if (pref_bug_issue) {
						Crashlytics.log(Log.ERROR, TAG, "JSON result Volley Return ..." + goodJson );
					}		
				}
				   
				} 
	
	/**
	 * Counts each character; null input gives an empty map, so the caller's get returns null.
	 */
	public static Map<Character, Integer> getCharFreq(String s) {
	    Map<Character, Integer> charFreq = new HashMap<Character, Integer>();
	 
	    if (s != null)
	    {
	        char[] c = s.toCharArray();

	        for (Character ch : c)
	        {
	            Integer freq = charFreq.get(ch);
	            charFreq.put(ch, freq == null ? 1 : freq + 1);
	        }
	    }
	    return charFreq;
	}

	// check for Internet connectivity 
	private boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager = 
	          (ConnectivityManager) VolleyApplication.getMyContext().getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    // getActiveNetworkInfo returns null when no default network exists, hence the null check
	    // before isConnected.
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	 
	private void apiNetworkUnAvailableMsg(String _purpose) {
		// Posts the generic unavailable text, whatever purpose is passed in.
		String mReturn = VolleyApplication.getMyContext().getString(R.string.str_internet_connection_unavailable) ;

		EventBus.getDefault().post(new VolleyReturnEvent(mReturn));
	}	
 }
