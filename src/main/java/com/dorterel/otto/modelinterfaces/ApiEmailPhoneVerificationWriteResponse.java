/*
 * Sends the verification POST, with parameters picked from a state string and a code string, and
 * reports the reply on the event bus. apiEmailPhoneVerificationWriteResponse stores the state
 * string in a field, and the anonymous request reads that field later, when Volley builds the
 * body. Success and error both pass through setResponseSuccess. It posts the raw text as a done
 * event when it looks like JSON by its quote and colon counts, and as a VolleyReturnEvent
 * otherwise. addPOJOtoDB writes placeholder account values, plus the stored sender email, through
 * the app's content provider.
 */
package com.dorterel.otto.modelinterfaces;

import android.content.ContentResolver;
import android.content.ContentValues;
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
import com.dorterel.otto.models.UserAccountInfoWritePostData;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.eventbus.ApiEmailPhoneVerificationWriteResponseDone;
import com.dorterel.otto.util.eventbus.VolleyReturnEvent;
import com.dorterel.otto.volley.MyVolley;
import com.google.gson.GsonBuilder;
import com.joanzapata.mapper.Mapper;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import static com.dorterel.otto.zmainapp.VolleyApplication.getMyContext;

/**
 * Sends the email/phone verification request (sms code or resend) and posts the result.
 */
public class ApiEmailPhoneVerificationWriteResponse {

    private static final String TAG = ApiEmailPhoneVerificationWriteResponse.class.getSimpleName();

    public static final String SESSIONID = "sessionid";
    public static final String RESEND = "resend";
    public static final String PHONE = "phone";
    public static final String MAIL = "mail";
    public static final String SMSCODE = "smscode";
    Boolean badParam = false;
    String phoneEmail = "";
    private static final String PREF_BUG_ISSUE = "PREF_BUG_ISSUE";
    /**
     * Read once, when the object is built; it gates the Crashlytics lines, while the Log.e lines
     * run every time.
     */
    private boolean pref_bug_issue = PrefUtils.getPrefBugIssue(getMyContext());


    public void apiEmailPhoneVerificationWriteResponse(String _smscode, String _phoneEmail) {

        // Kept in a field because getParams runs later, when Volley builds the request, and reads
        // the value from there.
        phoneEmail = _phoneEmail;

        if (!isNetworkAvailable()) {
            apiNetworkUnAvailableMsg("verifying your phone or email");
        } else {

            RequestQueue queue = MyVolley.getRequestQueue();

            RequestResend(_smscode, queue);
        }


    }

    /**
     * Queues the request only while badParam is false; the params are built by Volley, not here.
     */
    private void RequestResend(final String _smscode, RequestQueue queue) {
        StringRequest myReq = new StringRequest(Request.Method.POST,
                getMyContext().getString(R.string.http_emailphoneverification),
                createMyReqSuccessListener(),
                createMyReqErrorListener()) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                params.put(SESSIONID, PrefUtils.getprefSessionID(getMyContext()));

                // State "done00" asks for a resend, and the code argument is sent as the phone
                // value.
                if (phoneEmail.equals("done00")) {
                    params.put(RESEND, "1");
                    params.put(PHONE, _smscode);

                } else {

                    // Branches are tried in order and the first match wins. "mail" or any
                    // 5-character code sends resend=0 with the code as smscode. Otherwise, state
                    // "done10" sends only the session id. Failing that, a 10-character value sends
                    // resend=1 with it as phone, and the literal "resend" sends resend=1 alone.
                    // Anything else sends just the session id.
                    if (_smscode.equals("mail")) {

                        params.put(RESEND, "0");
                        params.put(SMSCODE, _smscode);

                    } else if (_smscode != null && _smscode.length() == 5) {
                        params.put(RESEND, "0");
                        params.put(SMSCODE, _smscode);
                    } else if (phoneEmail.equals("done10")) {
                        // nothing besides the session id is sent in this state

                    } else if (_smscode.length() == 10) {
                        params.put(RESEND, "1");
                        params.put(PHONE, _smscode);
                    } else if (_smscode.equals(RESEND)) {
                        params.put(RESEND, "1");

                    }


                }
                if (pref_bug_issue) {
                    Crashlytics.log(Log.ERROR, TAG, "url: " + getMyContext().getString(R.string.http_emailphoneverification));
                }
                if (pref_bug_issue) {
                    Crashlytics.log(Log.ERROR, TAG, "Api params: " + params);
                }

                // These lines write to logcat whatever the preference says, but only the param
                // keys, not their values.
                Log.e(getClass().getSimpleName(), "---- url: " + getMyContext().getString(R.string.http_emailphoneverification));
                Log.e(getClass().getSimpleName(), "---- Api params: " + params.keySet());

                return params;
            }
        };


        // When the request is not queued, no listener runs, so no event is posted for this call.
        if (!badParam) queue.add(myReq);
    }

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
                setResponseSuccess(error.toString());
            }
        };
    }

    private void setResponseSuccess(String result) {

        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, "JSON result ..." + result);
        }

        Map<Character, Integer> counts = getCharFreq(result);
        Log.e(getClass().getSimpleName(), "---- raw result: " + result);
        Integer iQuotes = counts.get('\"');
        Integer iColon = counts.get(':');
        // JSON test: {"ok":"1"} has 4 quotes and 1 colon and passes, while plain error text
        // without quotes leaves iQuotes null and falls to the else branch.
        if ((iQuotes != null && iColon != null) && iQuotes > 3 && iColon > 0) {
            GsonBuilder gsonb = new GsonBuilder();
            gsonb.excludeFieldsWithoutExposeAnnotation();
            gsonb.serializeNulls();
            gsonb.create();

            // The raw reply text is posted unparsed; subscribers do their own parsing.
            EventBus.getDefault().post(new ApiEmailPhoneVerificationWriteResponseDone(result));
            Log.e(getClass().getSimpleName(), "---- result: " + result);


        } else {
            EventBus.getDefault().post(new VolleyReturnEvent(result.toString()));
            if (pref_bug_issue) {
                Crashlytics.log(Log.ERROR, TAG, "JSON result Volley Return ..." + result);
            }

        }

    }

    /**
     * Counts each character, for example "a:b" gives a=1, :=1, b=1; null input yields an empty
     * map, so lookups return null.
     */
    public static Map<Character, Integer> getCharFreq(String s) {
        Map<Character, Integer> charFreq = new HashMap<>();
        if (s != null) {
            for (char c : s.toCharArray()) {
                Character myChar = c;
                Integer count = charFreq.get(myChar);
                charFreq.put(myChar, count == null ? 1 : count + 1);
            }
        }

        return charFreq;
    }

    private void addPOJOtoDB(UserAccountInfoWritePostData useraccountinfoWritePostData) {

        ContentResolver cr = getMyContext().getContentResolver();
        ContentValues values = new ContentValues();
        Mapper mapper = new Mapper();
        UserAccountInfoWritePostData cLog =
                mapper.map(useraccountinfoWritePostData, UserAccountInfoWritePostData.class);
        // Every column but email is set to a single space; email comes from the stored send-from
        // preference.
        values.put("firstname", " ");
        values.put("lastname", " ");
        values.put("phone", " ");
        values.put("email", PrefUtils.getprefSendFrom(getMyContext()));
        values.put("gender", " ");
        values.put("smokes", " ");

        // The selection and its arguments are null, so which rows change is up to the provider
        // behind this URI.
        cr.update(HONKDBProvider.CONTENT_URI_ACCOUNT_UPDATE, values, null, null);

    }


    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getMyContext().getSystemService(getMyContext().CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Unavailable when no network is active (null info) or when the active one is not
        // connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Posts only the localized no-connection string; _purpose is not included in it.
     */
    private void apiNetworkUnAvailableMsg(String _purpose) {
        String mReturn = getMyContext().getString(R.string.str_internet_connection_unavailable);

        EventBus.getDefault().post(new VolleyReturnEvent(mReturn));
    }


}
