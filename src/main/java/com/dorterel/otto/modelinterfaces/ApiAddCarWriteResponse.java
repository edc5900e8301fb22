/*
 * Sends a car's plate, state and description to the add-car endpoint and reports the outcome on
 * EventBus. The caller must first post an AddCarWriteDatumModel as a sticky event.
 * apiAddCarWriteResponse then queues a Volley POST whose getParams removes that sticky event and
 * builds the form fields from it. Response and error text both enter setResponseSuccess, which
 * posts ApiAddCarWriteResponseDone with the cleaned text when it looks like JSON, and a
 * VolleyReturnEvent otherwise. Offline, only the unavailable-connection message is posted.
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
import com.dorterel.otto.models.AddCarWriteDatumModel;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.eventbus.ApiAddCarWriteResponseDone;
import com.dorterel.otto.util.eventbus.VolleyReturnEvent;
import com.dorterel.otto.volley.MyVolley;
import com.dorterel.otto.zmainapp.VolleyApplication;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class ApiAddCarWriteResponse {

	private static final String TAG = ApiAddCarWriteResponse.class.getSimpleName();	
	private static final String PREF_BUG_ISSUE = "PREF_BUG_ISSUE";
	
	/**
	 * Form field names sent in the POST body.
	 */
	public static final String SESSIONID = "sessionid";
	public static final String PASSWORD = "password";
	public static final String STATE = "state";
	public static final String PLATE = "plate";
	public static final String DESCR = "descr";
	
	/**
	 * Read once at construction. When true, params without the password and the response text are
	 * written to the Crashlytics log.
	 */
	private boolean pref_bug_issue = PrefUtils.getPrefBugIssue(VolleyApplication
			.getMyContext());
	
	
    /** - - - - - - - - - -  - - - - - - - - - -  - - - - - - - - - -  - - - - - - - - - - 
     * apiAddCarWriteResponse
     * posts the sticky AddCarWriteDatumModel to the add-car endpoint
     */
    public void apiAddCarWriteResponse() {
    	
    	// Offline, nothing is queued and the sticky model stays posted.
    	if(!isNetworkAvailable()){
    		apiNetworkUnAvailableMsg("saving Car information");
    	}else {

        RequestQueue requestQueue = MyVolley.getRequestQueue();
        StringRequest myReq = new StringRequest(Request.Method.POST,
                VolleyApplication.getMyContext().getString(R.string.http_addcar),
                createMyReqSuccessListener(),
                createMyReqErrorListener()) {

            @Override
            public Map<String, String> getParams() throws AuthFailureError {
        		// The sticky event is removed rather than just read, so each posted model feeds
        		// one request body. It has to be posted before Volley builds that body.
        		AddCarWriteDatumModel addcarWriteDatumModel = EventBus.getDefault().removeStickyEvent(
        				AddCarWriteDatumModel.class);

                Map<String, String> params = new HashMap<String, String>();
                params.put(SESSIONID, addcarWriteDatumModel.getSessionid());
                params.put(PASSWORD, addcarWriteDatumModel.getPassword().toString());
                params.put(STATE, addcarWriteDatumModel.getState().toString());
                params.put(PLATE, ((addcarWriteDatumModel.getPlate().toString() != null) ? addcarWriteDatumModel.getPlate().toString() : ""));
                params.put(DESCR, ((addcarWriteDatumModel.getDescr().toString() != null) ? addcarWriteDatumModel.getDescr().toString() : ""));
            	
                if(pref_bug_issue){
                	// The logged copy drops the password, while the params actually sent keep it.
                	Map<String, String> logParams = new HashMap<String, String>(params);
                	logParams.remove(PASSWORD);
                	Crashlytics.log(Log.ERROR, TAG, "Api params: " +logParams);
                }

                return params;

            }
        };
        requestQueue.add(myReq);
    	}
    	
    }

    
    /** - - - - - - - - - -  - - - - - - - - - -  - - - - - - - - - -  - - - - - - - - - - 
     * createMyReqSuccessListener() 
     * volley listener handing the response to setResponseSuccess()
     */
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
                // Volley error text takes the same path as a response body.
                setResponseSuccess(error.toString());
            }
        };
    }

  	
  	
	/** - - - - - - - - - -  - - - - - - - - - -  - - - - - - - - - -  - - - - - - - - - - 
  	 * setResponseSuccess() for any responses, including VolleyErrors
      * posts JSON-looking results as done, otherwise the raw text
  	 */
   private void setResponseSuccess(String result){
   	
   	if(pref_bug_issue){
   		Crashlytics.log(Log.ERROR, TAG, "JSON result ..." +result);
   	}
   	
	// Counts are taken from the unmodified result, before tabs are stripped.
	Map<Character, Integer> map = getCharFreq(result);
	Integer numberOfDoubleQuotes = map.get('"');
	Integer numberOfColons = map.get(':');
	String mNewResult = result;
	mNewResult = mNewResult.replace("\t", "");
	// Adjacent objects are comma-separated. The cleaned text, not the original, is what either
	// event carries.
	mNewResult = mNewResult.replace("}{", "},{");
	
	// The test is more than three double quotes and one colon or more. {"ok":"1"} passes with four
	// quotes and one colon, while text with no double quotes goes to the VolleyReturnEvent branch.
	if((numberOfDoubleQuotes != null && numberOfColons != null) && (numberOfDoubleQuotes > 3 && numberOfColons > 0)){
			GsonBuilder gson = new GsonBuilder();
			gson.excludeFieldsWithoutExposeAnnotation();
			gson.serializeNulls();
			Gson gsonQueue = gson.create();
		// The event carries the cleaned text as-is, for subscribers to interpret.
		EventBus.getDefault().post(
				new ApiAddCarWriteResponseDone(mNewResult));
	}else {
		
		EventBus.getDefault().post(
				new VolleyReturnEvent(mNewResult.toString()));
		
		if(pref_bug_issue){
			Crashlytics.log(Log.ERROR, TAG, "JSON result Volley Return ..." +mNewResult);
		}
	}

 	
   }
	
   /** create a Hashmap counter for each unique Character in this String */
   public static Map<Character, Integer> getCharFreq(String s) {
   	// "{"a":1}" gives two quotes and one colon. A null string gives an empty map, so lookups
   	// return null, not zero.
   	Map<Character, Integer> charFreq = new HashMap<Character, Integer>();
   	if (s != null) { 
	   	char[] chars = s.toCharArray();
	   	for (Character c : chars) {
	   		Integer count = charFreq.get(c);
	   		charFreq.put(c, count == null ? 1 : count + 1);
	   	}
   	}
   	return charFreq;
   }

  	
  
  
    /** check for Network */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) VolleyApplication.getMyContext().getSystemService(Context.CONNECTIVITY_SERVICE); 
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A null active network is treated as offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

/** - - - - - - - - - - - - - - - - - - - - - - - - - -
 * apiNetworkUnAvailableMsg
 *
 */
private void apiNetworkUnAvailableMsg(String _purpose) {

	String mReturn = VolleyApplication.getMyContext().getString(
			R.string.str_internet_connection_unavailable);

	// The localized unavailable-connection string goes out as a VolleyReturnEvent, the same type
	// used for non-JSON results.
	EventBus.getDefault().post(new VolleyReturnEvent(mReturn));
}
    
	
}
