/*
 * Fetches the user photo URL for the signed-in session and writes it to the account data.
 * apiPhotoURLQueryResponse checks connectivity and queues a Volley POST with the stored session id
 * and type "droid". The success and error listeners both pass their text to setResponseSuccess.
 * Text with quotes and a colon is parsed by Gson into photourlreaddataum, and addPOJOtoDB then
 * writes the cleaned URL through the content provider and posts a completion event carrying the
 * URL or "notdone". Other text, and text Gson rejects, is posted as a VolleyReturnEvent;
 * account_flag, set per request, chooses the column.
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
import com.dorterel.otto.models.PhotoURLReadDatumModel;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.eventbus.ApiPhotoURLQueryRespDone_GetUserPhoto;
import com.dorterel.otto.util.eventbus.VolleyReturnEvent;
import com.dorterel.otto.volley.MyVolley;
import com.dorterel.otto.zmainapp.VolleyApplication;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.joanzapata.mapper.Mapper;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class ApiPhotoURLQueryResponse_GetUserPhoto {
	
	public static final String SESSIONID = "sessionid";
	public static final String TYPE   = "type";
	public static final String DROID = "droid";
	private static final String TAG = ApiPhotoURLQueryResponse_GetUserPhoto.class.getSimpleName();
	PhotoURLReadDatumModel photourlreaddataum;
	/**
	 * Set from account_update on each request and read later by addPOJOtoDB: true writes
	 * image_url, false writes car_image_url.
	 */
	boolean account_flag = true;
	private static final String PREF_BUG_ISSUE = "PREF_BUG_ISSUE";
	/**
	 * Evaluated once at construction, and it gates only the Crashlytics logging.
	 */
	private boolean pref_bug_issue = PrefUtils.getPrefBugIssue(VolleyApplication.getMyContext());

	
	/**
	 * The form's session id is read from PrefUtils in getParams, not taken from the sessionid
	 * argument.
	 */
	public void apiPhotoURLQueryResponse(String sessionid, boolean account_update) {
    	 account_flag = account_update;
    	// No request is queued while offline; callers get the no-connection message instead.
    	if (isNetworkAvailable() == false) {
    		  apiNetworkUnAvailableMsg("retrieving Photo");
    	}
    	else {
        	 RequestQueue requestQueue = MyVolley.getRequestQueue();
        	
        	StringRequest myReq = new StringRequest(Request.Method.POST,
    				VolleyApplication.getMyContext().getString(R.string.http_get_user_photo),
    				createMyReqSuccessListener(),
    				createMyReqErrorListener()) {
    		    
        	// Runs when the request body is assembled; with logging on, it also records the URL
        	// and type.
        	@Override public Map<String, String>
        	getParams() throws AuthFailureError {
        	Map<String, String> params = new HashMap<String, String>();
        	params.put(SESSIONID, PrefUtils.getprefSessionID(VolleyApplication.getMyContext()));
        	params.put(TYPE, DROID);
            if ( pref_bug_issue ) { Crashlytics.log(Log.ERROR, TAG, "url: "+VolleyApplication.getMyContext().getString(R.string.http_get_user_photo)); }
            if ( pref_bug_issue ) { Crashlytics.log(Log.ERROR, TAG, "Api params: " + TYPE + "=" + params.get(TYPE)); }
    		return params;
        	}


       	};
       	// Asynchronous; the outcome arrives through one of the listeners below.
       	requestQueue.add(myReq);
    	}
	}
	
	private Response.Listener<String> createMyReqSuccessListener() {
	        return new Response.Listener<String>() {
	            @Override
				public void onResponse(String response) {
	            	//handle String object response
	            	setResponseSuccess(response);
	            }
	        };
	 }
	/**
	 * A failure's toString() text goes through the same quote-and-colon check as a reply, and
	 * without both it ends as a plain VolleyReturnEvent.
	 */
	private Response.ErrorListener createMyReqErrorListener() {
	        return new Response.ErrorListener() {
	            @Override
				public void onErrorResponse(VolleyError error) {
	            	//handle Error object response
	            	setResponseSuccess(error.toString());
	            }
	        };
	}

	
    /**
     * Quote and colon counts come from the raw text before rewriting. Example:
     * {"serial":{"x":"y"}} has six quotes and two colons, so it is parsed; a text with no colon
     * gives a null count and is posted as is.
     */
    private void setResponseSuccess(String result) {		    	
        if ( pref_bug_issue ) { Crashlytics.log(Log.ERROR, TAG, "JSON result ..." + result); }
        Map<Character, Integer> mapCharFrequency;
        String json = "";
        char c = '\"';  
        char d = ':';  
        mapCharFrequency = getCharFreq(result);
        Integer iQuotes = mapCharFrequency.get(c);
        Integer iColon = mapCharFrequency.get(d);
        // Renaming "serial" lets Gson map that value to the photourlreaddatummodel field; tab
        // characters are then removed.
        json = result.replace("\"serial\":", "\"photourlreaddatummodel\":");
        json = json.replace("	",  "");
        json = json.replace("}{",  "},{");  //separate back-to-back objects with a comma
        //quotes and a colon mean the result looks like JSON; anything else is passed on as a plain message
       	if (iQuotes!=null && iColon!=null && iQuotes > 1 && iColon > 0)
       	{
       	    // excludeFieldsWithoutExposeAnnotation limits parsing to fields marked @Expose.
       	    GsonBuilder builder = new GsonBuilder();
       	    builder.excludeFieldsWithoutExposeAnnotation();
            builder.serializeNulls();
            Gson gson = builder.create();       
            
       		// Malformed text makes fromJson throw JsonSyntaxException; it is then passed on as a
       		// plain message.
       		try {
       		// addPOJOtoDB sits inside the try, so a JsonSyntaxException thrown from it is also
       		// reported as a plain message.
       		photourlreaddataum = gson.fromJson(json.toString(), PhotoURLReadDatumModel.class);
       	    addPOJOtoDB();
       		} catch (JsonSyntaxException e) {
       			EventBus.getDefault().post(new VolleyReturnEvent(json.toString()));
       		}
       	}
       	else
       	{
			EventBus.getDefault().post(new VolleyReturnEvent(json.toString()));
	        if ( pref_bug_issue ) { Crashlytics.log(Log.ERROR, TAG, "JSON result Volley Return ..." + json); }
       	}
    }

    /**
     * Returns a character-to-count map. Null input yields an empty map, where get gives null.
     * Example: "\"a\":1" counts the quote as 2 and the colon as 1.
     */
    public static Map<Character, Integer> getCharFreq(String s) {
     
        Map<Character, Integer> hm1 = new HashMap<Character, Integer>();
         
        if(s != null){
            char[] charArray = s.toCharArray();
             
            //finding char frequency
            for(char c : charArray){
                Integer i = hm1.get(c);
                hm1.put(c, i == null? 1 : i+1);
            }
        }
         
        return hm1;
    }
	
	/**
	 * A write happens only when the URL is non-empty and contains "http"; otherwise updtCt stays 0
	 * and the event carries "notdone".
	 */
	private void addPOJOtoDB()
	{
		ContentResolver cr = VolleyApplication.getMyContext().getContentResolver();
    	ContentValues values = new ContentValues();
		int updtCt = 0;
		String correctedImageURL = "";

   	    Mapper mapper = new Mapper();
   	    PhotoURLReadDatumModel photoURLReadData = mapper.map(photourlreaddataum, PhotoURLReadDatumModel.class);	    	
	    	// When account_flag is false this raw value is removed before the update.
	    	values.put("image_url", photoURLReadData.getImageURL());
	    	if (photoURLReadData.getImageURL()!=null && photoURLReadData.getImageURL().length()!=0 && photoURLReadData.getImageURL().contains("http")) {
	    		correctedImageURL = photoURLReadData.getImageURL().trim().replace(" ", "%20");

	    	    //a URL containing "Landers30" is treated as no image
	    	    if (correctedImageURL.contains("Landers30"))
	    	    	correctedImageURL = "";
	    	    
		    	if (account_flag) {
				    values.put("image_url", correctedImageURL);
				    // Both branches update the same URI with no selection, so which rows change is
				    // decided by the provider.
				    updtCt = cr.update(HONKDBProvider.CONTENT_URI_ACCOUNT_UPDATE, values, null, null);
		    	}
		    	else {
				    values.remove("image_url");
				    values.put("car_image_url", correctedImageURL);
				    updtCt = cr.update(HONKDBProvider.CONTENT_URI_ACCOUNT_UPDATE, values, null, null);
		    	}
	    	}


		// Sent with post, not postSticky, so only subscribers registered at this moment receive
		// it.
		if (updtCt == 0)
			EventBus.getDefault().post(new ApiPhotoURLQueryRespDone_GetUserPhoto("notdone"));
		else 
			EventBus.getDefault().post(new ApiPhotoURLQueryRespDone_GetUserPhoto(correctedImageURL));
			
	}
	
	
	
    /**
     * True only when an active network exists and is connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = 
            (ConnectivityManager) VolleyApplication.getMyContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
    
    /**
     * Sends the localized no-connection string as a VolleyReturnEvent, the same type used for
     * unparsed replies.
     */
    private void apiNetworkUnAvailableMsg(String _purpose) {
    	String mReturn = VolleyApplication.getMyContext().getString(R.string.str_internet_connection_unavailable);
    	EventBus.getDefault().post(new VolleyReturnEvent(mReturn));
    }
	
}
