/*
 * Uploads a JPEG from the device's Download folder as the photo of a given kind.
 * apiPhotoWriteResponse checks connectivity and picks the file and file name from the photo
 * source. It then builds a multipart POST with the image, type, file name and session id, and
 * queues it on a fresh RequestQueue. Both listeners route their text to setResponseSuccess. That
 * method posts a completion event with the raw reply when it has enough quotes and a colon, and a
 * VolleyReturnEvent otherwise; no reply is parsed or stored here, and subscribers receive the
 * text.
 */
package com.dorterel.otto.modelinterfaces;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;

import com.android.easyvolley.Request;
import com.android.easyvolley.RequestParams;
import com.android.easyvolley.RequestQueue;
import com.android.easyvolley.Response;
import com.android.easyvolley.VolleyError;
import com.android.easyvolley.toolbox.StringRequest;
import com.android.easyvolley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;
import com.dorterel.otto.R;
import com.dorterel.otto.models.MessageDatumModel;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.eventbus.ApiPhotoWriteResponseDone_AddPic;
import com.dorterel.otto.util.eventbus.VolleyReturnEvent;
import com.dorterel.otto.zmainapp.VolleyApplication;
import com.google.gson.GsonBuilder;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ApiPhotoWriteResponse_AddPic {
	
	/**
	 * Form field names and the accepted photo source values; the chosen source value is also sent
	 * as the TYPE field.
	 */
	public static final String FILENAME = "filename";
	public static final String SESSIONID = "sessionid";
	public static final String TYPE   = "type";
	public static final String IMAGE = "image";
	public static final String CAR = "car";
	public static final String DROID_TEST1_JPG = "droid_test1.jpg";
	public static final String DROID = "droid";

	public static final String DROIDCAR = "droidcar";
	public static final String DROIDID = "droidid";
	public static final String DROIDPARTNER = "droidpartner";
	public static final String DROIDPLATE = "droidplate";
	public static final String DROIDSELFIE = "droidselfie";
	public static final String DROIDCAR_JPG = "droidcar.jpg";
	public static final String DROIDID_JPG = "droidid.jpg";
	public static final String DROIDPARTNER_JPG = "droidpartner.jpg";
	public static final String DROIDPLATE_JPG = "droidplate.jpg";
	public static final String DROIDSELFIE_JPG = "droidselfie.jpg";
	private static final String TAG = ApiPhotoWriteResponse_AddPic.class.getSimpleName();
	/**
	 * Replaced with a new queue on each upload call.
	 */
	private RequestQueue mRequestQueue;
	MessageDatumModel messagedatummodel;
	/**
	 * Both fields persist across calls, and photo_name is set only when the source matches a known
	 * value.
	 */
	String photo_source = "", photo_name = "";
	private static final String PREF_BUG_ISSUE = "PREF_BUG_ISSUE";
	/**
	 * Read once at construction; it gates the Crashlytics logging.
	 */
	private boolean pref_bug_issue = PrefUtils.getPrefBugIssue(VolleyApplication.getMyContext());

	
	/**
	 * _photo_source must not be null, because equals is called on it.
	 */
	public void apiPhotoWriteResponse(String _photo_source) {
		photo_source = _photo_source;
    	// While offline nothing is uploaded, and only the no-connection message is posted.
    	if (isNetworkAvailable() == false) {
    		  apiNetworkUnAvailableMsg("saving Photo " + _photo_source);
    	}
    	else {
	        //create a new RequestQueue
	    	mRequestQueue = Volley.newRequestQueue(VolleyApplication.getMyContext());
	        
	        //set the parameters
	        RequestParams params = new RequestParams();
	        // CAR and DROIDCAR both upload droidcar.jpg but send different TYPE values. An unknown
	        // source adds no image, and FILENAME keeps the previous photo_name, which is "" on
	        // first use.
	        if ( _photo_source.equals(CAR) ) {
		        params.addBodyParameter(IMAGE, new File(Environment.getExternalStorageDirectory()+ "/Download" + "/"+DROIDCAR_JPG), "image/jpeg");
	        	photo_name = DROIDCAR_JPG;
	        }
	        else if ( _photo_source.equals(DROID) ) {
		        // The file read is droid_profile.jpg, while the name sent as FILENAME is
		        // DROID_TEST1_JPG.
		        params.addBodyParameter(IMAGE, new File(Environment.getExternalStorageDirectory()+ "/Download" + "/"+"droid_profile.jpg"), "image/jpeg");
	        	photo_name = DROID_TEST1_JPG;
	        }
	        else if ( _photo_source.equals(DROIDPARTNER)) {
		        params.addBodyParameter(IMAGE, new File(Environment.getExternalStorageDirectory()+ "/Download" + "/"+DROIDPARTNER_JPG), "image/jpeg");
	        	photo_name = DROIDPARTNER_JPG;
	        }
	        else if ( _photo_source.equals(DROIDPLATE)) {
		        params.addBodyParameter(IMAGE, new File(Environment.getExternalStorageDirectory()+ "/Download" + "/"+DROIDPLATE_JPG), "image/jpeg");
	        	photo_name = DROIDPLATE_JPG;
	        }
	        else if ( _photo_source.equals(DROIDCAR)) {
		        params.addBodyParameter(IMAGE, new File(Environment.getExternalStorageDirectory()+ "/Download" + "/"+DROIDCAR_JPG), "image/jpeg");
	        	photo_name = DROIDCAR_JPG;
	        }
	        else if ( _photo_source.equals(DROIDID)) {
		        params.addBodyParameter(IMAGE, new File(Environment.getExternalStorageDirectory()+ "/Download" + "/"+DROIDID_JPG), "image/jpeg");
	        	photo_name = DROIDID_JPG;
	        }
	        else if ( _photo_source.equals(DROIDSELFIE)) {
		        params.addBodyParameter(IMAGE, new File(Environment.getExternalStorageDirectory()+ "/Download" + "/"+DROIDSELFIE_JPG), "image/jpeg");
	        	photo_name = DROIDSELFIE_JPG;
	        }
	        String myUTF = "";
	        // Text fields follow the image in the body; the session id is read from preferences at
	        // call time.
	        params.addBodyParameter(TYPE, _photo_source + myUTF);
	        params.addBodyParameter(FILENAME, photo_name + myUTF);
	        params.addBodyParameter(SESSIONID, PrefUtils.getprefSessionID(VolleyApplication.getMyContext()) + myUTF);
	        
	        // Like the query classes, the URL comes from a string resource.
	        String url = VolleyApplication.getMyContext().getString(R.string.http_addpic);
	        
	        // Success and failure both end in setResponseSuccess, and a failure is passed as its
	        // toString() text.
	        Response.Listener<String> myListener = new Response.Listener<String>() {
	            @Override
				public void onResponse(String response) {
	            	//handle string response
	            	setResponseSuccess(response);
	            }
	        };
	        
	        Response.ErrorListener myErrorListener = new Response.ErrorListener() {
	            @Override
				public void onErrorResponse(VolleyError error) {
	            	//handle error response
	            	setResponseSuccess(error.toString());
	            }
	        };
		
	        // setRequestParams attaches the multipart body. The tag lets the queue cancel this
	        // request by TAG.
	        StringRequest request = new StringRequest(Request.Method.POST,
	                                                  url,
	                                                  myListener,
	                                                  myErrorListener);
			
	        //set the request params to the string request
	        request.setRequestParams(params);
			
	        //set the request tag
	        request.setTag(TAG);
			
			//add the request to the queue
	        mRequestQueue.add(request);
    	}
	}

	
    /**
     * Requires at least four quotes and one colon. Example: {"msg":"ok"} has four quotes and one
     * colon, so it is posted as ApiPhotoWriteResponseDone_AddPic; {"ok":1} has only two and is
     * posted as a VolleyReturnEvent.
     */
    private void setResponseSuccess(String result) {		    	
        if ( pref_bug_issue ) { Crashlytics.log(Log.ERROR, TAG, "JSON result ..." + result); }
        Map<Character, Integer> mapCharFrequency;
        
        char c = '\"';  
        char d = ':';  
        mapCharFrequency = getCharFreq(result);
        Integer iQuotes = mapCharFrequency.get(c);
        Integer iColon = mapCharFrequency.get(d);
        //quotes and a colon mean the result looks like JSON; anything else is passed on as a plain message
       	if (iQuotes!=null && iColon!=null && iQuotes > 3 && iColon > 0)
       	{
       	    GsonBuilder builder = new GsonBuilder();
       	    builder.excludeFieldsWithoutExposeAnnotation();
            builder.serializeNulls();
            builder.create();       
		
			// Subscribers receive the unparsed reply text.
			EventBus.getDefault().post(new ApiPhotoWriteResponseDone_AddPic(result));
       	}
       	else
       	{
			EventBus.getDefault().post(new VolleyReturnEvent(result.toString()));
	        if ( pref_bug_issue ) { Crashlytics.log(Log.ERROR, TAG, "JSON result Volley Return ..." + result); }
       	}
    }

    /**
     * Maps each character to its count. Null input yields an empty map, so get returns null for
     * absent characters. Example: "::" maps ':' to 2.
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
     * True only with an active, connected network.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = 
            (ConnectivityManager) VolleyApplication.getMyContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
    
    /**
     * Posts the localized no-connection string; the _purpose text is not part of it.
     */
    private void apiNetworkUnAvailableMsg(String _purpose) {
    	String mReturn = VolleyApplication.getMyContext().getString(R.string.str_internet_connection_unavailable);
    	EventBus.getDefault().post(new VolleyReturnEvent(mReturn));
    }
	
}
