/*
 * Signs a user in by posting email and password to the auth endpoint and records the resulting
 * session in preferences. apiAuthWriteResponse keeps the password in mPassword and queues a Volley
 * POST, and both response and error text go to setResponseSuccess. A result counts as
 * authenticated only when it parses as a JSON object holding a non-empty sessionid and a
 * userserial. In that case serial, session and password are saved, the user is marked logged in,
 * and ApiAuthWriteResponseDone(DONE) is posted followed by LoggedInResponseEvent(DONE). Any other
 * result clears those preferences, marks the user logged out and posts
 * ApiAuthWriteResponseDone(FAILED).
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
import com.dorterel.otto.models.VolleyStringPOJO;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.eventbus.ApiAuthWriteResponseDone;
import com.dorterel.otto.util.eventbus.LoggedInResponseEvent;
import com.dorterel.otto.util.eventbus.VolleyReturnEvent;
import com.dorterel.otto.volley.MyVolley;
import com.dorterel.otto.zmainapp.VolleyApplication;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiAuthWriteResponse {

    private static final String TAG = ApiAuthWriteResponse.class.getSimpleName();
   
    private static final String PREF_BUG_ISSUE = "PREF_BUG_ISSUE";
    
	/**
	 * JSON keys: the wrapper array added around the body, plus the two fields read from its first
	 * element.
	 */
	private static final String TAG_SERIAL = "serial";
	private static final String TAG_USERSERIAL = "userserial";
	private static final String TAG_SESSIONID = "sessionid";
	
    /**
     * Payloads carried by ApiAuthWriteResponseDone.
     */
    public static final String FAILED = "failed";
    public static final String DONE = "done";
    public static final String EMAIL = "email";
    public static final String PASSWORD = "password";

    private boolean pref_bug_issue = PrefUtils.getPrefBugIssue(VolleyApplication
			.getMyContext());
    
    /**
     * Set at call time, before the network check, and saved to preferences only after a successful
     * sign-in.
     */
    private String mPassword = "";

  
    
    public void apiAuthWriteResponse(final String _email, final String _password) {

 
    	mPassword = _password;
    	
    	if(!isNetworkAvailable()){
    		apiNetworkUnAvailableMsg("Signing in");
    	}else {

        RequestQueue requestQueue = MyVolley.getRequestQueue();
        StringRequest myReq = new StringRequest(Request.Method.POST,
                VolleyApplication.getMyContext().getString(R.string.http_auth),
                createMyReqSuccessListener(),
                createMyReqErrorListener()) {

            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                // Called by Volley when it builds the POST body from the final arguments.
                Map<String, String> params = new HashMap<String, String>();
                params.put(EMAIL, _email);
                params.put(PASSWORD, _password);
                
                // Both the Logcat line and the Crashlytics log use this copy, which has the
                // password removed.
                Map<String, String> logParams = new HashMap<String, String>(params);
                logParams.remove(PASSWORD);
                Log.e(getClass().getSimpleName(),"-- -- -- Auth.php Api params: " + logParams);                

                // The email is saved as the last login address whenever the body is built, before
                // the server has answered.
                PrefUtils.setPrefLastEmailLogin(VolleyApplication.getMyContext(), _email);
            	
                if(pref_bug_issue){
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
                // Error text runs through the same parsing and normally ends in the failure
                // branch.
                setResponseSuccess(error.toString());
            }
        };
    }

    
 
    /** stores the session when the result carries a session id, otherwise clears it and reports failure */
    private void setResponseSuccess(String result){
    	
    	if(pref_bug_issue){
    		Crashlytics.log(Log.ERROR, TAG, "JSON result ..." +result);
    	}
    	
    	Map<Character, Integer> map = getCharFreq(result);
    	
    	// Wraps the body so that a single object becomes element 0 of a serial array.
    	// {"sessionid":"abc","userserial":"9"} becomes
    	// {"serial":[{"sessionid":"abc","userserial":"9"}]}, which yields mSessionID "abc" and
    	// mUserSerial "9".
    	String mResult = "{\"serial\":["+result+"]}";
    	String mSessionID = "";
    	String mUserSerial = "";
    	boolean authenticated = false;

    	// An empty body or a lone newline skips parsing and leaves authenticated false.
    	if((result.length() != 0) && (!result.equals("\n"))){
			try {
				JSONObject jsonObj = new JSONObject(mResult);
				JSONArray serialArray = jsonObj.getJSONArray(TAG_SERIAL);
				JSONObject c = serialArray.getJSONObject(0);
				mSessionID = c.getString(TAG_SESSIONID);
				// If sessionid is present but userserial is missing, getString throws here after
				// mSessionID is already set. authenticated still stays false, because it is
				// assigned last.
				mUserSerial = c.getString(TAG_USERSERIAL);
				// An empty sessionid string counts as a failed sign-in.
				authenticated = mSessionID.length() > 0;

			} catch (JSONException jse) {
				// Text that is not JSON lands here and falls through to the failure branch.
				jse.printStackTrace();
			}
    	}

    	if(authenticated){
	    	
			Integer numberOfDoubleQuotes = map.get('"');
			Integer numberOfColons = map.get(':');

			// All four values are written before the events are posted, so subscribers can read
			// them from preferences.
			PrefUtils.setPrefUserSerial(VolleyApplication.getMyContext(), mUserSerial);
			PrefUtils.setPrefSessionID(VolleyApplication.getMyContext(), mSessionID);
			PrefUtils.setPrefLastAuthSessionid(VolleyApplication.getMyContext(), mSessionID);
			PrefUtils.setPrefPassword(VolleyApplication.getMyContext(), mPassword);
			
			VolleyStringPOJO userDatumModel = new VolleyStringPOJO();
			boolean debugging = false;
			if (debugging)
				Log.e("ApiAuthWriteResponse",
						"----------------------------Auth--------------------------------------");
			if (debugging)
				Log.e("ApiAuthWriteResponse",
						"----------------------------------------------------------------------");
			if (debugging)
				Log.e("ApiAuthWriteResponse", " **** **** **** SessionID: "
						+ mResult);
			if (debugging)
				Log.e("ApiAuthWriteResponse",
						"----------------------------------------------------------------------");
			if (debugging)
				Log.e("ApiAuthWriteResponse",
						"----------------------------------------------------------------------");

			PrefUtils.setPrefLoggedIn(VolleyApplication.getMyContext(), true);

			// ApiAuthWriteResponseDone is posted before LoggedInResponseEvent.
			EventBus.getDefault().post(new ApiAuthWriteResponseDone(DONE));
			EventBus.getDefault().post(new LoggedInResponseEvent(DONE));
			
    	} else {
    		
    		// Failure wipes any earlier session, so a failed attempt also logs out a user who was
    		// signed in before.
    		PrefUtils.setPrefUserSerial(VolleyApplication.getMyContext(), "");
    		PrefUtils.setPrefSessionID(VolleyApplication.getMyContext(), "");
    		PrefUtils.setPrefLastAuthSessionid(VolleyApplication.getMyContext(), "");
    		PrefUtils.setPrefPassword(VolleyApplication.getMyContext(), "");

    		VolleyStringPOJO userDatumModel = new VolleyStringPOJO();

    		PrefUtils.setPrefLoggedIn(VolleyApplication.getMyContext(), false);

    		// Only the FAILED event is posted; no LoggedInResponseEvent follows.
    		EventBus.getDefault().post(new ApiAuthWriteResponseDone(FAILED));
    		
    	}
    	
    } // setResponseSuccess()
    

   /** create a Hashmap counter for each unique Character in this String */
   public static Map<Character, Integer> getCharFreq(String s) {
   	// Counts every char of s, so "a:a" gives {a=2, :=1}. A null string yields an empty map.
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

   
   
// - - - - - - - - - - - - - - - - - - - - - - - - - -    
    
    
   /** check for Network */
   private boolean isNetworkAvailable() {
       ConnectivityManager mCM
               = (ConnectivityManager) VolleyApplication.getMyContext().getSystemService(Context.CONNECTIVITY_SERVICE); 
       NetworkInfo activeNetwork = mCM.getActiveNetworkInfo();
       // True only when an active network exists and reports itself connected.
       return activeNetwork != null && activeNetwork.isConnected();
   }	
  

// - - - - - - - - - - - - - - - - - - - - - - - - - -
/** apiNetworkUnAvailableMsg
	 */
 private void apiNetworkUnAvailableMsg(String _purpose) {
 
 // The unavailable-connection string resource is posted as a VolleyReturnEvent, and no
 // ApiAuthWriteResponseDone follows.
 String mReturn = VolleyApplication.getMyContext().getString(
 		R.string.str_internet_connection_unavailable);
 
 EventBus.getDefault().post(new VolleyReturnEvent(mReturn));
 }		


}
