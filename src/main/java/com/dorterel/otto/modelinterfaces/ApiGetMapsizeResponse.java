/*
 * Requests a map size for a session and screen level, then turns the reply into a map zoom level.
 * apiGetMapsizeQueryResponse checks the network and queues a Volley POST whose form fields come
 * from getParams. Both the success and the error listener pass their text to setResponseSuccess.
 * That method uses getCharFreq to judge whether the text looks like JSON, parses it with Gson and
 * maps the size through mapsizeToMapZoom. It then posts the zoom as an
 * ApiGetMapsizeQueryResponseDone event; every other outcome, a missing network included, goes to
 * the default EventBus as a VolleyReturnEvent.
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
import com.dorterel.otto.models.GetMapsizeDatumModel;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.eventbus.ApiGetMapsizeQueryResponseDone;
import com.dorterel.otto.util.eventbus.VolleyReturnEvent;
import com.dorterel.otto.volley.MyVolley;
import com.dorterel.otto.zmainapp.VolleyApplication;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class ApiGetMapsizeResponse {

	private static final String TAG = ApiGetMapsizeResponse.class.getSimpleName();
	private static final String PREF_BUG_ISSUE = "PREF_BUG_ISSUE";
	
	public static final String SESSIONID = "sessionid";
	public static final String LEVEL = "level";
	
	GetMapsizeDatumModel getmapsizeReadDatumModel; 
		
	/**
	 * Read once, when the object is built; when true, the request keys, raw replies and failed
	 * text are also written to the Crashlytics log.
	 */
	private boolean pref_bug_issue = PrefUtils.getPrefBugIssue(VolleyApplication.getMyContext());

	private String requestedLevel = "";
	
	/**
	 * Returns at once; the result arrives later as one event on the default EventBus.
	 */
	public void apiGetMapsizeQueryResponse(final String sessionid, final String _screen_level ) {
		requestedLevel = _screen_level;

		// check for network connection 
		if (!isNetworkAvailable()) {
			apiNetworkUnAvailableMsg(VolleyApplication.getMyContext().getString(R.string.str_retrieving_ottos_mapsize));
			
		} else { 
			RequestQueue queue = MyVolley.getRequestQueue();
			// The body is the form map built in getParams.
			StringRequest myReq = new StringRequest(Request.Method.POST, 
					VolleyApplication.getMyContext().getString(R.string.http_getmapsize),
					createMyReqSuccessListener(), 
					createMyReqErrorListener()) {
						
						@Override 
						public Map<String, String> getParams() throws AuthFailureError {
							final Map<String, String> params = new HashMap<String, String>();
			               	params.put(SESSIONID, sessionid); 
			               	params.put(LEVEL, _screen_level);

			               // only the keys are logged, the session id stays out of the logs
			               Log.d(this.getClass().getSimpleName(), "---- Api params: " + params.keySet());
			               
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
		           // An error reaches the same handler as its toString text, so unless that text
		           // has four quote marks and a colon it ends as a VolleyReturnEvent.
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
				 
				// Any quoted key serial is renamed before parsing, so the model must declare the
				// new name to receive that value; failure events carry this renamed text.
				String goodJson = result.replace("\"serial\"","\"getgetmapsizedatummodel\"");

				
				// Needs at least four quote marks and one colon, enough for one quoted key with a
				// quoted value; a null count means the character never occurred. Example: text
				// with two quotes and one colon fails and is posted as a VolleyReturnEvent.
				if ((iQuotes != null) &&  (iColon != null) && (iQuotes > 3) && (iColon > 0)) {  
					try {
						GsonBuilder gsonBuilder = new GsonBuilder();
						gsonBuilder.excludeFieldsWithoutExposeAnnotation();	
						gsonBuilder.serializeNulls(); 
						   // above we EXCLUDE any fields that are NOT serialized w expose
						 
						Gson gson = gsonBuilder.create();
						
						// Overwrites the model left by any earlier reply; only fields marked with
						// Expose are filled.
						getmapsizeReadDatumModel = gson.fromJson(goodJson.toString(), GetMapsizeDatumModel.class);

					} catch (JsonParseException e) {
					    // A parse failure is posted as a VolleyReturnEvent.
					    EventBus.getDefault().post(new VolleyReturnEvent(goodJson.toString()));
					    return;
					}
		
					// convert the map size to a map zoom level
					int zoom;
					try {
						// Integer.valueOf throws NumberFormatException for a null, empty or
						// non-integer size; that is posted as a VolleyReturnEvent rather than
						// crashing.
						zoom = mapsizeToMapZoom(getmapsizeReadDatumModel.getMapsize());
					} catch (NumberFormatException e) {
						EventBus.getDefault().post(new VolleyReturnEvent(goodJson.toString()));
						return;
					}
					EventBus.getDefault().post(new ApiGetMapsizeQueryResponseDone(String.valueOf(zoom)));
				
				} else {
					EventBus.getDefault().post(new VolleyReturnEvent(goodJson.toString()));
					if (pref_bug_issue) {
						Crashlytics.log(Log.ERROR, TAG, "JSON result Volley Return ..." + goodJson );
					}		
				}
				   
				} 
	
	/**
	 * Counts how often each character occurs; null input gives an empty map. Example: "a":"b"
	 * gives the quote mark 4, colon 1, a 1 and b 1.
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
	    // getActiveNetworkInfo returns null when there is no default network, so both checks are
	    // needed.
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	 
	private void apiNetworkUnAvailableMsg(String _purpose) {
		String mReturn = VolleyApplication.getMyContext().getString(R.string.str_internet_connection_unavailable) ;

		EventBus.getDefault().post(new VolleyReturnEvent(mReturn));
	}	
	
	// determine MapZoomNumber from MapSize string sent back from server 
	
	private int mapsizeToMapZoom(String _mapsize) {
		
		Log.d(this.getClass().getSimpleName(), "---- zoom _mapsize is " + _mapsize);
		
		// Each halving of the size from 16777216 down to 16 raises the zoom by one, from 1 to 21,
		// except that sizes 8193 to 32768 all give 11. Example: 40000 is above 32768 but not above
		// 65536, so it gives 10; 5000 gives 12; 16 or below, negatives included, gives 21.
		int mZoom = 1;
		int mapsize = Integer.valueOf(_mapsize);

		if (mapsize > 16777216) {
			mZoom = 1;
		} else if (mapsize > 8388608) {
			mZoom = 2;
		} else if (mapsize > 4194304) {
			mZoom = 3;
		} else if (mapsize > 2097152) {
			mZoom = 4;
		} else if (mapsize > 1048576) {
			mZoom = 5;
		} else if (mapsize > 524288) {
			mZoom = 6;
		} else if (mapsize > 262144) {
			mZoom = 7;
		} else if (mapsize > 131072) {
			mZoom = 8;
		} else if (mapsize > 65536) {
			mZoom = 9;
		} else if (mapsize > 32768) {
			mZoom = 10;
		} else if (mapsize > 8192) {
			mZoom = 11;
		} else if (mapsize > 4096) {
			mZoom = 12;
		} else if (mapsize > 2048) {
			mZoom = 13;
		} else if (mapsize > 1024) {
			mZoom = 14;
		} else if (mapsize > 512) {
			mZoom = 15;
		} else if (mapsize > 256) {
			mZoom = 16;
		} else if (mapsize > 128) {
			mZoom = 17;
		} else if (mapsize > 64) {
			mZoom = 18;
		} else if (mapsize > 32) {
			mZoom = 19;
		} else if (mapsize > 16) {
			mZoom = 20;
		} else if (mapsize <= 16) {
			mZoom = 21;
		}	
		
		return mZoom;
	}
	

 }
