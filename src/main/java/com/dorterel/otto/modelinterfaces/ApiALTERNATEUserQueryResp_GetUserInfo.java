/*
 * Fetches one user's record from the get-user-info endpoint and stores it in the recipient table
 * through the content provider. apiALTERNATEUserResponse queues a Volley POST, and both its
 * response text and its error text flow into setResponseSuccess. That method either parses the
 * text with Gson into the userReadDatumModel field or posts the raw text as a VolleyReturnEvent.
 * After a parse, addPOJOtoDB tries an update and falls back to insertData when no row changed, and
 * between them ApiALTERNATEUserQueryResponseDone is posted exactly once. With no network, only a
 * VolleyReturnEvent carrying the unavailable-connection string is posted.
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
import com.dorterel.otto.models.UserReadDatumModel;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.eventbus.ApiALTERNATEUserQueryResponseDone;
import com.dorterel.otto.util.eventbus.VolleyReturnEvent;
import com.dorterel.otto.volley.MyVolley;
import com.dorterel.otto.zmainapp.VolleyApplication;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.joanzapata.mapper.Mapper;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class ApiALTERNATEUserQueryResp_GetUserInfo {

	private static final String TAG = ApiALTERNATEUserQueryResp_GetUserInfo.class.getSimpleName();	
	private static final String PREF_BUG_ISSUE = "PREF_BUG_ISSUE";
	
	/**
	 * Payload of the done event posted after the database write.
	 */
	public static final String DONE = "done";

	/**
	 * Form field names sent in the POST body.
	 */
	public static final String SESSIONID = "sessionid";
	public static final String USERSERIAL = "userserial";
	/**
	 * Written into the validpic column when a new row is inserted.
	 */
	public static final String N = "N";

	
	/**
	 * Read once when the object is built. When true, request params and response text go to the
	 * Crashlytics log, and later preference changes do not reach an existing instance.
	 */
	private boolean pref_bug_issue = PrefUtils.getPrefBugIssue(VolleyApplication
			.getMyContext());
	
	/**
	 * Set by setResponseSuccess on a successful parse and read by addPOJOtoDB and insertData, so
	 * those two must only run after a parse.
	 */
	UserReadDatumModel userReadDatumModel;
	String myStringResult = "";
	String [] resultant = {""};
	/**
	 * Recorded when the request body is built, and only when a non-empty serial was passed.
	 */
	String myUserSerial = "";

	
    /** - - - - - - - - - -  - - - - - - - - - -  - - - - - - - - - -  - - - - - - - - - - 
     * apiALTERNATEUserResponse
     * posts the session id and, if given, the user serial to the get-user-info endpoint
     */
    public void apiALTERNATEUserResponse(final String sessionid,
			final String _userserial) {
    	
    	// Offline, no request is queued and callers get only the VolleyReturnEvent from
    	// apiNetworkUnAvailableMsg.
    	if(!isNetworkAvailable()){
    		apiNetworkUnAvailableMsg("retrieving User information");
    	}else {

        RequestQueue requestQueue = MyVolley.getRequestQueue();
        // The URL comes from a string resource, and both listeners route their text into
        // setResponseSuccess.
        StringRequest myReq = new StringRequest(Request.Method.POST,
                VolleyApplication.getMyContext().getString(R.string.http_getuserinfo),
                createMyReqSuccessListener(),
                createMyReqErrorListener()) {

            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                // Volley calls getParams when it builds the POST body, so the map is assembled
                // from the final arguments captured at call time.
                Map<String, String> params = new HashMap<String, String>();
                params.put(SESSIONID, sessionid);
                // An empty serial leaves out the userserial key, so the server sees only the
                // session id. A null serial passes this test, because "".equals(null) is false.
                if(!"".equals(_userserial)){
                	params.put(USERSERIAL, _userserial);
                	myUserSerial = _userserial;
                }
            	
                // In bug-issue mode the whole map, session id included, is logged.
                if(pref_bug_issue){
                	Crashlytics.log(Log.ERROR, TAG, "Api params: " +params);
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
                // Error text takes the same path as a response body. It is posted as a
                // VolleyReturnEvent unless it passes the quote and colon test.
                setResponseSuccess(error.toString());
            }
        };
    }

  	
  	
	/** - - - - - - - - - -  - - - - - - - - - -  - - - - - - - - - -  - - - - - - - - - - 
  	 * setResponseSuccess() for any responses, including VolleyErrors
      * parses user JSON into the DB, otherwise posts the raw text
  	 */
   private void setResponseSuccess(String result){
   	
   	if(pref_bug_issue){
   		Crashlytics.log(Log.ERROR, TAG, "JSON result ..." +result);
   	}
   	
	
	String mResultString = "";
	String mNewResult = "";

	// Character counts are taken from the raw result, before the replacements below, and they
	// decide whether a parse is attempted.
	Map<Character, Integer> map = getCharFreq(result);
	Integer numberOfDoubleQuotes = map.get('"');
	Integer numberOfColons = map.get(':');

	mNewResult = result;
	// Renames the key and prefixes a brace: "serial":{...} becomes {"userreaddatummodel":{...}.
	mNewResult = mNewResult.replace("\"serial\"", "{\"userreaddatummodel\"");
	mNewResult = mNewResult.replace("\t", "");
	// Adjacent objects get a comma between them. For example, {"a":1}{"b":2} becomes
	// {"a":1},{"b":2}.
	mNewResult = mNewResult.replace("}{", "},{");
	// A parse needs more than three double quotes and at least one colon. {"a":"b"} has four
	// quotes and one colon, so it is parsed; {"a":1} has two quotes and falls to the raw-text
	// branch. A character that never occurs is absent from the map, which is why the null checks
	// come first.
	if((numberOfDoubleQuotes != null && numberOfColons != null) && (numberOfDoubleQuotes > 3 && numberOfColons > 0)){
		try {
			GsonBuilder gson = new GsonBuilder();
			// Only fields marked with Gson's Expose annotation are filled from the JSON.
			gson.excludeFieldsWithoutExposeAnnotation();
			gson.serializeNulls();
			Gson gsonQueue = gson.create();

			userReadDatumModel = gsonQueue.fromJson(mNewResult.toString(),
					UserReadDatumModel.class);

		} catch (JsonParseException e) {
			// Malformed JSON posts the rewritten text, not the original, and skips the database
			// step entirely.
			EventBus.getDefault().post(
					new VolleyReturnEvent(mNewResult));
			return;
		}
		// Reached only after a parse without an exception, and it starts the update-or-insert
		// sequence.
		addPOJOtoDB();
	}else {
		mResultString = mNewResult;
		EventBus.getDefault().post(
				new VolleyReturnEvent(mResultString.toString()));
	
		if(pref_bug_issue){
			Crashlytics.log(Log.ERROR, TAG, "JSON result Volley Return ..." +mResultString);
		}
	}

 	
   }
	
   /** create a Hashmap counter for each unique Character in this String */
   public static Map<Character, Integer> getCharFreq(String s) {
   	// Counts every char of s. For example, "a:a" gives {a=2, :=1}. A null string gives an empty
   	// map, which callers read as zero counts.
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

  	
  	
/** - - - - - - - - - - - - - - - - - - - - - - - - - - 
 * addPOJOtoDB()
 */

	 private void addPOJOtoDB() {

		ContentResolver cr2 = VolleyApplication.getMyContext()
				.getContentResolver();
		ContentValues values = new ContentValues();
		// The parsed field is passed through Mapper to get the UserReadDatumModel whose values are
		// written below.
		Mapper mMapper = new Mapper();
		UserReadDatumModel mUser = mMapper.map(userReadDatumModel,
				UserReadDatumModel.class);

		// The serial is saved to preferences before any database write, so it is set even when the
		// update finds no row.
		PrefUtils.setPrefUserSerial(VolleyApplication.getMyContext(),
				mUser.getUserserial());

		// ids is written with the same fixed value on both the update and the insert path.
		values.put("userserial", mUser.getUserserial());
		values.put("ids", 1464);

		// Null text fields are stored as a single space rather than left out, so an update
		// overwrites those columns.
		values.put("cleanrating", (mUser.getCleanrating() != null) ? mUser.getCleanrating() :" ");
		values.put("comments", (mUser.getComments() != null) ? mUser.getComments() :" ");
		values.put("courtesyrating", (mUser.getCourtesyrating() != null) ? mUser.getCourtesyrating() :" ");
		values.put("email", (mUser.getEmail() != null) ? mUser.getEmail() :" ");
		values.put("emailconf", (mUser.getEmailconf() != null) ? mUser.getEmailconf() :" ");
		values.put("paidrating", (mUser.getPaidrating() != null) ? mUser.getPaidrating() :" ");
		values.put("phone", (mUser.getPhone() != null) ? mUser.getPhone() :" ");
		values.put("phoneconf", (mUser.getPhoneconf() != null) ? mUser.getPhoneconf() :" ");
		values.put("phoneconf", (mUser.getPhotoconf() != null) ? mUser.getPhotoconf() :" ");
		values.put("userstatus", (mUser.getUserstatus() != null) ? mUser.getUserstatus() :" ");

		// These four columns are only written when non-empty. An update therefore keeps whatever
		// the row already holds when the response has a blank value.
		if(mUser.getSmokes().length()>0){
			values.put("smokes", mUser.getSmokes());
		}
		if(mUser.getFirstname() != null && mUser.getFirstname().length()>0){
			values.put("firstname", mUser.getFirstname());
		}
		if(mUser.getGender().length()>0){
			values.put("gender", mUser.getGender());
		}
		if(mUser.getLastname().length()>0){
			values.put("lastname", mUser.getLastname());
		}
		
		 // A null selection passes no where-clause, so which rows change is up to the provider
		 // behind this update URI. The returned count chooses between update and insert.
		 int count = cr2.update(HONKDBProvider.CONTENT_URI_RECIPIENT_UPDATE,
				 values, null, null);
		 
		 // insertData posts the done event itself, so the event is posted in the else branch only,
		 // not again on this path.
		 if (count == 0) {
             // if nothing was updated, attempt an insert
             insertData();

         } else {
		 
         EventBus.getDefault().post(
                 new ApiALTERNATEUserQueryResponseDone(DONE));
         
         }


	}//addPOJOtoDB()

  	
  /**
   * Builds a complete row from the parsed fields, with nulls stored as a single space. Columns the
   * response does not carry get fixed defaults, such as N for validpic and 0.0 for olat and olon.
   */
  private void insertData() {

		ContentResolver cr2 = VolleyApplication.getMyContext()
				.getContentResolver();
		ContentValues values = new ContentValues();
		Mapper mMapper = new Mapper();
		UserReadDatumModel mUser = mMapper.map(userReadDatumModel,
				UserReadDatumModel.class);


		values.put("userserial", mUser.getUserserial());
		values.put("ids", 1464);
		values.put("message", "");
		values.put("identifiers", "");
		values.put("ccconf", (mUser.getCcconf() != null) ? mUser.getCcconf() :" ");
		values.put("cleanrating", (mUser.getCleanrating() != null) ? mUser.getCleanrating() :" ");
		values.put("comments", (mUser.getComments() != null) ? mUser.getComments() :" ");
		values.put("courtesyrating", (mUser.getCourtesyrating() != null) ? mUser.getCourtesyrating() :" ");
		values.put("email", (mUser.getEmail() != null) ? mUser.getEmail() :" ");
		values.put("emailconf", (mUser.getEmailconf() != null) ? mUser.getEmailconf() :" ");
		values.put("firstname", (mUser.getFirstname() != null) ? mUser.getFirstname() :" ");
		values.put("gender", (mUser.getGender() != null) ? mUser.getGender() :" ");
		values.put("lastname", (mUser.getLastname() != null) ? mUser.getLastname() :" ");
		values.put("paidrating", (mUser.getPaidrating() != null) ? mUser.getPaidrating() :" ");
		values.put("phone", (mUser.getPhone() != null) ? mUser.getPhone() :" ");
		values.put("phoneconf", (mUser.getPhoneconf() != null) ? mUser.getPhoneconf() :" ");
		values.put("smokes", (mUser.getSmokes() != null) ? mUser.getSmokes() :" ");
		values.put("userstatus", (mUser.getUserstatus() != null) ? mUser.getUserstatus() :" ");
		values.put("image_url", " ");
		values.put("validpic", N);
		values.put("car_image_url", " ");
		values.put("car_validpic", " ");
		values.put("car_description", " ");
		values.put("licplate", " ");
		values.put("licstate", " ");
		values.put("conf", " ");
		values.put("fulldescription", " ");
		values.put("lastinitial", " ");
		values.put("memberdate", " ");
		values.put("olat", 0.0);
		values.put("olon", 0.0);
		values.put("paymentconf", " ");
		values.put("pickupaddress1", " ");
		values.put("pickupcity", " ");
		values.put("pickupstate", " ");
		values.put("profile", " ");
		values.put("rating", " ");
		values.put("reservationstatus", " ");
		// The insert's returned URI is not examined, and the done event below is posted in every
		// case.
		cr2.insert(HONKDBProvider.CONTENT_URI_RECIPIENT, values);

		EventBus.getDefault().post(
                new ApiALTERNATEUserQueryResponseDone(DONE));

	}//insertData()
  
  
  
    /** check for Network */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) VolleyApplication.getMyContext().getSystemService(Context.CONNECTIVITY_SERVICE); 
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // True only when an active network exists and reports itself connected; a null active
        // network counts as offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

/** - - - - - - - - - - - - - - - - - - - - - - - - - -
 * apiNetworkUnAvailableMsg
 *
 */
private void apiNetworkUnAvailableMsg(String _purpose) {

	// The unavailable-connection string resource is posted as a VolleyReturnEvent, the same event
	// type used for raw server text.
	String mReturn = VolleyApplication.getMyContext().getString(
			R.string.str_internet_connection_unavailable);

	EventBus.getDefault().post(new VolleyReturnEvent(mReturn));
}
    
	
}
