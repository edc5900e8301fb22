/*
 * Downloads a rider/driver trip history for a session, optionally for one user serial, and
 * replaces the stored history with it. apiGetRiderHistoryResponse queues a Volley POST, and both
 * the success and the error text reach setResponseSuccess. That method keeps the text in the
 * result field and wraps and repairs it into a JSON object. If the raw text passed the quote and
 * colon check, it calls addPOJOtoDB, which clears the history table through the content provider,
 * inserts one row per array element and posts ApiGetRiderHistoryQueryRespDone. Text that fails the
 * check, and a missing network, are posted as a VolleyReturnEvent.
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
import com.dorterel.otto.models.GetRiderHistoryDatumModel;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.eventbus.ApiGetRiderHistoryQueryRespDone;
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

public class ApiGetRiderHistoryQueryResponse {
	

	private static final String TAG = ApiGetRiderHistoryQueryResponse.class.getSimpleName();
	private static final String PREF_BUG_ISSUE = "PREF_BUG_ISSUE";
	
	public static final String SESSIONID = "sessionid";
	public static final String USERSERIAL = "userserial";
	
	// parsed server reply
	GetRiderHistoryDatumModel getriderhistorydatummodel;
	String mylevel = "";
	/**
	 * Holds the latest reply after wrapping; setResponseSuccess writes it before addPOJOtoDB reads
	 * it.
	 */
	String result = "";
	String jaResult = null;
	JSONArray jaresult = null;

	Gson gson = null;

	/**
	 * Set only when Volley builds the request body.
	 */
	String myUserSerial = "";
	
	/**
	 * Read once, when the object is built; when true, the URL, request keys and failed replies
	 * also go to the Crashlytics log.
	 */
	private boolean pref_bug_issue = PrefUtils.getPrefBugIssue(VolleyApplication.getMyContext());
	
	public void apiGetRiderHistoryResponse(final String sessionid, final String _userserial) {
		  		
		// check for network connection 
		if (!isNetworkAvailable()) {
			apiNetworkUnAvailableMsg("retrieving Rider/Driver history");
		} else {			
			RequestQueue queue = MyVolley.getRequestQueue();
			StringRequest myReq = new StringRequest(Request.Method.POST, 
					VolleyApplication.getMyContext().getString(R.string.http_getriderhistory),
					createMyReqSuccessListener(), 
					createMyReqErrorListener() ) {
						
						@Override 
						public Map<String, String> getParams() throws AuthFailureError {
							final Map<String, String> params = new HashMap<String, String>();
		               		params.put(SESSIONID, sessionid);
		               		// An empty serial leaves the userserial field out; a null serial
		               		// throws here while the body is built.
		               		if (_userserial.length() > 0) {
		               			params.put(USERSERIAL, _userserial );
		               		}		               		
		            		myUserSerial = _userserial;
		                    
		                   if (pref_bug_issue) {
		                  	 Crashlytics.log(Log.ERROR, TAG, "url: " + VolleyApplication.getMyContext().getString(R.string.http_getriderhistory) );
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
	           setResponseSuccess(response );
	        }
	    };
	}

	private Response.ErrorListener createMyReqErrorListener() {
	    return new Response.ErrorListener() {
	        @Override
	        public void onErrorResponse(VolleyError error) { 
	        	// The error's toString text is handled like a reply, so unless it has four quote
	        	// marks and a colon it is posted as a VolleyReturnEvent.
	        	setResponseSuccess(error.toString());   // just use the error.toString()
	        }
	    };
	}

	// get results from the call 
	private void setResponseSuccess(String _result) {
		
			result = _result;
			
			// Counts are taken on the raw reply, before the wrapper below adds two quote marks and
			// a colon of its own, so wrapping cannot make a plain error string pass the check.
			Map<Character, Integer> counts = getCharFreq(result);
			Integer iQuotes = counts.get('"');
			Integer iColon = counts.get(':');
			
			// wrap the reply so the array can be read under a named key
			result = "{\"getriderhistorydatummodel\": " + result + "}";
			// Drops a comma right after an opening bracket, removes tabs and puts commas between
			// adjacent objects, anywhere in the text. Example: [,{"a":1}{"a":2}] becomes
			// {"getriderhistorydatummodel": [{"a":1},{"a":2}]}.
			result = result.replace("[,{", "[{");
			result = result.replace("\t", "");
			result = result.replace("}{", "},{");
			String jsonString = result;
			
			try {
				JSONObject jsonObj = new JSONObject(jsonString);
			} catch (JSONException e)  {
				e.printStackTrace();
			}
			
			// Same rule as the other query classes: four or more quote marks and at least one
			// colon in the unwrapped reply.
			if ((iQuotes != null) && (iColon != null) && (iQuotes > 3) && (iColon > 0)) {
				GsonBuilder gsonBuilder = new GsonBuilder();
				gsonBuilder.excludeFieldsWithoutExposeAnnotation();			
				gsonBuilder.serializeNulls();
				gsonBuilder.create();
				
				addPOJOtoDB();
			
			} else {
				
				EventBus.getDefault().post(new VolleyReturnEvent(result.toString()));
				
				if (pref_bug_issue) {
					Crashlytics.log(Log.ERROR, TAG, "JSON result Volley Return ..." + result );
				}
				
			}
	
	} 
	


	private void ResponseDeserialization(Gson gson) {
		jaresult = null;
		jaResult = null;
		
		if (isJSONValid(result)) {
			try {
				JSONObject jo = new JSONObject(result);
				jaresult = jo.getJSONArray("getriderhistorydatummodel");
				jaResult=jaresult.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	// both JSONArray and JSONObject strings count as valid
	public boolean isJSONValid(String test) {
	    try {
	        new JSONObject(test);
	    } catch (JSONException ex) {
	        try {
	            new JSONArray(test);
	        } catch (JSONException ex1) {
	            return false;
	        }
	    }
	    return true;
	}
	
	/**
	 * Counts each character; null gives an empty map, so the caller's get returns null.
	 */
	public static Map<Character, Integer> getCharFreq(String s) {
		Map<Character, Integer> charFreq = new HashMap<Character, Integer>();
		if (s != null) {
			char[] c = s.toCharArray();
			for (Character ch : c) {
				Integer freq = charFreq.get(ch);
				charFreq.put(ch, freq == null ? 1 : freq + 1);
			}
		}
		return charFreq;
	}  
	
		private void addPOJOtoDB() {
			// Clearing first leaves only this reply's rows; the table is cleared even when the
			// array can't be read, leaving it empty.
			clearData();

			ContentResolver cr2 = VolleyApplication.getMyContext().getContentResolver();
			ContentValues values = new ContentValues();
			
			getriderhistorydatummodel = new GetRiderHistoryDatumModel();
 		
			try {
				JSONObject jo = new JSONObject(result);
				// If result is not an object with this array key, jaresult stays null, no rows are
				// inserted, and the done event is still posted.
				jaresult = jo.getJSONArray("getriderhistorydatummodel");
			} catch (JSONException e) {
				jaresult = null;
				e.printStackTrace();
			}
    
			if (jaresult != null) {
	        	// Runs once per array element; an empty array inserts nothing.
	        	for (int j=0; j<=jaresult.length()-1; j++) {
	        		try {
		    			JSONObject oneObject = jaresult.getJSONObject(j);
		    			
		    			// getString throws JSONException when a key is absent, which skips that
		    			// row while later rows are still inserted. values is reused, but all nine
		    			// keys are put again before each insert, so a row carries nothing from the
		    			// previous one. Server keys triptype, comment, commentp, thumbp, amount
		    			// and completedtime land in columns of other names.
		    			values.put("type", (oneObject.getString("triptype") != null) ? oneObject.getString("triptype") : " ");
		    			values.put("name", (oneObject.getString("name") != null) ? oneObject.getString("name") : " ");
		    			values.put("comments", (oneObject.getString("comment") != null) ? oneObject.getString("comment") : " ");
		    			values.put("thumb", (oneObject.getString("thumb") != null) ? oneObject.getString("thumb") : " ");
		    			values.put("comments_payment", (oneObject.getString("commentp") != null) ? oneObject.getString("commentp") : " ");
		    			values.put("thumb_payment", (oneObject.getString("thumbp") != null) ? oneObject.getString("thumbp") : " ");
		    			values.put("status", (oneObject.getString("status") != null) ? oneObject.getString("status") : " ");
		    			values.put("payment", (oneObject.getString("amount") != null) ? oneObject.getString("amount") : " ");
		    			values.put("completed_timestamp", (oneObject.getString("completedtime") != null) ? oneObject.getString("completedtime") : " ");
		    			
		    			cr2.insert(HONKDBProvider.CONTENT_URI_COMMENT_HISTORY, values);						
	        		} catch (JSONException e) {
	        			e.printStackTrace();
	        		}
	    		}
			}
	    		// Posted after every pass, whether zero or many rows were inserted.
	    		EventBus.getDefault().post(new ApiGetRiderHistoryQueryRespDone("done"));
	    	}

	      

	    private void clearData() {
	    	ContentResolver cr2 = VolleyApplication.getMyContext().getContentResolver();
			// Uses a separate clear URI with no selection or arguments.
			cr2.delete(HONKDBProvider.CONTENT_URI_COMMENT_HISTORY_CLEAR, null, null);
	    }
	
	
	// check for Internet connectivity 
	private boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager = 
	          (ConnectivityManager) VolleyApplication.getMyContext().getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    // getActiveNetworkInfo returns null when no default network exists, hence the null check.
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	 
	private void apiNetworkUnAvailableMsg(String _purpose) {
		// Posts the generic unavailable text; the purpose argument is not included.
		String mReturn = VolleyApplication.getMyContext().getString(R.string.str_internet_connection_unavailable) ;

		EventBus.getDefault().post(new VolleyReturnEvent(mReturn));
	}
	

 
 }
