/*
 * Reads and writes the app's persisted settings as key/value pairs in the default
 * SharedPreferences of whatever Context the caller passes. Each setting pairs a String key
 * constant with a static getter and a static setter. The getter returns a fixed fallback when the
 * key was never written. The setter stores the value through a fresh editor and apply(). The class
 * keeps no state of its own: every call reopens the same default preferences file, so a value one
 * screen or service writes is the value any later getter in the process sees. Two setters write
 * more than their own key: setPrefRequestor also sets the ride type to find, and setPrefSendFrom
 * can switch on the EDU flag.
 */
package com.dorterel.otto.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dorterel.otto.R;

/**
 * Holds only string constants and static accessors, with nothing that changes at run time, so
 * callers use the methods directly with any Context they have. The SharedPreferences store behind
 * the accessors is the only shared state, and a getter and setter for the same key must agree on
 * the stored type: reading a key stored as a boolean with getString throws ClassCastException.
 */
public class PrefUtils {

    /**
     * The string on the right of each constant is the key name written to disk, not the Java name.
     * Renaming a constant is harmless, but changing its string leaves values already saved under
     * the old name unreachable, and the matching getter then falls back to its default. PREF_INIT
     * is read and written as a string, so only the string accessors below should touch it.
     */
    public static final String PREF_INIT                    = "PREF_INIT";  // string pref that says this is really first time run... Indicates to init screen prefs
    public static final String PREF_ACCT_FROM_DB            = "PREF_ACCT_FROM_DB";
    public static final String PREF_GPC_LATLON_USED         = "PREF_GPC_LATLON_USED ";
    public static final String PREF_ACCOUNT_IMAGE           = "PREF_ACCOUNT_IMAGE";
    public static final String PREF_CAR_IMAGE               = "PREF_CAR_IMAGE";
    public static final String PREF_ACCOUNT_GENERATIONID    = "PREF_ACCOUNT_GENERATIONID";
    public static final String PREF_CAR_GENERATIONID        = "PREF_CAR_GENERATIONID";
    public static final String PREF_CAR_IMAGE_URL           = "PREF_CAR_IMAGE_URL";
    public static final String PREF_FACEBOOK_SESSION_ACTIVE = "PREF_FACEBOOK_SESSION_ACTIVE";
    public static final String PREF_FACEBOOK_ID             = "PREF_FACEBOOK_ID";
    public static final String PREF_FACEBOOK_URL            = "PREF_FACEBOOK_URL";
    public static final String PREF_LAST_AUTH_SESSIONID     = "PREF_LAST_AUTH_SESSIONID";
    /**
     * The comment's rule is kept by setPrefRequestor rather than by callers: storing "driver" or
     * "rider" as the requestor also stores the other word here. A direct setPrefTypeToFind call
     * can still write any string, including one that disagrees with the stored requestor.
     */
    public static final String PREF_RIDE_TYPE_TO_FIND       = "PREF_RIDE_TYPE_TO_FIND"; // Rider or driver which ever one user not currently doing
    /**
     * Read and written only as a string by getPrefRequestor and setPrefRequestor. Only the exact
     * lowercase strings "driver" and "rider" make setPrefRequestor update PREF_RIDE_TYPE_TO_FIND
     * as well.
     */
    public static final String PREF_REQUESTOR               = "PREF_REQUESTOR "; // Which role user is currently playing
    public static final String PREF_LEVEL                = "PREF_LEVEL";
    public static final String PREF_SHOW_MAP_OR_LIST        = "PREF_SHOW_MAP_OR_LIST";
    public static final String PREF_DESTINATION             = "PREF_DESTINATION";  // user's current dest address i.e. home, work, etc.
    public static final String PREF_ORIGIN                  = "PREF_ORIGIN";     // user's current origin address (current or starting location)
    public static final String PREF_GPC_DEFAULT_LAT         = "PREF_GPC_DEFAULT_LAT";     // default lat to be used for GPC search results
    public static final String PREF_GPC_DEFAULT_LON         = "PREF_GPC_DEFAULT_LON";     // default lon to be used for GPC search results
    public static final String PREF_OLAT                    = "PREF_OLAT";   // origin latitude user specified lat/lon
    public static final String PREF_OLON                    = "PREF_OLON";   // origin longitude user specified lat/lon
    public static final String PREF_DLAT                    = "PREF_DLAT";   // destination latitude user specified lat/lon
    public static final String PREF_DLON                    = "PREF_DLON";   // destination longitude user specified lat/lon
    public static final String PREF_ADDRESS_VERIFIED        = "PREF_ADDRESS_VERIFIED";   // user acknowledges address verified from map in driver search
    /**
     * The constant lacks the PREF_ prefix that the other keys carry, and its stored key name is
     * exactly its Java name. It is read and written as a boolean by getPrefInhibitDBLoadService
     * and setPrefInhibitDBLoadService.
     */
    public static final String INHIBITHLDBLOADSERVICE       = "INHIBITHLDBLOADSERVICE";   // indicate if user has temporarily inhibited hld load service
    public static final String PREF_OCITY                   = "PREF_OCITY";   // city of origin address
    public static final String PREF_DCITY                   = "PREF_DCITY";   // city of destination address
    public static final String PREF_ORIGIN_STATE            = "PREF_ORIGIN_STATE";
    public static final String PREF_ORIGIN_CITY             = "PREF_ORIGIN_CITY";
    public static final String PREF_ORIGIN_FLAG             = "PREF_ORIGIN_FLAG";  // indicates origin, not destination
    public static final String PREF_DEST_CITY               = "PREF_DEST_CITY";
    public static final String PREF_DEST_FLASHER            = "PREF_DEST_FLASHER";
    public static final String PREF_PASSWORD                = "PREF_PASSWORD";
    /**
     * Although this is a counter, getPrefFailedLoginCtr and setPrefFailedLoginCtr store it as a
     * String. Arithmetic therefore happens in the caller, which parses the text and writes the new
     * number back as text.
     */
    public static final String PREF_FAILED_LOGIN_CTR        = "PREF_FAILED_LOGIN_CTR";
    public static final String PREF_PASSWORD_NEEDED         = "PREF_PASSWORD_NEEDED";
    /**
     * Stored as a String like PREF_FAILED_LOGIN_CTR. The getter's fallback is the text "0", not
     * the int 0.
     */
    public static final String PREF_REGISTRATION_CTR        = "PREF_REGISTRATION_CTR";
    public static final String PREF_MAPZOOM                 = "PREF_MAPZOOM";
    public static final String PREF_ORIGIN_STATE_POS        = "PREF_ORIGIN_STATE_POS";
    public static final String PREF_SEARCH_STATE_POS        = "PREF_SEARCH_STATE_POS";
    public static final String PREF_DEST_STATE              = "PREF_DEST_STATE";
    public static final String PREF_EDIT_CURRENT_GEO        = "PREF_EDIT_CURRENT_GEO";
    public static final String PREF_IS_HOW2USE              = "PREF_IS_HOW2USE";  // indicates if help screen viewed on home screen "What can I do?"
    public static final String PREF_TOS                     = "PREF_TOS";  // indicates if user has viewed and acknowledge terms of service
    public static final String PREF_PRIVACY                 = "PREF_PRIVACY";  // indicates if user has viewed and acknowledged privacy statement
    public static final String PREF_BUG_ISSUE               = "PREF_BUG_ISSUE";  // indicates if user has opted to report bug or issue
    public static final String PREF_VERIFICATION_REQUEST    = "PREF_VERIFICATION_REQUEST";
    public static final String PREF_WELCOME_BACK            = "PREF_WELCOME_BACK"; // instead of Please Register, Welcome back when already acked acctinfo disclaimer
    public static final String PREF_REGISTRATION_COMPLETE   = "PREF_REGISTRATION_COMPLETE"; // indicates registration complete, excluding photo, but including big modal
    public static final String PREF_SELFIE_REQUIRED         = "PREF_SELFIE_REQUIRED"; // indicates state the ID selfie
    public static final String PREF_ID_REQUIRED             = "PREF_ID_REQUIRED"; // indicates state the ID photo is necessary
    public static final String PREF_OPTIONAL_REQUIRED       = "PREF_OPTIONAL_REQUIRED"; // indicates other photos optional
    public static final String PREF_JUST_DL_PHOTO           = "PREF_JUST_DL_PHOTO";
    public static final String PREF_VISIT_LOGIN_ACTIVITY    = "PREF_VISIT_LOGIN_ACTIVITY"; // indicates if user has viewed user login activity
                                                                                     // in particular, sign out button within it
    public static final String PREF_TRIPSERIAL    = "PREF_TRIPSERIAL";
    public static final String PREF_TRIPMAPSERIAL = "PREF_TRIPMAPSERIAL";
    public static final String PREF_DATE_FIRST_INSTALLED    = "PREF_DATE_FIRST_INSTALLED"; // mysql valid date as tostring
    public static final String PREF_SMS_LAST_WHO            = "PREF_SMS_LAST_WHO";
    public static final String PREF_DEGREES_OF              = "PREF_DEGREES_OF";
    public static final String PREF_EMAIL = "PREF_EMAIL";
    public static final String PREF_USER_IMAGE_CHANGED = "PREF_USER_IMAGE_CHANGED";
    public static final String PREF_CAR_IMAGE_CHANGED = "PREF_CAR_IMAGE_CHANGED";
    public static final String PREF_NOTIFICATIONS = "PREF_NOTIFICATIONS";
    public static final String PREF_EMAIL_HOLD     = "PREF_EMAIL_HOLD ";
    public static final String PREF_FIRSTNAME_HOLD     = "PREF_FIRSTNAME_HOLD";
    public static final String PREF_LASTNAME_HOLD     = "PREF_LASTNAME_HOLD";
    public static final String PREF_PHONE_HOLD     = "PREF_PHONE_HOLD";
    public static final String PREF_INTRODUCTION_HOLD     = "PREF_INTRODUCTION_HOLD";
    public static final String PREF_APK_BUILD = "PREF_APK_BUILD";
    public static final String PREF_LAST_LAT = "PREF_LAST_LAT"; // debug check marker, last lat/lon used for getting address
    public static final String PREF_LAST_LON = "PREF_LAST_LON"; // debug check marker, last lat/lon used for getting address
    public static final String PREF_GOOGLE_MAPSIZE = "PREF_GOOGLE_MAPSIZE"; // ft or pixels
    public static final String PREF_PROFILE_PHOTOPATH = "PREF_PROFILE_PHOTOPATH"; // cached path to profile photo on SD card
    public static final String PREF_HANDSHAKE_TSERIAL = "PREF_HANDSHAKE_TSERIAL"; // identifies the last handshake matching
    public static final String PREF_CONVERSATION_SORT = "PREF_CONVERSATION_SORT"; // affects sort order of conversations
    /**
     * Set to true by setPrefSendFrom when the address has one of three domain endings, and by
     * setPrefEDU. Only setPrefEDU(context, false) clears it again.
     */
    public static final String PREF_EDU = "PREF_EDU"; // indicates we think the email has been validated regardless of current condition
    public static final String PREF_RESERVE_DEST_ADDRESS = "PREF_RESERVE_DEST_ADDRESS";
    public static final String PREF_RESERVE_DEST_ADDRESS2 = "PREF_RESERVE_DEST_ADDRESS2";
    public static final String PREF_RESERVE_DEST_CITY = "PREF_RESERVE_DEST_CITY";
    public static final String PREF_RESERVE_DEST_STATE = "PREF_RESERVE_DEST_STATE";
    public static final String PREF_RESERVE_DEST_DATE = "PREF_RESERVE_DEST_DATE";
    public static final String PREF_RESERVE_DEST_TIME = "PREF_RESERVE_DEST_TIME";
    public static final String PREF_RESERVE_TRIP_DESC = "PREF_RESERVE_TRIP_DESC";
    public static final String PREF_RESERVE_PICKUP_FULL_ADDR = "PREF_RESERVE_PICKUP_FULL_ADDR";
    public static final String PREF_RESERVE_EXPDISPLAY = "PREF_RESERVE_EXPDISPLAY";
    public static final String PREF_RESERVE_FEE = "PREF_RESERVE_FEE";
    public static final String PREF_RESERVE_TRIP_KEY = "PREF_RESERVE_TRIP_KEY";
    public static final String PREF_LOGGED_IN = "PREF_LOGGED_IN";
    public static final String PREF_DISTANCE     = "PREF_DISTANCE";
    public static final String PREF_FIRST_CARPHOTO = "PREF_FIRST_CARPHOTO";
    public static final String PREF_FIRST_USERPHOTO = "PREF_FIRST_USERPHOTO";
    public static final String PREF_LAST_ACTIVITY = "PREF_LAST_ACTIVITY"; // Photocapture, photoprocess, other
    public static final String PREF_WHICH_CAMERA = "PREF_WHICH_CAMERA"; // FRONT or BACK
    public static final String PREF_WHICH_ORIENTATION = "PREF_WHICH_ORIENTATION"; // PORTRAIT or LANDSCAPE
    public static final String PREF_WHICH_PHOTO = "PREF_WHICH_PHOTO"; // USER OR CAR
    public static final String PREF_PROFILE_PHOTO_STATE = "PREF_PROFILE_PHOTO_STATE";
    public static final String PREF_CAR_PHOTO_STATE = "PREF_CAR_PHOTO_STATE";
    public static final String PREF_DEFAULT_MODE = "PREF_DEFAULT_MODE"; // "LIVE" or "Debug"
    public static final String PREF_GENDER = "PREF_GENDER";
    public static final String PREF_FLASHING_SIGN = "PREF_FLASHING_SIGN";
    public static final String PREF_PHONE = "PREF_PHONE";
    /**
     * Whatever the comment lists, getPrefRecurringValue never returns null for an unset key; it
     * returns a single space, so callers test for that string rather than for null.
     */
    public static final String PREF_RECURRINGVALUE = "PREF_RECURRINGVALUE";  // one of null, Weekdays, Weekends, Daily
    public static final String PREF_SMS_PARTNERSERIAL = "PREF_SMS_PARTNERSERIAL";
    public static final String PREF_WAITING4_PARTNERSERIAL = "PREF_WAITING4_PARTNERSERIAL"; // first while in point, store partnerserial here so
                                                                                     // when we go active and in rider mode it will be here
    public static final String PREF_SMS_PARTNER_NAME = "PREF_SMS_PARTNER_NAME";
    public static final String PREF_SMS_PARTNER_URL = "PREF_SMS_PARTNER_URL";
    public static final String PREF_SEND_FROM = "PREF_SEND_FROM";
    public static final String PREF_USERSERIAL  = "PREF_USERSERIAL";
    public static final String PREF_SESSIONID = "PREF_SESSIONID";
    public static final String PREF_SMS = "PREF_SMS"; // true- user wants SMS on sign up page... default FALSE
    public static final String PREF_EDIT_ADDRESS1     = "PREF_EDIT_ADDRESS1";
    public static final String PREF_EDIT_ADDRESS2     = "PREF_EDIT_ADDRESS2";
    public static final String PREF_EDIT_STATE = "PREF_EDIT_STATE";
    public static final String PREF_EDIT_CITY = "PREF_EDIT_CITY";
    public static final String PREF_EDITS_HAPPENED = "PREF_EDITS_HAPPENED";
    public static final String PREF_NOGOOGLEPLAY = "PREF_NOGOOGLEPLAY";
    public static final String PREF_NOGPS = "PREF_NOGPS";
    public static final String PREF_INACTIVE_GPS = "PREF_INACTIVE_GPS";  // gps is turned off
    public static final String PREF_NOGP_SHOWN = "PREF_NOGP_SHOWN";

    public static final String PREF_START_TRIP_GUIDE = "PREF_START_TRIP_GUIDE";
    public static final String PREF_OLD_GENERALINFO_TITLE = "PREF_OLD_GENERALINFO_TITLE";
    public static final String PREF_STARTVICINITY_MODE = "PREF_STARTVICINITY_MODE";
    public static final String PREF_GENERALINFO_TITLE     = "PREF_GENERALINFO_TITLE";
    public static final String PREF_CAR_PHOTO   = "PREF_CAR_PHOTO";
    public static final String PREF_SEARCH_STATE   = "PREF_SEARCH_STATE";
    public static final String PREF_SEARCH_CITY   = "PREF_SEARCH_CITY";
    public static final String PREF_SQUARE_IMAGE   = "PREF_SQUARE_IMAGE";
    public static final String PREF_OTHER_IMAGE   = "PREF_OTHER_IMAGE";
    public static final String PREF_SERIOUS_IMAGE   = "PREF_SERIOUS_IMAGE";
    public static final String PREF_ACCOUNTINFO_MODE = "PREF_ACCOUNTINFO_MODE";  // new user fill in registration then flow down path
                                                                           // edit indicates user edting login wide info
    public static final String PREF_COUNTRY   = "PREF_COUNTRY";
    public static final String PREF_DEPARTUREDATE   = "PREF_DEPARTUREDATE";
    public static final String PREF_DEPARTUREHOUR   = "PREF_DEPARTUREHOUR";
    public static final String PREF_DEPARTUREMINUTE   = "PREF_DEPARTUREMINUTE";
    public static final String PREF_IMAGE_SOURCE   = "PREF_IMAGE_SOURCE";
    public static final String PREF_LAST_FLASHERTRIPS_ID   = "PREF_LAST_FLASHERTRIPS_ID";
    public static final String PREF_GONOW_MODE   = "PREF_GONOW_MODE"; // when true driver finds ride rider launches now
    public static final String PREF_GONOW_DCITY   = "PREF_GONOW_DCITY"; // rider's destination
    public static final String PREF_GONOW_DSTATE   = "PREF_GONOW_DSTATE"; // rider's destination
    public static final String PREF_VER_FULL   = "PREF_VER_FULL"; // indicates verification is full not group
    public static final String PREF_GONOW_BLOCK   = "PREF_GONOW_BLOCK"; // indicates go now block is set, until driver turns off
    public static final String PREF_FLASHERHINT_SHOWN   = "PREF_FLASHERHINT_SHOWN";
    public static final String PREF_ORANGEHINT_SHOWN   = "PREF_ORANGEHINT_SHOWN";
    public static final String PREF_POLLINGVICINITY    = "PREF_POLLINGVICINITY";
    public static final String PREF_POLLINGSMS    = "PREF_POLLINGSMS";
    public static final String PREF_POLLINGACTIVE    = "PREF_POLLINGACTIVE";
    public static final String PREF_FIRST_INSTALLED = "PREF_FIRST_INSTALLED";
    public static final String PREF_LASTEMAIL_LOGIN = "PREF_LASTEMAIL_LOGIN";
    public static final String PREF_SMOKES = "PREF_SMOKES";
    public static final String PREF_SIGNIN_LITERAL = "PREF_SIGNIN_LITERAL";
    public static final String PREF_UNREG_DRIVER_STATE = "PREF_UNREG_DRIVER_STATE";
    public static final String PREF_NOW_CHOICE = "PREF_NOW_CHOICE";
    public static final String PREF_SHOW_TRIP_GUIDE = "PREF_SHOW_TRIP_GUIDE";
    public static final String PREF_LAST_MAP_MARKER = "PREF_LAST_MAP_MARKER";
    public static final String PREF_PARTNER_ID_IMAGE = "PREF_PARTNER_ID_IMAGE";
    public static final String PREF_SMS_LAST_CONTACTED = "PREF_SMS_LAST_CONTACTED";
    public static final String PREF_SMS_NEW = "PREF_SMS_NEW";
    public static final String PREF_UNVIEWED_COUNT_TOTAL = "PREF_UNVIEWED_COUNT_TOTAL";
    public static final String PREF_SECURESTART_DRIVER = "PREF_SECURESTART_DRIVER";
    public static final String PREF_SECURESTART_CAR = "PREF_SECURESTART_CAR";
    public static final String PREF_SECURESTART_LICPLATE = "PREF_SECURESTART_LICPLATE";
    /**
     * The key constants for the three secure-start image settings are declared further down, after
     * the accessors that use them.
     */
    public static final String PREF_SHOWCASE_ALTSTART_CTR = "PREF_SHOWCASE_ALTSTART_CTR";

    // ****************************apk build**************************************************
    public static String getPrefAPKBuild(Context context){
        // Nothing in this class writes PREF_APK_BUILD. Unless other code stores that key, every
        // call returns the literal fallback on the next line.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // The fallback is a compile-time literal, so changing the label a fresh install reports
        // means editing this line. Any string already stored under PREF_APK_BUILD takes precedence
        // over it.
        String default_build = "4-3-2015 Build 19.8";
        return sp.getString(PREF_APK_BUILD, default_build);
    }

    /**************************************************************************************
     * DEFAULT_MODE
     **************************************************************************************
     */
    public static String getPrefDefaultMode(Context context){
        // The fallback is looked up through context.getResources() on every call that finds no
        // stored value. It therefore follows the app's current resource configuration, and the
        // resource must exist for the code to compile.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString(PREF_DEFAULT_MODE, context.getResources().getString(R.string.debug_default_lat));
    }

    /**
     * Stores any string, with no check against the "LIVE"/"Debug" values named beside the key
     * constant. A later getPrefDefaultMode returns exactly what was passed here.
     */
    public static void setPrefDefaultMode(Context context, String _PREF_DEFAULT_MODE){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // apply() updates the in-memory preferences at once, so a getter called right after this
        // returns the new value, and writes the file to disk in the background. It returns
        // nothing, so a failed disk write is not reported to the caller. A null value makes
        // putString remove the key, and the getter then returns its fallback.
        sp.edit().putString(PREF_DEFAULT_MODE, _PREF_DEFAULT_MODE).apply();
    }

    /**************************************************************************************
     * FIRST_INSTALLED
     **************************************************************************************
     */
    public static boolean getPrefFirstInstalled(Context context) {
        // Defaults to true, so a fresh install, or one whose app data was cleared, reads true. It
        // keeps reading true until some caller stores false through setPrefFirstInstalled.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean(PREF_FIRST_INSTALLED, true);
    }

    /**
     * The boxed Boolean parameter is unboxed by putBoolean, so passing null throws
     * NullPointerException before anything is stored.
     */
    public static void setPrefFirstInstalled(Context context, Boolean _PREF_FIRST_INSTALLED){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putBoolean(PREF_FIRST_INSTALLED, _PREF_FIRST_INSTALLED).apply();
    }

    /**************************************************************************
     * getPrefNoGPshown
     ***************************************************************************
     */
    public static boolean getPrefNoGPshown(Context context) {
        // Defaults to false, so the app reads "not shown" until setPrefNoGPshown stores true.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean(PREF_NOGP_SHOWN, false);
    }

    /**
     * Like the other Boolean-typed setters, a null argument throws NullPointerException while
     * unboxing. A true or false value is stored unchanged.
     */
    public static void setPrefNoGPshown(Context context, Boolean _PREF_NOGP_SHOWN){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putBoolean(PREF_NOGP_SHOWN, _PREF_NOGP_SHOWN).apply();
    }
    /**************************************************************************************
     * getPrefLastEmailLogin
     **************************************************************************************
     */
    public static String getPrefLastEmailLogin(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // The fallback is a single space rather than an empty string. An unset value therefore
        // fails an isEmpty() test: " ".isEmpty() is false while " ".trim().isEmpty() is true.
        // Callers checking for "no email yet" must trim or compare with " ".
        return sp.getString(PREF_LASTEMAIL_LOGIN, " ");
    }

    /**
     * Stores the text as given, with no trimming. A null argument makes putString remove the key,
     * so the next read returns the single-space fallback again.
     */
    public static void setPrefLastEmailLogin(Context context, String _PREF_LASTEMAIL_LOGIN){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_LASTEMAIL_LOGIN, _PREF_LASTEMAIL_LOGIN).apply();
    }

    /**************************************************************************************
     * getPrefDateFirstInstalled
     **************************************************************************************
     */
    public static String getPrefDateFirstInstalled(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Unset reads as a single space, as with several string getters here, so a caller that
        // hands this text to a date parser must first check for that case.
        return sp.getString(PREF_DATE_FIRST_INSTALLED, " ");
    }

    /**
     * Nothing here checks the date format named beside the key constant. Any string, including an
     * empty one, is stored and returned unchanged.
     */
    public static void setPrefDateFirstInstalled(Context context, String _PREF_DATE_FIRST_INSTALLED){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_DATE_FIRST_INSTALLED, _PREF_DATE_FIRST_INSTALLED).apply();
    }

    /**************************************************************************************
     * CAR IMAGE URL
     **************************************************************************************
     */
    public static String getPrefCarImageURL(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Unset reads as a single space, not "" or null. Code that turns the result into a URL or
        // request must treat " " as "no URL stored".
        return sp.getString(PREF_CAR_IMAGE_URL, " ");
    }

    /**
     * A null argument removes the key, after which getPrefCarImageURL returns " " again rather
     * than null.
     */
    public static void setPrefCarImageURL(Context context, String _PREF_CAR_IMAGE_URL){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_CAR_IMAGE_URL, _PREF_CAR_IMAGE_URL).apply();
    }

    /**************************************************************************************
     * TRIPSERIAL
     **************************************************************************************
     */
    public static String getPrefTripSerial(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Unset reads as a single space. The trip serial stays a String end to end, so callers
        // comparing it with a numeric id must convert one side.
        return sp.getString(PREF_TRIPSERIAL, " ");
    }

    /**
     * Overwrites any earlier trip serial. Only one trip serial is kept under PREF_TRIPSERIAL at a
     * time.
     */
    public static void setPrefTripSerial(Context context, String _PREF_TRIPSERIAL){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_TRIPSERIAL, _PREF_TRIPSERIAL).apply();
    }
    /**************************************************************************************
     * PROFILE_PHOTO_STATE (0, initialized not used yet, 1,  requested, 2, downloaded)
     **************************************************************************************
     */
    public static Integer getPrefProfilePhotoState(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // getInt yields a primitive int, which is boxed into the Integer return type. Unset
        // returns 0, the first of the three states in the header, so "never requested" and
        // "initialised" read the same.
        return sp.getInt(PREF_PROFILE_PHOTO_STATE, 0);
    }

    /**
     * The Integer argument is unboxed by putInt, so null throws NullPointerException. Any int is
     * accepted: storing 3 or -1 succeeds and is read back unchanged, outside the 0-2 states the
     * header lists.
     */
    public static void setPrefProfilePhotoState(Context context, Integer _PREF_PROFILE_PHOTO_STATE){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putInt(PREF_PROFILE_PHOTO_STATE, _PREF_PROFILE_PHOTO_STATE).apply();
    }

    /**************************************************************************************
     * CAR PHOTO STATE (0, initialized not used yet, 1,  requested, 2, downloaded)
     **************************************************************************************
     */
    public static Integer getPrefCarPhotoState(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Same three-state int as the profile photo state, stored under its own key, with 0
        // returned when nothing was stored.
        return sp.getInt(PREF_CAR_PHOTO_STATE, 0);
    }

    /**
     * Unboxes its Integer argument, so null throws NullPointerException. Nothing limits the value
     * to the 0-2 states.
     */
    public static void setPrefCarPhotoState(Context context, Integer _PREF_CAR_PHOTO_STATE){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putInt(PREF_CAR_PHOTO_STATE, _PREF_CAR_PHOTO_STATE).apply();
    }

    /***************************************************************************************
     * PREFSMS
     *****************************************************************************************
     */
    public static boolean isprefSMS(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to false, so SMS reads as off until setprefSMSon runs.
        return sp.getBoolean(PREF_SMS, false);
    }

    /**
     * Takes no value argument. The on and off states come from two separate methods that each
     * store a fixed boolean under PREF_SMS.
     */
    public static void setprefSMSon(Context context){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putBoolean(PREF_SMS, true).apply();
    }

    /**
     * Stores false explicitly rather than removing the key. After this call the stored value is
     * false, which matches what an unset key returns anyway.
     */
    public static void setprefSMSoff(Context context){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putBoolean(PREF_SMS, false).apply();
    }
	/***************************************************************************************
	 * PREFNOGOOGLEPLAY
	 *****************************************************************************************
	 */
    public static boolean getPrefNoGooglePlay(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // The flag reads in the negative: true means Google Play is recorded as unavailable. An
        // unset key reads false, meaning available.
        return sp.getBoolean(PREF_NOGOOGLEPLAY, false);
    }

    /**
     * The argument is stored unchanged under PREF_NOGOOGLEPLAY, so passing true makes
     * getPrefNoGooglePlay return true. A null argument throws NullPointerException while unboxing.
     */
    public static void setPrefNoGoogleplay(Context context, Boolean _PREF_GOOGLEPLAY){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putBoolean(PREF_NOGOOGLEPLAY, _PREF_GOOGLEPLAY).apply();
    }
    /***************************************************************************************
     * PREFSTART_TRIP_GUIDE
     *****************************************************************************************
     */
    public static boolean getPrefStartTripGuide(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to false, so the guide start is off until setPrefStartTripGuide stores true.
        return sp.getBoolean(PREF_START_TRIP_GUIDE, false);
    }

    /**
     * Stores the boxed Boolean under PREF_START_TRIP_GUIDE; null throws NullPointerException
     * before the edit is applied.
     */
    public static void setPrefStartTripGuide(Context context, Boolean _PREF_START_TRIP_GUIDE){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putBoolean(PREF_START_TRIP_GUIDE, _PREF_START_TRIP_GUIDE).apply();
    }
	/***************************************************************************************
	 * PREFNOGPS
	 *****************************************************************************************
	 */
    public static boolean getPrefNoGPS(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Negative flag like PREF_NOGOOGLEPLAY: true records that GPS is unavailable, and an unset
        // key reads false.
        return sp.getBoolean(PREF_NOGPS, false);
    }

    /**
     * Stores the argument as given; null throws NullPointerException on unboxing.
     */
    public static void setPrefNoGPS(Context context, Boolean _PREF_NOGPS){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putBoolean(PREF_NOGPS, _PREF_NOGPS).apply();
    }
	/***************************************************************************************
	 * PREFINACTIVEGPS
	 *****************************************************************************************
	 */
	public static boolean getPrefInactiveGPS(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// A separate key from PREF_NOGPS. This one tracks GPS being switched off, per the
		// constant's comment, and the two flags are stored and read independently, so both can be
		// true at once.
		return sp.getBoolean(PREF_INACTIVE_GPS, false);
	}

	/**
	 * Stores the argument under PREF_INACTIVE_GPS only and leaves PREF_NOGPS as it is.
	 */
	public static void setPrefInactiveGPS(Context context, Boolean _PREF_INACTIVE_GPS){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		sp.edit().putBoolean(PREF_INACTIVE_GPS, _PREF_INACTIVE_GPS).apply();
	}
	/***************************************************************************************
     * PREFEMAIL
     *****************************************************************************************
     */
    public static boolean isprefEMail(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // PREF_EMAIL holds a boolean, not an address; the address lives under PREF_SEND_FROM.
        // Unset reads false.
        return sp.getBoolean(PREF_EMAIL, false);
    }

    /**
     * Like setprefSMSon, takes no value and always stores true.
     */
    public static void setprefEMailOn(Context context){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putBoolean(PREF_EMAIL, true).apply();
    }

    /**
     * Stores false explicitly under PREF_EMAIL.
     */
    public static void setprefEMailOff(Context context){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putBoolean(PREF_EMAIL, false).apply();
    }
    /**************************************************************************************
     * LAST ACTIVITY
     **************************************************************************************
     */
    public static String getPrefLastActivity(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Unlike many getters here, unset reads as an empty string, so isEmpty() works directly as
        // a "nothing recorded" test.
        return sp.getString(PREF_LAST_ACTIVITY, "");
    }

    /**
     * Stores any string. The values named beside the key constant are not checked, so a misspelt
     * name is kept and read back as is.
     */
    public static void setPrefLastActivity(Context context, String _PREF_LAST_ACTIVITY){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_LAST_ACTIVITY, _PREF_LAST_ACTIVITY).apply();
    }
    /**************************************************************************************
     * WHICH CAMERA             FRONT or BACK
     **************************************************************************************
     */
    public static String getPrefWhichCamera(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Unset reads "". Callers that pick a camera from the result must handle "" as well as the
        // FRONT and BACK values named in the header.
        return sp.getString(PREF_WHICH_CAMERA, "");
    }

    /**
     * No validation: the stored string is whatever the caller passes, and the comparison callers
     * make is case-sensitive if they use equals.
     */
    public static void setPrefWhichCamera(Context context, String _PREF_WHICH_CAMERA){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_WHICH_CAMERA, _PREF_WHICH_CAMERA).apply();
    }
    /**************************************************************************************
     * WHICH ORIENTATION        PORTRAIT  or LANDSCAPE
     **************************************************************************************
     */
    public static String getPrefWhichOrientation(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Unset reads "", which matches neither PORTRAIT nor LANDSCAPE, so callers need a branch
        // for it.
        return sp.getString(PREF_WHICH_ORIENTATION, "");
    }

    /**
     * Stores the string unchanged; null removes the key, so the getter returns "" again.
     */
    public static void setPrefWhichOrientation(Context context, String _PREF_WHICH_ORIENTATION){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_WHICH_ORIENTATION, _PREF_WHICH_ORIENTATION).apply();
    }
    /**************************************************************************************
     * WHICH_PHOTO        USER  or CAR
     **************************************************************************************
     */
    public static String getPrefWhichPhoto(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Unset reads "", distinct from the USER and CAR values in the header.
        return sp.getString(PREF_WHICH_PHOTO, "");
    }

    /**
     * Overwrites the previous choice. One key holds the current choice for both photo kinds.
     */
    public static void setPrefWhichPhoto(Context context, String _PREF_WHICH_PHOTO){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_WHICH_PHOTO, _PREF_WHICH_PHOTO).apply();
    }

    /**************************************************************************************
     * FIRST_USERPHOTO
     **************************************************************************************
     */
    public static Integer getPrefFirstUserPhoto(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Unset returns 8888, not 0. Callers comparing the result with 8888 can detect that no
        // value was stored, as long as nothing stores 8888 itself.
        return sp.getInt(PREF_FIRST_USERPHOTO, 8888);
    }

    /**
     * Unboxes the Integer argument, so null throws NullPointerException. Storing 8888 makes the
     * value indistinguishable from unset.
     */
    public static void setPrefFirstUserPhoto(Context context, Integer _PREF_FIRST_USERPHOTO){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putInt(PREF_FIRST_USERPHOTO, _PREF_FIRST_USERPHOTO).apply();
    }
    /**************************************************************************************
     * FIRST_CARPHOTO
     **************************************************************************************
     */
    public static Integer getPrefFirstCarPhoto(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Same 8888 fallback as the user-photo counterpart, kept under its own key so the two are
        // tracked independently.
        return sp.getInt(PREF_FIRST_CARPHOTO, 8888);
    }

    /**
     * Any int is stored; null throws NullPointerException on unboxing.
     */
    public static void setPrefFirstCarPhoto(Context context, Integer _PREF_FIRST_CARPHOTO){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putInt(PREF_FIRST_CARPHOTO, _PREF_FIRST_CARPHOTO).apply();
    }
	/**************************************************************************************
	 * PASSWORD PREFERENCES
	 **************************************************************************************
	 */
    public static String getprefPassword(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Unset returns a fixed non-empty literal rather than "" or null, so an emptiness check on
        // the result does not reveal whether a value was ever stored.
        return sp.getString(PREF_PASSWORD, "123456");
    }

    /**
     * Stores the given string as is. A null argument removes the key and brings back the literal
     * fallback on the next read.
     */
    public static void setPrefPassword(Context context, String _pref_password){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_PASSWORD, _pref_password).apply();
    }

    /**************************************************************************************
     * PREF_DEGREES_OF PREFERENCES
     **************************************************************************************
     */
    public static String getPrefDegreesOf(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // The number is kept as text; unset returns "2". Callers needing a number parse it, so a
        // stored non-numeric string fails in the caller, not here.
        return sp.getString(PREF_DEGREES_OF, "2");
    }

    /**
     * No parsing or range check happens here. Whatever text is passed is stored.
     */
    public static void setprefDegreesOf(Context context, String _pref_degrees_of){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_DEGREES_OF, _pref_degrees_of).apply();
    }
    /**************************************************************************************
     * PREF_COUNTRY PREFERENCES
     **************************************************************************************
     */
    public static String getPrefCountry(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Unset returns the lowercase "us". A caller comparing with an uppercase code must
        // normalise case first.
        return sp.getString(PREF_COUNTRY, "us");
    }

    /**
     * Stores the country text unchanged; null removes the key, and the getter returns "us" again.
     */
    public static void setprefCountry(Context context, String _PREF_COUNTRY){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_COUNTRY, _PREF_COUNTRY).apply();
    }
    /**************************************************************************************
     * PREF_DISTANCE PREFERENCES
     **************************************************************************************
     */
    public static String getPrefDistance(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // The value is kept as text and unset returns a numeric string. Callers parse it, for
        // example Double.parseDouble(getPrefDistance(ctx)), and a stored blank or non-numeric
        // value throws NumberFormatException there.
        return sp.getString(PREF_DISTANCE, "0.621371");
    }

    /**
     * Stores the text without checking that it parses as a number.
     */
    public static void setprefDistance(Context context, String _pref_distance){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_DISTANCE, _pref_distance).apply();
    }
    /**************************************************************************************
     * PREF_IMAGE_SOURCE    when we look back at old photo's
     *                      this let's us track which one's are hi-def
     **************************************************************************************
     */
    public static String getPrefImageSource(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Unset reads as a single space, which no real source value is expected to match.
        return sp.getString(PREF_IMAGE_SOURCE, " ");
    }

    /**
     * Overwrites the previous source marker, so only the latest one is kept.
     */
    public static void setPrefImageSource(Context context, String _PREF_IMAGE_SOURCE){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_IMAGE_SOURCE, _PREF_IMAGE_SOURCE).apply();
    }
	/**************************************************************************************
	 * PREF_SEND_FROM
	 **************************************************************************************
	 */
    public static String getprefSendFrom(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Unset reads "", so isEmpty() tells whether an address was ever recorded.
        return sp.getString(PREF_SEND_FROM, "");
    }

    // hacky code to set if user email from .edu, .gov or .mil
    public static void setPrefSendFrom(Context context, String _PREF_SEND_FROM){
        // Stores the address first. If the address ends with ".edu", ".gov" or ".mil", it then
        // also sets PREF_EDU to true. This method only ever turns that flag on.
        // A later address without any of those endings leaves an earlier true in place, and
        // only setPrefEDU(context, false) clears it. A null address is passed to putString, which
        // removes the key, and then throws NullPointerException at the endsWith check.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_SEND_FROM, _PREF_SEND_FROM).apply();
        if (_PREF_SEND_FROM.endsWith(".edu") ||
            _PREF_SEND_FROM.endsWith(".gov") ||
            _PREF_SEND_FROM.endsWith(".mil")           ) {
            setPrefEDU(context, true);
        }
    }

    /**************************************************************************************
     * PREF_USERSERIAL
     **************************************************************************************
     */
    public static String getprefUserSerial(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Unset reads "", so isEmpty() tells whether a user serial was ever stored.
        return sp.getString(PREF_USERSERIAL, "");
    }

    /**
     * Stores the serial text unchanged; null removes the key.
     */
    public static void setPrefUserSerial(Context context, String _PREF_USERSERIAL){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_USERSERIAL, _PREF_USERSERIAL).apply();
    }
    /**************************************************************************************
     * PREF_SESSIONID
     **************************************************************************************
     */
    public static String getprefSessionID(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Unset reads "", so a caller can test isEmpty() before sending the id with a request.
        return sp.getString(PREF_SESSIONID, "");
    }

    /**
     * Overwrites any earlier session id; a null argument removes it, and the getter returns ""
     * afterwards.
     */
    public static void setPrefSessionID(Context context, String _PREF_SESSIONID){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_SESSIONID, _PREF_SESSIONID).apply();
    }

	/**************************************************************************************
	 * PROFILE Photo Path
	 **************************************************************************************
	 */
	public static String getprefProfilePhotoPath(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Unset reads "", which no file path matches. Callers should test for it before opening a
		// file.
		return sp.getString(PREF_PROFILE_PHOTOPATH, "");
	}

	/**
	 * Stores only the path text. The file it names is neither checked nor created here.
	 */
	public static void setPrefProfilePhotoPath(Context context, String _PREF_PROFILE_PHOTO){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		sp.edit().putString(PREF_PROFILE_PHOTOPATH, _PREF_PROFILE_PHOTO).apply();
	}
    /**************************************************************************************
     * HANDSHAKE_TSERIAL
     **************************************************************************************
     */
    public static String getPrefHandshakeTSerial(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Unset reads "".
        return sp.getString(PREF_HANDSHAKE_TSERIAL, "");
    }

    /**
     * Writes the same PREF_HANDSHAKE_TSERIAL key that getPrefHandshakeTSerial reads.
     */
    public static void setPrefHandshakeTserial(Context context, String _PREF_HANDSHAKE_TSERIAL){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_HANDSHAKE_TSERIAL, _PREF_HANDSHAKE_TSERIAL).apply();
    }
	/**************************************************************************************
	 * CAR PHOTO
	 **************************************************************************************
	 */
	public static String getprefCarPhoto(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Unset reads "". The "PREF CAR IMAGE" header further down points to this key for the car
		// photo in use.
		return sp.getString(PREF_CAR_PHOTO, "");
	}

	/**
	 * Stores the value under PREF_CAR_PHOTO. That key is separate from PREF_CAR_IMAGE and
	 * PREF_CAR_IMAGE_URL, and each is kept on its own.
	 */
	public static void setPrefCarPhoto(Context context, String _PREF_CAR_PHOTO){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		sp.edit().putString(PREF_CAR_PHOTO, _PREF_CAR_PHOTO).apply();
	}
    /**************************************************************************************
     * CONVERSATION SORT
     **************************************************************************************
     */
    public static String getprefConversationSort(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Unset reads "". Whatever sort order callers apply in that case is decided in their own
        // code.
        return sp.getString(PREF_CONVERSATION_SORT, "");
    }

    /**
     * Stores the sort setting as free text with no check of allowed values.
     */
    public static void setPrefConversationSort(Context context, String _PREF_CONVERSATION_SORT){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_CONVERSATION_SORT, _PREF_CONVERSATION_SORT).apply();
    }
    /**************************************************************************************
     * PREF FAILED LOGIN CTR
     **************************************************************************************
     */
    public static String getPrefFailedLoginCtr(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // The counter is text and unset returns "0". A caller increments by parsing and writing
        // back: "2" is read, parsed to 2, and stored as "3" through setPrefFailedLoginCtr.
        return sp.getString(PREF_FAILED_LOGIN_CTR, "0");
    }

    /**
     * Stores the text as given, so resetting the counter means passing "0" explicitly. Passing
     * null removes the key, and the getter then also returns "0".
     */
    public static void setPrefFailedLoginCtr(Context context, String _PREF_FAILED_LOGIN_CTR){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_FAILED_LOGIN_CTR, _PREF_FAILED_LOGIN_CTR).apply();
    }
    /**************************************************************************************
     * PREF_PASSWORD_NEEDED  (default true)
     **************************************************************************************
     */
    public static Boolean getPrefPasswordNeeded(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns a boxed Boolean and defaults to true, so an unset key means a password is needed
        // until false is stored.
        return sp.getBoolean(PREF_PASSWORD_NEEDED, true);
    }

    /**
     * Unboxes the Boolean argument, so null throws NullPointerException.
     */
    public static void setPrefPasswordNeeded(Context context, Boolean _PREF_PASSWORD_NEEDED){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putBoolean(PREF_PASSWORD_NEEDED, _PREF_PASSWORD_NEEDED).apply();
    }
    /**************************************************************************************
     * PREF REGISTRATION CTR
     **************************************************************************************
     */
    public static String getPrefRegistrationCtr(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Counter stored as text like PREF_FAILED_LOGIN_CTR, with "0" returned when unset.
        return sp.getString(PREF_REGISTRATION_CTR, "0");
    }

    /**
     * No arithmetic here; the caller passes the finished text value.
     */
    public static void setPrefRegistrationCtr(Context context, String _PREF_REGISTRATION_CTR){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_REGISTRATION_CTR, _PREF_REGISTRATION_CTR).apply();
    }
    /**************************************************************************************
     * PREF VISIT_LOGIN_ACTIVITY
     **************************************************************************************
     */
    public static String getPrefVisitLoginActivity(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Unset returns "N". Callers compare exact strings, so a stored "n" or "No" does not equal
        // "N".
        return sp.getString(PREF_VISIT_LOGIN_ACTIVITY, "N");
    }

    /**
     * Stores any string, including values other than the "N" fallback's counterpart.
     */
    public static void setPrefVisitLoginActivity(Context context, String _PREF_VISIT_LOGIN_ACTIVITY){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_VISIT_LOGIN_ACTIVITY, _PREF_VISIT_LOGIN_ACTIVITY).apply();
    }
    /**************************************************************************************
     * PREF REGISTRATION_COMPLETE
     **************************************************************************************
     */
    public static String getPrefRegistrationComplete(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // The fallback is "No", while several other yes/no string getters use "N". Code comparing
        // these results must use the exact spelling each getter returns.
        return sp.getString(PREF_REGISTRATION_COMPLETE, "No");
    }

    /**
     * Stores the string as given, with no check that it is one of the spellings callers compare
     * against.
     */
    public static void setPrefRegistrationComplete(Context context, String _PREF_REGISTRATION_COMPLETE){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_REGISTRATION_COMPLETE, _PREF_REGISTRATION_COMPLETE).apply();
    }
    /**************************************************************************************
     * PREF WELCOME BACK
     **************************************************************************************
     */
    public static String getPrefWelcomeBack(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Unset returns "N", the same spelling as PREF_VISIT_LOGIN_ACTIVITY and unlike
        // PREF_REGISTRATION_COMPLETE's "No".
        return sp.getString(PREF_WELCOME_BACK, "N");
    }

    /**
     * Stores the given string unchanged.
     */
    public static void setPrefWelcomeBack(Context context, String _PREF_WELCOME_BACK){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_WELCOME_BACK, _PREF_WELCOME_BACK).apply();
    }
	/**************************************************************************************
	 * PREF ACCTINFO FROM DB
	 **************************************************************************************
	 */
	public static boolean getPrefAcctFromDB(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Boolean flag defaulting to false, so unset means account info has not been read from the
		// database.
		return sp.getBoolean(PREF_ACCT_FROM_DB, false);
	}

	/**
	 * Takes a primitive boolean, so unlike the Boolean-typed setters it cannot receive null.
	 */
	public static void setPrefAcctFromDB(Context context, boolean _PREF_ACCT_FROM_DB){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		sp.edit().putBoolean(PREF_ACCT_FROM_DB, _PREF_ACCT_FROM_DB).apply();
	}
	/**************************************************************************************
	 * PREF GPC LAT LONG USED
	 **************************************************************************************
	 */
	public static boolean getPrefGPCLatLongUsed(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Defaults to false. The getter's name spells "LatLong", but it reads the same key that
		// setPrefGPCLatLonUsed writes.
		return sp.getBoolean(PREF_GPC_LATLON_USED, false);
	}

	/**
	 * Primitive boolean parameter, so no null case. Stores under PREF_GPC_LATLON_USED.
	 */
	public static void setPrefGPCLatLonUsed(Context context, boolean _PREF_GPC_LATLON_USED){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		sp.edit().putBoolean(PREF_GPC_LATLON_USED, _PREF_GPC_LATLON_USED).apply();
	}
	/**************************************************************************************
	 * PREF ACCOUNT IMAGE
	 **************************************************************************************
	 */
	public static String getPrefAccountImage(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Unset reads as "", no image, as the photo checks read it.
		return sp.getString(PREF_ACCOUNT_IMAGE, "");
	}

	/**
	 * Stores the image value unchanged; null removes the key, and the getter returns "" again.
	 */
	public static void setPrefAccountImage(Context context, String _PREF_ACCOUNT_IMAGE){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		sp.edit().putString(PREF_ACCOUNT_IMAGE, _PREF_ACCOUNT_IMAGE).apply();
	}
    /**************************************************************************************
     * PREF CAR IMAGE    This photo is not used but it is tracked.. use PREF_CAR_PHOTO
     **************************************************************************************
     */
    public static String getPrefCarImage(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Unset returns "N" here, unlike the "" fallback of the account image. Checks for "no
        // image" on the two keys need different comparisons.
        return sp.getString(PREF_CAR_IMAGE, "N");
    }

    /**
     * Stores under PREF_CAR_IMAGE, which is separate from PREF_CAR_PHOTO and PREF_CAR_IMAGE_URL.
     */
    public static void setPrefCarImage(Context context, String _PREF_CAR_IMAGE){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_CAR_IMAGE, _PREF_CAR_IMAGE).apply();
    }
	/**************************************************************************************
	 * PREF ACCOUNT GENERATIONID
	 **************************************************************************************
	 */
	public static String getPrefAccountGenerationid(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Unset returns "N". A stored generation id is compared as text by callers.
		return sp.getString(PREF_ACCOUNT_GENERATIONID, "N");
	}

	/**
	 * Overwrites the previous generation id.
	 */
	public static void setPrefAccountGenerationid(Context context, String _PREF_ACCOUNT_GENERATIONID){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		sp.edit().putString(PREF_ACCOUNT_GENERATIONID, _PREF_ACCOUNT_GENERATIONID).apply();
	}
    /**************************************************************************************
     * PREF CAR GENERATION ID  N- first time, else generationid we create that links to
     *                               car photo
     **************************************************************************************
     */
    public static String getPrefCarGenerationid(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // As the header says, "N" marks that no generation id exists yet. A caller creating one
        // stores it here, and later reads return it instead of "N".
        return sp.getString(PREF_CAR_GENERATIONID, "N");
    }

    /**
     * Stores any string. Passing "N" makes the state read as first time again.
     */
    public static void setPrefCarGenerationid(Context context, String _PREF_CAR_GENERATIONID){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_CAR_GENERATIONID, _PREF_CAR_GENERATIONID).apply();
    }
	/**************************************************************************************
	 * PREF FACEBOOK SESSION ACTIVE- PRESENCE INDICATES WHICH PICTURE SOURCE (FROM WHERE)
	 **************************************************************************************
	 */
	public static String getPrefFacebookSessionActive(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// The value is a string flag with "N" when unset. Per the header, its presence tells which
		// picture source applies.
		return sp.getString(PREF_FACEBOOK_SESSION_ACTIVE, "N");
	}

	/**
	 * Stores the string as given. Null removes the key, so later reads return "N" again.
	 */
	public static void setPrefFacebookSessionActive(Context context, String _PREF_FACEBOOK_SESSION_ACTIVE){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		sp.edit().putString(PREF_FACEBOOK_SESSION_ACTIVE, _PREF_FACEBOOK_SESSION_ACTIVE).apply();
	}
	/**************************************************************************************
	 * PREF FACEBOOK ID
	 **************************************************************************************
	 */
	public static String getPrefFacebookID(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Unset returns "N", so callers must not treat the result as a real id without first
		// comparing it with "N".
		return sp.getString(PREF_FACEBOOK_ID, "N");
	}

	/**
	 * Stores the id text unchanged.
	 */
	public static void setPrefFacebookID(Context context, String _PREF_FACEBOOK_ID){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		sp.edit().putString(PREF_FACEBOOK_ID, _PREF_FACEBOOK_ID).apply();
	}
	/**************************************************************************************
	 * PREF FACEBOOK URL
	 **************************************************************************************
	 */
	public static String getPrefFacebookURL(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Unset returns "N" rather than a URL, so callers must test for it before loading an image
		// from the result.
		return sp.getString(PREF_FACEBOOK_URL, "N");
	}

	/**
	 * Stores the URL text as given, without checking its format.
	 */
	public static void setPrefFacebookURL(Context context, String _PREF_FACEBOOK_URL){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		sp.edit().putString(PREF_FACEBOOK_URL, _PREF_FACEBOOK_URL).apply();
	}

	/**************************************************************************************
	 * PREF LAST AUTH SESSIONID
	 **************************************************************************************
	 */
	public static String getPrefLastAuthSessionid(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Unset returns "N".
		return sp.getString(PREF_LAST_AUTH_SESSIONID, "N");
	}

	/**
	 * Overwrites the previous session id under PREF_LAST_AUTH_SESSIONID, which is separate from
	 * PREF_SESSIONID.
	 */
	public static void setPrefLastAuthSessionid(Context context, String _PREF_LAST_AUTH_SESSIONID){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		sp.edit().putString(PREF_LAST_AUTH_SESSIONID, _PREF_LAST_AUTH_SESSIONID).apply();
	}
	/**************************************************************************************
	 * PREF RIDE TYPE TO FIND rider or driver which ever one user not currently doing
	 **************************************************************************************
	 */
	public static String getPrefTypeToFind(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Unset reads a single space. After setPrefRequestor stores "driver" or "rider", this
		// returns the other word.
		return sp.getString(PREF_RIDE_TYPE_TO_FIND, " ");
	}

	/**
	 * Writes directly and does not touch PREF_REQUESTOR, so a value set here can disagree with the
	 * stored requestor until setPrefRequestor runs again.
	 */
	public static void setPrefTypeToFind(Context context, String _PREF_RIDER_DRIVER){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		sp.edit().putString(PREF_RIDE_TYPE_TO_FIND, _PREF_RIDER_DRIVER).apply();
	}
	/**************************************************************************************
	 * PREF REQUESTOR current user's role, driver or rider
	 **************************************************************************************
	 */
	public static String getPrefRequestor(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Unset reads a single space, which matches neither "driver" nor "rider".
		return sp.getString(PREF_REQUESTOR, " ");
	}

	/**
	 * Stores the role first, then derives the ride type to find from it.
	 */
	public static void setPrefRequestor(Context context, String _PREF_REQUESTOR){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		sp.edit().putString(PREF_REQUESTOR, _PREF_REQUESTOR).apply();
		// whichever one, rider or driver not being requested at the moment
		if (_PREF_REQUESTOR.equals("driver")) {
			// This second write uses its own editor and apply() after the requestor write. For a
			// moment the store holds the new requestor with the old ride type, and getters run in
			// between see that pair.
			sp.edit().putString(PREF_RIDE_TYPE_TO_FIND, "rider").apply();
		}
		else {
			// Reached only when the role is not "driver". A value other than "rider" skips both
			// writes.
			if (_PREF_REQUESTOR.equals("rider")) {
				sp.edit().putString(PREF_RIDE_TYPE_TO_FIND, "driver").apply();
			}
		}
	}
	/**************************************************************************************
	 * PREF LEVEL
	 **************************************************************************************
	 */
	public static String getPrefLevel(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Unset reads a single space.
		return sp.getString(PREF_LEVEL, " ");
	}

	/**
	 * Stores the level text unchanged.
	 */
	public static void setPrefLevel(Context context, String _PREF_LEVEL){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		sp.edit().putString(PREF_LEVEL, _PREF_LEVEL).apply();
	}
	/*************************************************************************************
	 * PREF_SHOW_MAP_OR_LIST      should the screen start up in map or list mode?
	 * 	                          default "map"
     *****************************************************************************************
     */
    public static String getPrefShowMapOrList(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Unset returns "map", so a fresh install starts in map mode. Only a stored value other
        // than "map" changes that.
        return sp.getString(PREF_SHOW_MAP_OR_LIST, "map");
    }
    /**
     * Stores any string. Callers that compare with "map" treat every other value, including a
     * misspelt one, as the non-map choice.
     */
    public static void setPrefShowMapOrList(Context context, String _PREF_SHOW_MAP_OR_LIST){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_SHOW_MAP_OR_LIST, _PREF_SHOW_MAP_OR_LIST).apply();
    }

    /*************************************************************************************
     * PREF INIT
     *************************************************************************************
     */
    public static String getPrefInit(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Unset reads a single space. A caller detecting first run can compare with " " and then
        // store a different marker through setPrefInit.
        return sp.getString(PREF_INIT, " ");
    }
    /**
     * Stores the marker string. Storing " " makes the next read look like a first run again.
     */
    public static void setPrefInit(Context context, String _PREF_INIT){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_INIT, _PREF_INIT).apply();
    }
    /*************************************************************************************
     * PREF DESTINATION
     *************************************************************************************
     */
    public static String getPrefDestination(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Unset reads a single space rather than an empty address.
        return sp.getString(PREF_DESTINATION, " ");
    }
    /**
     * Stores the destination text as given.
     */
    public static void setPrefDestination(Context context, String _PREF_DESTINATION){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_DESTINATION, _PREF_DESTINATION).apply();
    }
    /*************************************************************************************
     * PREF ORIGIN
     *************************************************************************************
     */
    public static String getPrefOrigin(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Unset reads a single space, like PREF_DESTINATION.
        return sp.getString(PREF_ORIGIN, " ");
    }
    /**
     * Stores the origin text unchanged.
     */
    public static void setPrefOrigin(Context context, String _PREF_ORIGIN){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_ORIGIN, _PREF_ORIGIN).apply();
    }

    /*************************************************************************************
     * PREF GPC DEFAULT LAT     default lat for original searches
     *************************************************************************************
     */
    public static String getPrefGPCdefaultLat(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // The coordinate is kept as text and parsed by callers. Its fallback is the same pair of
        // strings as PREF_OLAT and PREF_OLON.
        return sp.getString(PREF_GPC_DEFAULT_LAT, "40.730610");  // default for NYC, as the origin
    }
    /**
     * Stores the text without checking that it is a number in the latitude range of -90 to 90.
     */
    public static void setPrefGPCdefaultLat(Context context, String _PREF_GPC_DEFAULT_LAT){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_GPC_DEFAULT_LAT, _PREF_GPC_DEFAULT_LAT).apply();
    }
    /*************************************************************************************
     * PREF GPC DEFAULT LON     default lon for original searches
     *************************************************************************************
     */
    public static String getPrefGPCdefaultLon(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Fallback text for longitude, matching PREF_OLON's default.
        return sp.getString(PREF_GPC_DEFAULT_LON, "-73.935242");  // default for NYC, as the origin
    }
    /**
     * Stores the text without checking that it parses or falls in the longitude range of -180 to
     * 180.
     */
    public static void setPrefGPCdefaultLon(Context context, String _PREF_GPC_DEFAULT_LON){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_GPC_DEFAULT_LON, _PREF_GPC_DEFAULT_LON).apply();
    }
    /*************************************************************************************
     * PREF OLAT     default LAT
     *************************************************************************************
     */
    public static String getPrefOlat(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Unset returns a fixed coordinate string instead of a blank, so origin code can always
        // parse a number from an empty store.
        return sp.getString(PREF_OLAT, "40.730610");  // default for NYC
    }
    /**
     * Stores the text; a blank or non-numeric value would only fail when a caller parses it.
     */
    public static void setPrefOlat(Context context, String _PREF_OLAT){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_OLAT, _PREF_OLAT).apply();
    }
    /*************************************************************************************
     * PREF OLON     default lON
     *************************************************************************************
     */
    public static String getPrefOlon(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Unset returns the longitude string paired with PREF_OLAT's fallback.
        return sp.getString(PREF_OLON, "-73.935242");  // default for NYC
    }
    /**
     * Stores the text unchanged.
     */
    public static void setPrefOlon(Context context, String _PREF_OLON){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_OLON, _PREF_OLON).apply();
    }
    /*************************************************************************************
     * PREF dLAT
     *************************************************************************************
     */
    public static String getPrefDlat(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Unlike the origin coordinates, unset reads a single space, so Double.parseDouble on the
        // result throws NumberFormatException until a destination latitude is stored.
        return sp.getString(PREF_DLAT, " ");
    }
    /**
     * Stores the destination latitude text as given.
     */
    public static void setPrefDlat(Context context, String _PREF_DLAT){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_DLAT, _PREF_DLAT).apply();
    }
    /*************************************************************************************
     * PREF dLON
     *************************************************************************************
     */
    public static String getPrefDlon(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Unset reads a single space, like PREF_DLAT, so callers must check before parsing.
        return sp.getString(PREF_DLON, " ");
    }
    /**
     * Stores the text unchanged.
     */
    public static void setPrefDlon(Context context, String _PREF_DLON){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_DLON, _PREF_DLON).apply();
    }
    /*************************************************************************************
     * PREF ADDRESS VERIFIED
     *************************************************************************************
     */
    public static String getPrefAddressVerified(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Kept as a string flag with a single space when unset, not as a boolean.
        return sp.getString(PREF_ADDRESS_VERIFIED, " ");
    }
    /**
     * Stores whatever acknowledgement text the caller passes.
     */
    public static void setPrefAddressVerified(Context context, String _PREF_ADDRESS_VERIFIED){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_ADDRESS_VERIFIED, _PREF_ADDRESS_VERIFIED).apply();
    }
	/*************************************************************************************
     * PREF TEMPO INHIBIT HLD DB LOAD SERVICE
     *************************************************************************************
     */
    public static boolean getPrefInhibitDBLoadService(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to false, so the service is not inhibited unless a caller stores true.
        return sp.getBoolean(INHIBITHLDBLOADSERVICE, false);
    }
    /**
     * Primitive boolean parameter, so no null case.
     */
    public static void setPrefInhibitDBLoadService(Context context, boolean _INHIBITHLDBLOADSERVICE){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putBoolean(INHIBITHLDBLOADSERVICE, _INHIBITHLDBLOADSERVICE).apply();
    }
	/*************************************************************************************
     * PREF SMS LAST WHO
     *************************************************************************************
     */
    public static boolean getPrefSMSlastWho(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Stored as a boolean despite its name, and unset reads false.
        return sp.getBoolean(PREF_SMS_LAST_WHO, false);
    }
    /**
     * Writes true or false under PREF_SMS_LAST_WHO; no other key changes.
     */
    public static void setPrefSMSlastWho(Context context, boolean _PREF_SMS_LAST_WHO){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putBoolean(PREF_SMS_LAST_WHO, _PREF_SMS_LAST_WHO).apply();
    }

    /*************************************************************************************
     * PREF ORIGIN FLAG  true = origin false = destination
     *************************************************************************************
     */
    public static boolean getPrefOriginFlag(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Per the header, true means origin and false destination, so an unset key reads as
        // destination.
        return sp.getBoolean(PREF_ORIGIN_FLAG, false);
    }
    /**
     * Stores the flag only; it does not change any of the origin or destination address keys.
     */
    public static void setPrefOriginFlag(Context context, boolean _PREF_ORIGIN_FLAG){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putBoolean(PREF_ORIGIN_FLAG, _PREF_ORIGIN_FLAG).apply();
    }

    /*************************************************************************************
     * PREF EDIT ADDRESS1
     *************************************************************************************
     */
    public static String getPrefEditAddress1(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // The edit fields all read a single space when unset, so a form filled from them shows a
        // blank-looking value that is not empty.
        return sp.getString(PREF_EDIT_ADDRESS1, " ");
    }
    /**
     * Stores the first address line as given.
     */
    public static void setPrefEditAddress1(Context context, String _PREF_EDIT_ADDRESS1){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_EDIT_ADDRESS1, _PREF_EDIT_ADDRESS1).apply();
    }

    /*************************************************************************************
     * PREF EDIT ADDRESS2
     *************************************************************************************
     */
    public static String getPrefEditAddress2(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Unset reads a single space.
        return sp.getString(PREF_EDIT_ADDRESS2, " ");
    }
    /**
     * Stores the second address line unchanged.
     */
    public static void setPrefEditAddress2(Context context, String _PREF_EDIT_ADDRESS2){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_EDIT_ADDRESS2, _PREF_EDIT_ADDRESS2).apply();
    }
    /*************************************************************************************
     * PREF EDIT CITY
     *************************************************************************************
     */
    public static String getPrefEditCity(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Unset reads a single space.
        return sp.getString(PREF_EDIT_CITY, " ");
    }
    /**
     * Stores the city text unchanged.
     */
    public static void setPrefEditCity(Context context, String _PREF_EDIT_CITY){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_EDIT_CITY, _PREF_EDIT_CITY).apply();
    }
    /*************************************************************************************
     * PREF EDIT STATE
     *************************************************************************************
     */
    public static String getPrefEditState(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Unset reads a single space.
        return sp.getString(PREF_EDIT_STATE, " ");
    }
    /**
     * Stores the state text unchanged.
     */
    public static void setPrefEditState(Context context, String _PREF_EDIT_STATE){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_EDIT_STATE, _PREF_EDIT_STATE).apply();
    }
    /*************************************************************************************
     * PREF USE CURRENT GEO
     *************************************************************************************
     */
    public static boolean getPrefUseCurrentGeo(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // The getter and setter names differ (getPrefUseCurrentGeo and setPrefEditUseCurrentGeo),
        // but both use the key PREF_EDIT_CURRENT_GEO. Unset reads false.
        return sp.getBoolean(PREF_EDIT_CURRENT_GEO, false);
    }
    /**
     * Primitive boolean parameter, stored under PREF_EDIT_CURRENT_GEO.
     */
    public static void setPrefEditUseCurrentGeo(Context context, boolean _PREF_EDIT_CURRENT_GEO){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putBoolean(PREF_EDIT_CURRENT_GEO, _PREF_EDIT_CURRENT_GEO).apply();
    }
    /*************************************************************************************
     * PREF EDITS HAPPENED
     *************************************************************************************
     */
    public static String getPrefEditsHappened(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // A string flag, not a boolean, with a single space when unset.
        return sp.getString(PREF_EDITS_HAPPENED, " ");
    }
    /**
     * Stores the text as given; callers decide what marks "edits happened".
     */
    public static void setPrefEditsHappened(Context context, String _PREF_EDITS_HAPPENED){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_EDITS_HAPPENED, _PREF_EDITS_HAPPENED).apply();
    }

    /*************************************************************************************
     * PREF DEST STATE
     *************************************************************************************
     */
    public static String getPrefDestState(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Unset reads a single space.
        return sp.getString(PREF_DEST_STATE, " ");
    }
    /**
     * Stores the destination state text unchanged.
     */
    public static void setPrefDestState(Context context, String _PREF_DEST_STATE){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_DEST_STATE, _PREF_DEST_STATE).apply();
    }
    /*************************************************************************************
     * PREF DEST CITY
     *************************************************************************************
     */
    public static String getPrefDestCity(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Unset reads a single space. The key is PREF_DEST_CITY, separate from PREF_DCITY and
        // PREF_GONOW_DCITY.
        return sp.getString(PREF_DEST_CITY, " ");
    }
    /**
     * Writes PREF_DEST_CITY only; the other destination-city keys keep their values.
     */
    public static void setPrefDestCity(Context context, String _PREF_DEST_CITY){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_DEST_CITY, _PREF_DEST_CITY).apply();
    }
    /*************************************************************************************
     * PREF ORIGIN CITY
     *************************************************************************************
     */
    public static String getPrefOriginCity(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Unset reads a single space. The key is PREF_ORIGIN_CITY, separate from PREF_OCITY.
        return sp.getString(PREF_ORIGIN_CITY, " ");
    }
    /**
     * Stores the city under PREF_ORIGIN_CITY only.
     */
    public static void setPrefOriginCity(Context context, String _PREF_ORIGIN_CITY){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_ORIGIN_CITY, _PREF_ORIGIN_CITY).apply();
    }
    /*************************************************************************************
     * PREF ORIGIN STATE
     *************************************************************************************
     */
    public static String getPrefOriginState(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Unset reads a single space.
        return sp.getString(PREF_ORIGIN_STATE, " ");
    }
    /**
     * Stores the state text; PREF_ORIGIN_STATE_POS is not updated with it.
     */
    public static void setPrefOriginState(Context context, String _PREF_ORIGIN_STATE){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_ORIGIN_STATE, _PREF_ORIGIN_STATE).apply();
    }
    /*************************************************************************************
     * PREF ORIGIN STATE POS
     *************************************************************************************
     */
    public static Integer getPrefOriginStatePOS(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Integer setting defaulting to 0, boxed from getInt. It is kept apart from the state
        // text, so callers that change one must set the other themselves if they need them in
        // step.
        return sp.getInt(PREF_ORIGIN_STATE_POS, 0);
    }
    /**
     * Unboxes the Integer argument, so null throws NullPointerException. Negative values are
     * stored as given.
     */
    public static void setPrefOriginStatePOS(Context context, Integer _PREF_ORIGIN_STATE_POS){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putInt(PREF_ORIGIN_STATE_POS, _PREF_ORIGIN_STATE_POS).apply();
    }

    /*************************************************************************************
     * PREF SEARCH STATE POS
     *************************************************************************************
     */
    public static Integer getPrefSearchStatePOS(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Unset returns 0, like PREF_ORIGIN_STATE_POS, under its own key.
        return sp.getInt(PREF_SEARCH_STATE_POS, 0);
    }
    /**
     * Null throws NullPointerException on unboxing; any int is stored.
     */
    public static void setPrefSearchStatePOS(Context context, Integer _PREF_SEARCH_STATE_POS){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putInt(PREF_SEARCH_STATE_POS, _PREF_SEARCH_STATE_POS).apply();
    }

    /*************************************************************************************
     * PREF GENERALINFO TITLE (R if new registration, S,  if search)
     *************************************************************************************
     */
    public static String getPrefGeneralInfoTitle(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Unset reads a single space, which is neither of the "R" and "S" values in the header.
        return sp.getString(PREF_GENERALINFO_TITLE, " ");
    }
    /**
     * Stores the title code as given, without checking it is "R" or "S".
     */
    public static void setPrefGeneralinfoTitle(Context context, String _PREF_GENERALINFO_TITLE){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_GENERALINFO_TITLE, _PREF_GENERALINFO_TITLE).apply();
    }
	/*************************************************************************************
	 * PREF OLD GENERALINFO TITLE (R if new registration, S, if search)
	 *************************************************************************************
	 */
	public static String getPrefOldGeneralInfoTitle(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// A second key with the same value domain as PREF_GENERALINFO_TITLE. The two keys are read
		// and written independently.
		return sp.getString(PREF_OLD_GENERALINFO_TITLE, " ");
	}
	/**
	 * Writes only the old title key.
	 */
	public static void setPrefOldGeneralinfoTitle(Context context, String _PREF_OLD_GENERALINFO_TITLE){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		sp.edit().putString(PREF_OLD_GENERALINFO_TITLE, _PREF_OLD_GENERALINFO_TITLE).apply();
	}

    /*************************************************************************************
     * PREF IS HOW2USE
     *************************************************************************************
     */
    public static boolean getPrefIsHow2Use(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to false, so the help screen counts as not yet viewed.
        return sp.getBoolean(PREF_IS_HOW2USE, false);
    }
    /**
     * Primitive boolean parameter, stored under PREF_IS_HOW2USE.
     */
    public static void setPrefIsHow2Use(Context context, boolean _PREF_IS_HOW2USE){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putBoolean(PREF_IS_HOW2USE, _PREF_IS_HOW2USE).apply();
    }
    /*************************************************************************************
     * PREF TOS
     *************************************************************************************
     */
    public static String getPrefTOS(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Stored as a string, not a boolean; unset reads a single space.
        return sp.getString(PREF_TOS, " ");
    }
    /**
     * Stores the acknowledgement text unchanged.
     */
    public static void setPrefTOS(Context context, String _PREF_TOS){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_TOS, _PREF_TOS).apply();
    }
	/*************************************************************************************
	 * PREF PRIVACY
	 *************************************************************************************
	 */
	public static String getPrefPrivacy(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// String flag like PREF_TOS, reading a single space when unset.
		return sp.getString(PREF_PRIVACY, " ");
	}
	/**
	 * Stores the privacy acknowledgement text as given.
	 */
	public static void setPrefPrivacy(Context context, String _PREF_PRIVACY){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		sp.edit().putString(PREF_PRIVACY, _PREF_PRIVACY).apply();
	}
    /*************************************************************************************
     * PREF GENDER
     *************************************************************************************
     */
    public static String getPrefGender(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Unset reads a single space.
        return sp.getString(PREF_GENDER, " ");
    }
    /**
     * Stores the text as given, with no fixed set of values checked.
     */
    public static void setPrefGender(Context context, String _PREF_GENDER){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_GENDER, _PREF_GENDER).apply();
    }
    /*************************************************************************************
     * PREF SMOKES
     *************************************************************************************
     */
    public static String getPrefSmokes(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Stored as a string, not a boolean; unset reads a single space.
        return sp.getString(PREF_SMOKES, " ");
    }
    /**
     * Stores the text unchanged.
     */
    public static void setPrefSmokes(Context context, String _PREF_SMOKES){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_SMOKES, _PREF_SMOKES).apply();
    }
    /*************************************************************************************
     * PREF LAST LAT
     *************************************************************************************
     */
    public static String getPrefLastLat(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Unset returns a fixed coordinate string, a different text from the PREF_OLAT fallback,
        // so the two defaults do not compare equal as strings.
        return sp.getString(PREF_LAST_LAT, "40.7142700");
    }
    /**
     * Stores the latitude text used as the last address lookup marker.
     */
    public static void setPrefLastLat(Context context, String _PREF_LAST_LAT){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_LAST_LAT, _PREF_LAST_LAT).apply();
    }
    /*************************************************************************************
     * PREF LAST LON
     *************************************************************************************
     */
    public static String getPrefLastLon(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Unset returns a fixed longitude string, also different from the PREF_OLON fallback.
        return sp.getString(PREF_LAST_LON, "-74.0059");
    }
    /**
     * Stores the longitude text unchanged.
     */
    public static void setPrefLastLon(Context context, String _PREF_LAST_LON){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_LAST_LON, _PREF_LAST_LON).apply();
    }
    /*************************************************************************************
     * PREF VERIFICATION REQUEST
     *************************************************************************************
     */
    public static String getPrefVerificationRequest(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Unset reads a single space.
        return sp.getString(PREF_VERIFICATION_REQUEST, " ");
    }
    /**
     * Stores the request text as given.
     */
    public static void setPrefVerificationRequest(Context context, String _PREF_VERIFICATION_REQUEST){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_VERIFICATION_REQUEST, _PREF_VERIFICATION_REQUEST).apply();
    }
    /*************************************************************************************
     * PREF TRIPMAPSERIAL
     *************************************************************************************
     */
    public static String getPrefTripmapserial(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Unset reads a single space. This key is separate from PREF_TRIPSERIAL, whose fallback is
        // also a single space.
        return sp.getString(PREF_TRIPMAPSERIAL, " ");
    }
    /**
     * Writes PREF_TRIPMAPSERIAL only; PREF_TRIPSERIAL is unchanged.
     */
    public static void setPrefTripmapserial(Context context, String _PREF_TRIPMAPSERIAL){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_TRIPMAPSERIAL, _PREF_TRIPMAPSERIAL).apply();
    }
	/*************************************************************************************
	 * PREF USER IMAGE CHANGED
	 *************************************************************************************
	 */
	public static boolean getPrefUserImageChanged(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Defaults to false, so no change is recorded until a caller stores true.
		return sp.getBoolean(PREF_USER_IMAGE_CHANGED, false);
	}
	/**
	 * Primitive boolean parameter, so a caller clears the flag by passing false.
	 */
	public static void setPrefUserImageChanged(Context context, boolean _PREF_USER_IMAGE_CHANGED){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		sp.edit().putBoolean(PREF_USER_IMAGE_CHANGED, _PREF_USER_IMAGE_CHANGED).apply();
	}
    /*************************************************************************************
     * PREF CAR IMAGE CHANGED
     *************************************************************************************
     */
    public static boolean getPrefCarImageChanged(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Car counterpart of the user-image flag, read from its own key with false as default.
        return sp.getBoolean(PREF_CAR_IMAGE_CHANGED, false);
    }
    /**
     * Stores the flag under PREF_CAR_IMAGE_CHANGED only.
     */
    public static void setPrefCarImageChanged(Context context, boolean _PREF_CAR_IMAGE_CHANGED){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putBoolean(PREF_CAR_IMAGE_CHANGED, _PREF_CAR_IMAGE_CHANGED).apply();
    }

	/*************************************************************************************
	 * PREF SMS PARTNER Serial
	 *************************************************************************************
	 */
	public static String getPrefSmsPartnerSerial(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Unset reads a single space.
		return sp.getString(PREF_SMS_PARTNERSERIAL, " ");
	}
	/**
	 * Stores the partner serial text unchanged.
	 */
	public static void setPrefSmsPartnerSerial(Context context, String _PREF_SMS_PARTNERSERIAL){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		sp.edit().putString(PREF_SMS_PARTNERSERIAL, _PREF_SMS_PARTNERSERIAL).apply();
	}

	/*************************************************************************************
	 * PREF WAITING4 PARTNER Serial
	 *************************************************************************************
	 */
	public static String getPrefWaiting4PartnerSerial(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Unset reads a single space. This key is separate from PREF_SMS_PARTNERSERIAL, and the
		// class never copies one into the other.
		return sp.getString(PREF_WAITING4_PARTNERSERIAL, " ");
	}
	/**
	 * Writes only PREF_WAITING4_PARTNERSERIAL.
	 */
	public static void setPrefWaiting4PartnerSerial(Context context, String _PREF_WAITING4_PARTNERSERIAL){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		sp.edit().putString(PREF_WAITING4_PARTNERSERIAL, _PREF_WAITING4_PARTNERSERIAL).apply();
	}
	/*************************************************************************************
	 * PREF SMS PARTNER Name
	 *************************************************************************************
	 */
	public static String getPrefSmsPartnerName(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Unset reads a single space, so a label shown from it looks blank but is not empty.
		return sp.getString(PREF_SMS_PARTNER_NAME, " ");
	}
	/**
	 * Stores the partner name unchanged.
	 */
	public static void setPrefSmsPartnerName(Context context, String _PREF_SMS_PARTNER_NAME){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		sp.edit().putString(PREF_SMS_PARTNER_NAME, _PREF_SMS_PARTNER_NAME).apply();
	}
	/*************************************************************************************
	 * PREF SMS Partner URL
	 *************************************************************************************
	 */
	public static String getPrefSmsPartnerURL(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Unset reads a single space rather than a URL, so callers must test for it before
		// loading.
		return sp.getString(PREF_SMS_PARTNER_URL, " ");
	}
	/**
	 * Stores the URL text without validation.
	 */
	public static void setPrefSmsPartnerURL(Context context, String _PREF_SMS_PARTNER_URL){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		sp.edit().putString(PREF_SMS_PARTNER_URL, _PREF_SMS_PARTNER_URL).apply();
	}

	/*************************************************************************************
	 * PREF START VICINITY MODE   valid values "action" launched from notification or sms
     *                            or "Go Now" after which we launch the engine
	 *************************************************************************************
	 */
	public static String getPrefStartVicinityMode(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Unset reads a single space, which is neither of the two values listed in the header.
		return sp.getString(PREF_STARTVICINITY_MODE, " ");
	}
	/**
	 * Stores any text. Callers matching the header's values compare exact strings, so case and
	 * spacing matter.
	 */
	public static void setPrefStartVicinityMode(Context context, String _PREF_STARTVICINITY_MODE){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		sp.edit().putString(PREF_STARTVICINITY_MODE, _PREF_STARTVICINITY_MODE).apply();
	}

	/*************************************************************************************
	 * PREF NOTIFICATIONS  true - user has notifications on for confirmations of sms r e-mails
	 *************************************************************************************
	 */
	public static boolean getPrefNotifications(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Defaults to false, so notifications read as off until true is stored.
		return sp.getBoolean(PREF_NOTIFICATIONS, false);
	}
	/**
	 * Primitive boolean parameter, stored under PREF_NOTIFICATIONS.
	 */
	public static void setPrefNotifications(Context context, boolean _PREF_NOTIFICATIONS){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		sp.edit().putBoolean(PREF_NOTIFICATIONS, _PREF_NOTIFICATIONS).apply();
	}
	/*************************************************************************************
	 * PREF EMAIL HOLD
	 *************************************************************************************
	 */
	public static String getPrefEmailHold(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// The hold fields read "" when unset, unlike most address fields here, so isEmpty() is
		// enough to detect them.
		return sp.getString(PREF_EMAIL_HOLD, "");
	}
	/**
	 * Stores the held email text; null removes the key.
	 */
	public static void setPrefEmailHold(Context context, String _PREF_EMAIL_HOLD){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		sp.edit().putString(PREF_EMAIL_HOLD, _PREF_EMAIL_HOLD).apply();
	}
	/*************************************************************************************
	 * PREF FIRSTNAME HOLD
	 *************************************************************************************
	 */
	public static String getPrefFirstnameHold(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Unset reads "".
		return sp.getString(PREF_FIRSTNAME_HOLD, "");
	}
	/**
	 * Stores the held first name unchanged.
	 */
	public static void setPrefFirstnameHold(Context context, String _PREF_FIRSTNAME_HOLD){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		sp.edit().putString(PREF_FIRSTNAME_HOLD, _PREF_FIRSTNAME_HOLD).apply();
	}
	/*************************************************************************************
	 * PREF LASTNAME HOLD
	 *************************************************************************************
	 */
	public static String getPrefLastnameHold(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Unset reads "".
		return sp.getString(PREF_LASTNAME_HOLD, "");
	}
	/**
	 * Stores the held last name unchanged.
	 */
	public static void setPrefLastnameHold(Context context, String _PREF_LASTNAME_HOLD){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		sp.edit().putString(PREF_LASTNAME_HOLD, _PREF_LASTNAME_HOLD).apply();
	}
	/*************************************************************************************
	 * PREF PHONE HOLD
	 *************************************************************************************
	 */
	public static String getPrefPhoneHold(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Unset reads "". This key is separate from PREF_PHONE, whose getter returns a single
		// space when unset.
		return sp.getString(PREF_PHONE_HOLD, "");
	}
	/**
	 * Writes PREF_PHONE_HOLD only; PREF_PHONE keeps its value.
	 */
	public static void setPrefPhoneHold(Context context, String _PREF_PHONE_HOLD){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		sp.edit().putString(PREF_PHONE_HOLD, _PREF_PHONE_HOLD).apply();
	}
	/*************************************************************************************
	 * PREF INTRODUCTION  HOLD
	 *************************************************************************************
	 */
	public static String getPrefIntroductionHold(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Unset reads "".
		return sp.getString(PREF_INTRODUCTION_HOLD, "");
	}
	/**
	 * Stores the held introduction text unchanged.
	 */
	public static void setPrefIntroductionHold(Context context, String _PREF_INTRODUCTION_HOLD){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		sp.edit().putString(PREF_INTRODUCTION_HOLD, _PREF_INTRODUCTION_HOLD).apply();
	}
	/*************************************************************************************
	 * PREF GOOGLE MAP   size of map, full size or land cram
	 *************************************************************************************
	 */
	public static String getPrefGoogleMapsize(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Unset reads a single space, matching neither map size the header mentions.
		return sp.getString(PREF_GOOGLE_MAPSIZE, " ");
	}
	/**
	 * Stores the size text as given.
	 */
	public static void setPrefGoogleMapsize(Context context, String _PREF_GOOGLE_MAPSIZE){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_GOOGLE_MAPSIZE, _PREF_GOOGLE_MAPSIZE).apply();
	}
	/*************************************************************************************
	 * PREF PHONE
	 *************************************************************************************
	 */
	public static String getPrefPhone(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Unset reads a single space, not "", unlike the phone hold field.
		return sp.getString(PREF_PHONE, " ");
	}
	/**
	 * Stores the phone text unchanged, with no formatting or validation.
	 */
	public static void setPrefPhone(Context context, String _PREF_PHONE){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		sp.edit().putString(PREF_PHONE, _PREF_PHONE).apply();
	}
    /*************************************************************************************
     * PREF SEARCH CITY
     *************************************************************************************
     */
    public static String getPrefSearchCity(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // The search fields read "" when unset, unlike the origin and destination city fields,
        // which read a single space.
        return sp.getString(PREF_SEARCH_CITY, "");
    }
    /**
     * Stores the search city unchanged.
     */
    public static void setPrefSearchCity(Context context, String _PREF_SEARCH_CITY){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_SEARCH_CITY, _PREF_SEARCH_CITY).apply();
    }
    /*************************************************************************************
     * PREF SEARCH STATE
     *************************************************************************************
     */
    public static String getPrefSearchState(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Unset reads "".
        return sp.getString(PREF_SEARCH_STATE, "");
    }
    /**
     * Stores the search state text; PREF_SEARCH_STATE_POS is a separate integer key.
     */
    public static void setPrefSearchState(Context context, String _PREF_SEARCH_STATE){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_SEARCH_STATE, _PREF_SEARCH_STATE).apply();
    }
    /*************************************************************************************
     * PREF DCITY     City of destination, last selected
     *************************************************************************************
     */
    public static String getPrefDCity(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Unset reads a single space. The key is PREF_DCITY, separate from PREF_DEST_CITY.
        return sp.getString(PREF_DCITY, " ");
    }
    /**
     * Writes PREF_DCITY only.
     */
    public static void setPrefDCity(Context context, String _PREF_DCITY){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_DCITY, _PREF_DCITY).apply();
    }

    /*************************************************************************************
     * PREF OCITY     City of origin, last selected
     *************************************************************************************
     */
    public static String getPrefOCity(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Unset reads a single space. The key is PREF_OCITY, separate from PREF_ORIGIN_CITY.
        return sp.getString(PREF_OCITY, " ");
    }
    /**
     * Writes PREF_OCITY only.
     */
    public static void setPrefOCity(Context context, String _PREF_OCITY){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_OCITY, _PREF_OCITY).apply();
    }
    /*************************************************************************************
     * PREF DEPARTURE DATE  month day year
     *************************************************************************************
     */
    public static String getPrefDepartureDate(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Kept as text in the month, day, year order the header names, with a single space when
        // unset.
        return sp.getString(PREF_DEPARTUREDATE, " ");
    }
    /**
     * Stores the date text without checking its format.
     */
    public static void setPrefDepartureDate(Context context, String _PREF_DEPARTUREDATE){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_DEPARTUREDATE, _PREF_DEPARTUREDATE).apply();
    }
    /*************************************************************************************
     * PREF DEPARTURE HOUR    hour 0-23
     *************************************************************************************
     */
    public static String getPrefDepartureHour(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // The hour is text; a caller parsing it gets NumberFormatException on the unset value " ".
        return sp.getString(PREF_DEPARTUREHOUR, " ");
    }
    /**
     * Stores the text without checking the 0-23 range.
     */
    public static void setPrefDepartureHour(Context context, String _PREF_DEPARTUREHOUR){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_DEPARTUREHOUR, _PREF_DEPARTUREHOUR).apply();
    }
    /*************************************************************************************
     * PREF DEPARTURE MINUTE    minute 0-59
     *************************************************************************************
     */
    public static String getPrefDepartureMinute(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Minute as text, with a single space when unset, so it needs the same parse check as the
        // hour.
        return sp.getString(PREF_DEPARTUREMINUTE, " ");
    }
    /**
     * Stores the text without checking the 0-59 range.
     */
    public static void setPrefDepartureMinute(Context context, String _PREF_DEPARTUREMINUTE){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_DEPARTUREMINUTE, _PREF_DEPARTUREMINUTE).apply();
    }
    /*************************************************************************************
     * PREF RECURRINGVALUE      none, weekdays, weekends, daily
     *************************************************************************************
     */
    public static String getPrefRecurringValue(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Unset reads a single space.
        return sp.getString(PREF_RECURRINGVALUE, " ");
    }
    /**
     * Stores the recurrence text as given; the values listed in the header are not enforced.
     */
    public static void setPrefRecurringValue(Context context, String _PREF_RECURRINGVALUE){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_RECURRINGVALUE, _PREF_RECURRINGVALUE).apply();
    }
	/*************************************************************************************
	 * PREF LOGGGED IN     so we can determine if destination in search screens
    *****************************************************************************************
    */
   public static boolean getPrefLoggedIn(Context context) {
       SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
       // Defaults to false, so the app reads as logged out until true is stored.
       return sp.getBoolean(PREF_LOGGED_IN, false);
   }
	/**
	 * Primitive boolean parameter, stored under PREF_LOGGED_IN.
	 */
	public static void setPrefLoggedIn(Context context, boolean _PREF_LOGGED_IN){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putBoolean(PREF_LOGGED_IN, _PREF_LOGGED_IN).apply();
    }
	/*************************************************************************************
     * PREF RESERVE_DEST_ADDRESS
     *************************************************************************************
     */
    public static String getPrefReserveDestAddress(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // The reserve fields all read a single space when unset.
        return sp.getString(PREF_RESERVE_DEST_ADDRESS, " ");
    }
    /**
     * Stores the first destination address line.
     */
    public static void setPrefReserveDestAddress(Context context, String _PREF_RESERVE_DEST_ADDRESS){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_RESERVE_DEST_ADDRESS, _PREF_RESERVE_DEST_ADDRESS).apply();
    }
    /*************************************************************************************
     * PREF RESERVE_DEST_ADDRESS2
     *************************************************************************************
     */
    public static String getPrefReserveDestAddress2(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Unset reads a single space.
        return sp.getString(PREF_RESERVE_DEST_ADDRESS2, " ");
    }
    /**
     * Stores the second address line unchanged.
     */
    public static void setPrefReserveDestAddress2(Context context, String _PREF_RESERVE_DEST_ADDRESS2){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_RESERVE_DEST_ADDRESS2, _PREF_RESERVE_DEST_ADDRESS2).apply();
    }
    /*************************************************************************************
     * PREF RESERVE_DEST_CITY
     *************************************************************************************
     */
    public static String getPrefReserveDestCity(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Unset reads a single space.
        return sp.getString(PREF_RESERVE_DEST_CITY, " ");
    }
    /**
     * Stores the reserved destination city under its own key.
     */
    public static void setPrefReserveDestCity(Context context, String _PREF_RESERVE_DEST_CITY){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_RESERVE_DEST_CITY, _PREF_RESERVE_DEST_CITY).apply();
    }
    /*************************************************************************************
     * PREF RESERVE_DEST_STATE
     *************************************************************************************
     */
    public static String getPrefReserveDestState(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Unset reads a single space.
        return sp.getString(PREF_RESERVE_DEST_STATE, " ");
    }
    /**
     * Stores the reserved destination state text.
     */
    public static void setPrefReserveDestState(Context context, String _PREF_RESERVE_DEST_STATE){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_RESERVE_DEST_STATE, _PREF_RESERVE_DEST_STATE).apply();
    }
    /*************************************************************************************
     * PREF RESERVE_DEST_DATE 00/00/0000
     *************************************************************************************
     */
    public static String getPrefReserveDestDate(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Unset reads a single space rather than a date in the header's pattern, so a parser given
        // the result needs a check first.
        return sp.getString(PREF_RESERVE_DEST_DATE, " ");
    }
    /**
     * Stores the date text without checking the pattern.
     */
    public static void setPrefReserveDestDate(Context context, String _PREF_RESERVE_DEST_DATE){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_RESERVE_DEST_DATE, _PREF_RESERVE_DEST_DATE).apply();
    }
    /*************************************************************************************
     * PREF RESERVE_DEST_TIME  18:00
     *************************************************************************************
     */
    public static String getPrefReserveDestTime(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Unset reads a single space, not a time in the header's form.
        return sp.getString(PREF_RESERVE_DEST_TIME, " ");
    }
    /**
     * Stores the time text without checking its format.
     */
    public static void setPrefReserveDestTime(Context context, String _PREF_RESERVE_DEST_TIME){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_RESERVE_DEST_TIME, _PREF_RESERVE_DEST_TIME).apply();
    }
    /*************************************************************************************
     * PREF RESERVE_TRIP_DESC   driveshared description
     *************************************************************************************
     */
    public static String getPrefReserveTripDesc(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Unset reads a single space.
        return sp.getString(PREF_RESERVE_TRIP_DESC, " ");
    }
    /**
     * Stores the trip description unchanged.
     */
    public static void setPrefReserveTripDesc(Context context, String _PREF_RESERVE_TRIP_DESC){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_RESERVE_TRIP_DESC, _PREF_RESERVE_TRIP_DESC).apply();
    }
    /*************************************************************************************
     * PREF Pickup Full Address
     *************************************************************************************
     */
    public static String getPrefReservePickupFullAddr(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Unset reads a single space.
        return sp.getString(PREF_RESERVE_PICKUP_FULL_ADDR, " ");
    }
    /**
     * Stores the full pickup address as one string.
     */
    public static void setPrefReservePickupFullAddr(Context context, String _PREF_RESERVE_PICKUP_FULL_ADDR){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_RESERVE_PICKUP_FULL_ADDR, _PREF_RESERVE_PICKUP_FULL_ADDR).apply();
    }
    /*************************************************************************************
     * PREF RESERVE EXPDISPLAY driveshared display price (5.00)
     *************************************************************************************
     */
    public static String getPrefReserveExpdisplay(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // The display price is kept as text; unset reads a single space, which does not parse as a
        // number.
        return sp.getString(PREF_RESERVE_EXPDISPLAY, " ");
    }
    /**
     * Stores the price text as given, with no numeric check.
     */
    public static void setPrefReserveExpdisplay(Context context, String _PREF_RESERVE_EXPDISPLAY){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_RESERVE_EXPDISPLAY, _PREF_RESERVE_EXPDISPLAY).apply();
    }
    /*************************************************************************************
     * PREF RESERVE FEE
     *************************************************************************************
     */
    public static String getPrefReserveFee(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Fee kept as text; unset reads a single space.
        return sp.getString(PREF_RESERVE_FEE, " ");
    }
    /**
     * Stores the fee text unchanged.
     */
    public static void setPrefReserveFee(Context context, String _PREF_RESERVE_FEE){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_RESERVE_FEE, _PREF_RESERVE_FEE).apply();
    }
    /*************************************************************************************
     * PREF TRIP KEY    driveshared trip key
     *************************************************************************************
     */
    public static String getPrefReserveTripKey(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Unset reads a single space.
        return sp.getString(PREF_RESERVE_TRIP_KEY, " ");
    }
    /**
     * Stores the trip key text; null removes it.
     */
    public static void setPrefReserveTripKey(Context context, String _PREF_RESERVE_TRIP_KEY){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_RESERVE_TRIP_KEY, _PREF_RESERVE_TRIP_KEY).apply();
    }
	/*************************************************************************************
 	* PREF DEST FLASHER    short string that goes under flasher, may or may not be full desttripdescrption
     *************************************************************************************
     */
    public static String getPrefDestFlasher(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Unset reads a single space.
        return sp.getString(PREF_DEST_FLASHER, " ");
    }
    /**
     * Stores the short label text unchanged.
     */
    public static void setPrefDestFlasher(Context context, String _PREF_DEST_FLASHER){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_DEST_FLASHER, _PREF_DEST_FLASHER).apply();
    }
	/*************************************************************************************
 	* PREF BUG ISSUE  true = reporting bug or issue
     *************************************************************************************
     */
    public static boolean getPrefBugIssue(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to false.
        return sp.getBoolean(PREF_BUG_ISSUE, false);
    }
    /**
     * Primitive boolean parameter, stored under PREF_BUG_ISSUE.
     */
    public static void setPrefBugIssue(Context context, boolean _PREF_BUG_ISSUE){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putBoolean(PREF_BUG_ISSUE, _PREF_BUG_ISSUE).apply();
    }
	/*************************************************************************************
 	* PREF SI LITERAL    SIGN IN or SIGN OUT
     *************************************************************************************
     */
    public static String getPrefSigninLiteral(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Unset returns "Sign Out", so a fresh install reads the sign-out label until another
        // literal is stored.
        return sp.getString(PREF_SIGNIN_LITERAL, "Sign Out");
    }
    /**
     * Stores the label text unchanged.
     */
    public static void setPrefSigninLiteral(Context context, String _PREF_SIGNIN_LITERAL){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_SIGNIN_LITERAL, _PREF_SIGNIN_LITERAL).apply();
    }
	/*************************************************************************************
 	* PREF FLASHING SIGN (TRUE, show flasher with animated sign
     *************************************************************************************
     */
    public static boolean getPrefFlashingSign(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean(PREF_FLASHING_SIGN, false);
    }
    public static void setPrefFlashingSign(Context context, boolean _PREF_FLASHING_SIGN){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putBoolean(PREF_FLASHING_SIGN, _PREF_FLASHING_SIGN).apply();
    }
	/*************************************************************************************
 	* PREF UNREG DRIVER STATE (FLASHING, NOT FLASHING, NDA,..VERIFYING, PAY, PENDING APPROVAL
     *************************************************************************************
     */
    public static String getPrefUnregDriverState(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Unset returns the text "Sign Out", so callers comparing with the state names in the
        // header see none of them for an unset key.
        return sp.getString(PREF_UNREG_DRIVER_STATE, "Sign Out");
    }
    /**
     * Stores the state text as given.
     */
    public static void setPrefUnregDriverState(Context context, String _PREF_UNREG_DRIVER_STATE){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_UNREG_DRIVER_STATE, _PREF_UNREG_DRIVER_STATE).apply();
    }
	/*************************************************************************************
 	* PREF NOW CHOICE (GO NOW, NOT, go)
     *************************************************************************************
     */
    public static String getPrefNowChoice(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Unset returns the text "Sign Out", which matches none of the choices in the header.
        return sp.getString(PREF_NOW_CHOICE, "Sign Out");
    }
    /**
     * Stores the choice text as given.
     */
    public static void setPrefNowChoice(Context context, String _PREF_NOW_CHOICE){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_NOW_CHOICE, _PREF_NOW_CHOICE).apply();
    }
	/*************************************************************************************
 	* PREF SHOW TRIP GUIDE (TRUE, show trip guide, one time only per trip)
     *************************************************************************************
     */
    public static boolean getPrefShowTripGuide(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to false.
        return sp.getBoolean(PREF_SHOW_TRIP_GUIDE, false);
    }
    /**
     * Primitive boolean parameter, stored under PREF_SHOW_TRIP_GUIDE.
     */
    public static void setPrefShowTripGuide(Context context, boolean _PREF_SHOW_TRIP_GUIDE){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putBoolean(PREF_SHOW_TRIP_GUIDE, _PREF_SHOW_TRIP_GUIDE).apply();
    }
	/*************************************************************************************
 	 * PREF LAST MAP MARKER
     *************************************************************************************
     */
    public static String getPrefLastMapMarker(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Unset reads "".
        return sp.getString(PREF_LAST_MAP_MARKER, "");
    }
    /**
     * Stores the marker text unchanged.
     */
    public static void setPrefLastMapMarker(Context context, String _PREF_LAST_MAP_MARKER){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_LAST_MAP_MARKER, _PREF_LAST_MAP_MARKER).apply();
    }
	/*************************************************************************************
 	 * PREF PARTNER ID IMAGE
     *************************************************************************************
     */
    public static String getPrefPartnerIdImage(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Unset returns "N", so callers test for "N" rather than emptiness.
        return sp.getString(PREF_PARTNER_ID_IMAGE, "N");
    }
    /**
     * Stores the image value unchanged.
     */
    public static void setPrefPartnerIdImage(Context context, String _PREF_PARTNER_ID_IMAGE){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_PARTNER_ID_IMAGE, _PREF_PARTNER_ID_IMAGE).apply();
    }
	/*************************************************************************************
 	 * PREF SMS LAST CONTACTED
     *************************************************************************************
     */
    public static String getPrefSmsLastContacted(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Unset returns a fixed timestamp-shaped string, so callers can handle the result as a
        // timestamp-shaped text even when nothing was stored.
        return sp.getString(PREF_SMS_LAST_CONTACTED, "0000-00-00 00:00:00");
    }
    /**
     * Stores the text without checking it against the fallback's layout.
     */
    public static void setPrefSmsLastContacted(Context context, String _PREF_SMS_LAST_CONTACTED){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_SMS_LAST_CONTACTED, _PREF_SMS_LAST_CONTACTED).apply();
    }
	/*************************************************************************************
 	 * PREF SMS NEW
     *************************************************************************************
     */
    public static boolean getPrefSmsNew(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to false.
        return sp.getBoolean(PREF_SMS_NEW, false);
    }
    /**
     * Primitive boolean parameter, stored under PREF_SMS_NEW.
     */
    public static void setPrefSmsNew(Context context, boolean _PREF_SMS_NEW){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putBoolean(PREF_SMS_NEW, _PREF_SMS_NEW).apply();
    }


    /*************************************************************************************
     * PREF UNVIEWED COUNT TOTAL
     *************************************************************************************
     */
    public static Integer getPrefUnviewedCountTotal(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Integer count defaulting to 0, boxed from getInt.
        return sp.getInt(PREF_UNVIEWED_COUNT_TOTAL, 0);
    }

    /**
     * The caller supplies the new total; null throws NullPointerException on unboxing, and
     * negative totals are stored as given.
     */
    public static void setPrefUnviewedCountTotal(Context context, Integer _PREF_UNVIEWED_COUNT_TOTAL){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putInt(PREF_UNVIEWED_COUNT_TOTAL, _PREF_UNVIEWED_COUNT_TOTAL).apply();
    }

    /*************************************************************************************
 	 * PREF SECURESTART_DRIVER  true- offer or request requires additional security
     *************************************************************************************
     */
    public static boolean getPrefSecureStartDriver(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to false, so no extra security applies until true is stored.
        return sp.getBoolean(PREF_SECURESTART_DRIVER, false);
    }
    /**
     * Primitive boolean parameter, stored under PREF_SECURESTART_DRIVER.
     */
    public static void setPrefSecureStartDriver(Context context, boolean _PREF_SECURESTART_DRIVER){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putBoolean(PREF_SECURESTART_DRIVER, _PREF_SECURESTART_DRIVER).apply();
    }

	/*************************************************************************************
 	 * PREF SECURESTART_Car
     *************************************************************************************
     */
    public static boolean getPrefSecureStartCar(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to false.
        return sp.getBoolean(PREF_SECURESTART_CAR, false);
    }
    /**
     * Stores the flag under PREF_SECURESTART_CAR only.
     */
    public static void setPrefSecureStartCar(Context context, boolean _PREF_SECURESTART_CAR){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putBoolean(PREF_SECURESTART_CAR, _PREF_SECURESTART_CAR).apply();
    }
	/*************************************************************************************
 	 * PREF SECURESTART_LICPLATE true
     *************************************************************************************
     */
    public static boolean getPrefSecureStartLicplate(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to false.
        return sp.getBoolean(PREF_SECURESTART_LICPLATE, false);
    }
    /**
     * Stores the flag under PREF_SECURESTART_LICPLATE only.
     */
    public static void setPrefSecureStartLicplate(Context context, boolean _PREF_SECURESTART_LICPLATE){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putBoolean(PREF_SECURESTART_LICPLATE, _PREF_SECURESTART_LICPLATE).apply();
    }

    /*************************************************************************************
     * PREF SHOWCASE ALTSTART CTR (initialized to 0)
     *************************************************************************************
     */
    public static Integer getPrefShowcaseAltstartCtr(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Integer counter defaulting to 0, as the header states. Callers increment by reading,
        // adding and writing it back.
        return sp.getInt(PREF_SHOWCASE_ALTSTART_CTR, 0);
    }
    /**
     * Null throws NullPointerException on unboxing; any int is stored.
     */
    public static void setPrefShowcaseAltstartCtr(Context context, Integer _PREF_SHOWCASE_ALTSTART_CTR){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putInt(PREF_SHOWCASE_ALTSTART_CTR, _PREF_SHOWCASE_ALTSTART_CTR).apply();
    }

    /*************************************************************************************
     * PREF SQUARE IMAGE
     *************************************************************************************
     */
    public static String getPrefSquareImage(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // The "" default marks no square image stored, as the photo checks read it.
        return sp.getString(PREF_SQUARE_IMAGE, "");
    }
    /**
     * Stores the image value; null removes the key, so the getter returns "" again.
     */
    public static void setPrefSquareImage(Context context, String _PREF_SQUARE_IMAGE){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_SQUARE_IMAGE, _PREF_SQUARE_IMAGE).apply();
    }

    /*************************************************************************************
     * PREF OTHER IMAGE
     *************************************************************************************
     */
    public static String getPrefOtherImage(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Unset returns "N", unlike the "" fallbacks of the square and serious images, so "no
        // image" checks differ between these keys.
        return sp.getString(PREF_OTHER_IMAGE, "N");
    }
    /**
     * Stores the image value unchanged.
     */
    public static void setPrefOtherImage(Context context, String _PREF_OTHER_IMAGE){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_OTHER_IMAGE, _PREF_OTHER_IMAGE).apply();
    }

    /*************************************************************************************
     * PREF SERIOUS IMAGE
     *************************************************************************************
     */
    public static String getPrefSeriousImage(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // The "" default marks no serious image stored, as the photo checks read it.
        return sp.getString(PREF_SERIOUS_IMAGE, "");
    }
    /**
     * Stores the image value; null removes the key.
     */
    public static void setPrefSeriousImage(Context context, String _PREF_SERIOUS_IMAGE){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_SERIOUS_IMAGE, _PREF_SERIOUS_IMAGE).apply();
    }

    /*************************************************************************************
     * PREF ACCOUNTINFO_MODE new (register to existing)
     *************************************************************************************
     */
    public static String getPrefAccountinfoMode(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Unset reads a single space.
        return sp.getString(PREF_ACCOUNTINFO_MODE, " ");
    }
    /**
     * Stores the mode text as given.
     */
    public static void setPrefAccountinfoMode(Context context, String _PREF_ACCOUNTINFO_MODE){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_ACCOUNTINFO_MODE, _PREF_ACCOUNTINFO_MODE).apply();
    }


    /*************************************************************************************
     * PREF INDICATE EDU EMAIL edu, .gov, or .mil  BEFORE CAN BE USED PRIOR TO ACTIVATION
     *************************************************************************************
     */
    public static boolean getPrefEDU(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to false, so the flag is off until setPrefEDU or a matching setPrefSendFrom
        // call turns it on.
        return sp.getBoolean(PREF_EDU, false);
    }
    /**
     * The only way in this class to switch the flag off, since setPrefSendFrom only ever stores
     * true.
     */
    public static void setPrefEDU(Context context, boolean _PREF_EDU){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putBoolean(PREF_EDU, _PREF_EDU).apply();
    }

    /*************************************************************************************
     * PREF JUST DL PHOTO
     *************************************************************************************
     */
    public static boolean getPrefJustDLphoto(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to false.
        return sp.getBoolean(PREF_JUST_DL_PHOTO, false);
    }
    /**
     * Primitive boolean parameter, stored under PREF_JUST_DL_PHOTO.
     */
    public static void setPrefJustDLphoto(Context context, boolean _PREF_JUST_DL_PHOTO){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putBoolean(PREF_JUST_DL_PHOTO, _PREF_JUST_DL_PHOTO).apply();
    }


    /*************************************************************************************
     * PREF ID REQUIRED   so we know to show two photo boxes laid out one on each other
     *************************************************************************************
     */
    public static boolean getPrefIdrequired(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to false, so the ID photo counts as not required until true is stored.
        return sp.getBoolean(PREF_ID_REQUIRED, false);
    }
    /**
     * Stores the flag only; the selfie and optional flags keep their values.
     */
    public static void setPrefIdrequired(Context context, boolean _PREF_ID_REQUIRED){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putBoolean(PREF_ID_REQUIRED, _PREF_ID_REQUIRED).apply();
    }

	/*************************************************************************************
     * PREF PREF_SELFIE_REQUIRED
     *************************************************************************************
     */
    public static boolean getPrefSelfieRequired(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to true, unlike the ID flag, so a fresh install reads the selfie as required.
        return sp.getBoolean(PREF_SELFIE_REQUIRED, true);
    }
    /**
     * Stores the selfie flag independently of the ID flag.
     */
    public static void setPrefSelfieRequired(Context context, boolean _PREF_SELFIE_REQUIRED){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putBoolean(PREF_SELFIE_REQUIRED, _PREF_SELFIE_REQUIRED).apply();
    }
    /*************************************************************************************
     * PREF OPTIONAL REQUIRED default is true.. photos are optional mode
     *************************************************************************************
     */
    public static boolean getPrefOptionalRequired(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Also defaults to true, so an unset key reads as optional-photo mode.
        return sp.getBoolean(PREF_OPTIONAL_REQUIRED, true);
    }
    /**
     * Primitive boolean parameter; storing false turns optional-photo mode off.
     */
    public static void setPrefOptionalRequired(Context context, boolean _PREF_OPTIONAL_REQUIRED){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putBoolean(PREF_OPTIONAL_REQUIRED, _PREF_OPTIONAL_REQUIRED).apply();
    }
    /*************************************************************************************
     * PREF SECURESTART CAR IMAGE
     *************************************************************************************
     */
    public static String getPrefSecureStartCarImage(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Uses a key constant declared below this method. That is legal because the compiler
        // resolves static fields throughout the class. Unset reads "".
        return sp.getString(PREF_SECURESTART_CAR_IMAGE, "");
    }
    /**
     * Stores the image value; null removes the key, and the getter returns "" again.
     */
    public static void setPrefSecureStartCarImage(Context context, String _PREF_SECURESTART_CAR_IMAGE){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_SECURESTART_CAR_IMAGE, _PREF_SECURESTART_CAR_IMAGE).apply();
    }
    /*************************************************************************************
     * PREF SECURESTART DRIVER IMAGE
     *************************************************************************************
     */
    public static String getPrefSecureStartDriverImage(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Also uses a key declared below. Unset reads "".
        return sp.getString(PREF_SECURESTART_DRIVER_IMAGE, "");
    }
    /**
     * Stores the driver image value unchanged.
     */
    public static void setPrefSecureStartDriverImage(Context context, String _PREF_SECURESTART_DRIVER_IMAGE){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_SECURESTART_DRIVER_IMAGE, _PREF_SECURESTART_DRIVER_IMAGE).apply();
    }
    /********************************************Drivers License**********************************************************
     Preferences
     ************************************************************************************************************************
     */
    public static final String PREF_SECURESTART_DRIVER_IMAGE = "PREF_SECURESTART_DRIVER_IMAGE";
    /**
     * These constants follow the same rule as those at the top: the string is the stored key name,
     * so changing it leaves saved values behind.
     */
    public static final String PREF_SECURESTART_DRIVERLIC_IMAGE = "PREF_SECURESTART_DRIVERLIC_IMAGE";
    public static final String PREF_SECURESTART_CAR_IMAGE = "PREF_SECURESTART_CAR_IMAGE";
    /*************************************************************************************
     * PREF SECURESTART DRIVER LIC IMAGE
     *************************************************************************************
     */
    public static String getPrefSecureStartDriverLicImage(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Unset reads "".
        return sp.getString(PREF_SECURESTART_DRIVERLIC_IMAGE, "");
    }
    /**
     * Stores the licence image value unchanged.
     */
    public static void setPrefSecureStartDriverLicImage(Context context, String _PREF_SECURESTART_DRIVERLIC_IMAGE){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_SECURESTART_DRIVERLIC_IMAGE, _PREF_SECURESTART_DRIVERLIC_IMAGE).apply();
    }
    /**************************************************************************************
     * PREF FLASHER id of last added flasher
     **************************************************************************************
     */

    public static Integer getPrefLastFlasherTrip_id(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Integer id defaulting to 1, not 0, so an unset key reads as if id 1 had been stored.
        return sp.getInt(PREF_LAST_FLASHERTRIPS_ID, 1);
    }
    /**
     * Null throws NullPointerException on unboxing; any int is stored.
     */
    public static void setPrefLastFlasherTrip_id(Context context, Integer _PREF_LAST_FLASHERTRIPS_ID){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putInt(PREF_LAST_FLASHERTRIPS_ID, _PREF_LAST_FLASHERTRIPS_ID).apply();
    }


    /*************************************************************************************
     * PREF GONOW MODE
     *************************************************************************************
     */
    public static boolean getPrefGoNowMode(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to false; the setter below is spelled setPrefGonowMode.
        return sp.getBoolean(PREF_GONOW_MODE, false);
    }
    /**
     * Primitive boolean parameter, stored under PREF_GONOW_MODE.
     */
    public static void setPrefGonowMode(Context context, boolean _PREF_GONOW_MODE){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putBoolean(PREF_GONOW_MODE, _PREF_GONOW_MODE).apply();
    }
    /*************************************************************************************
     * PREF GONOW DESTINATION CITY
     *************************************************************************************
     */
    public static String getPrefGoNowDCity(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Unset reads a single space.
        return sp.getString(PREF_GONOW_DCITY, " ");
    }
    /**
     * Stores the city under PREF_GONOW_DCITY only, separate from PREF_DCITY and PREF_DEST_CITY.
     */
    public static void setPrefGoNowDCity(Context context, String _PREF_GONOW_DCITY){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_GONOW_DCITY, _PREF_GONOW_DCITY).apply();
    }
    /*************************************************************************************
     * PREF GONOW DESTINATION State
     *************************************************************************************
     */
    public static String getPrefGoNowDState(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Unset reads a single space.
        return sp.getString(PREF_GONOW_DSTATE, " ");
    }
    /**
     * Stores the state text under PREF_GONOW_DSTATE only.
     */
    public static void setPrefGoNowDState(Context context, String _PREF_GONOW_DSTATE){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_GONOW_DSTATE, _PREF_GONOW_DSTATE).apply();
    }
    /*************************************************************************************
     * PREF VERIFICATION FULL, not just group verification
     *************************************************************************************
     */
    public static boolean getPrefVerFull(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to false, which per the header means group rather than full verification.
        return sp.getBoolean(PREF_VER_FULL, false);
    }
    /**
     * Primitive boolean parameter, stored under PREF_VER_FULL.
     */
    public static void setPrefVerFull(Context context, boolean _PREF_VER_FULL){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putBoolean(PREF_VER_FULL, _PREF_VER_FULL).apply();
    }
    /*************************************************************************************
     * PREF GONOW BLOCK     block the go now feature, true go now greyed out
     *************************************************************************************
     */
    public static boolean getPrefGoNowBlock(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to false, so go now starts unblocked.
        return sp.getBoolean(PREF_GONOW_BLOCK, false);
    }
    /**
     * Stores the block flag; only a later call with false clears it.
     */
    public static void setPrefGoNowBlock(Context context, boolean _PREF_GONOW_BLOCK){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putBoolean(PREF_GONOW_BLOCK, _PREF_GONOW_BLOCK).apply();
    }

    /*************************************************************************************
     * PREF MAPZOOM
     *************************************************************************************
     */
    public static boolean getPrefMapZoom(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Stored as a boolean, not a zoom level, and unset reads false.
        return sp.getBoolean(PREF_MAPZOOM, false);
    }
    /**
     * Primitive boolean parameter, stored under PREF_MAPZOOM.
     */
    public static void setPrefMapZoom(Context context, boolean _PREF_MAPZOOM){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putBoolean(PREF_MAPZOOM, _PREF_MAPZOOM).apply();
    }
    /*************************************************************************************
     * PREF FLASHERHINT SHOWN    disposable hint telling user what it is
     *************************************************************************************
     */
    public static boolean getPrefFlasherHintShown(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to false, so the hint counts as not yet shown.
        return sp.getBoolean(PREF_FLASHERHINT_SHOWN, false);
    }
    /**
     * Storing true keeps the hint marked as shown until false is stored.
     */
    public static void setPrefFlasherHintShown(Context context, boolean _PREF_FLASHERHINT_SHOWN){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putBoolean(PREF_FLASHERHINT_SHOWN, _PREF_FLASHERHINT_SHOWN).apply();
    }
    /*************************************************************************************
     * PREF ORANGEHINT SHOWN    disposable hint telling user what it is
     *************************************************************************************
     */
    public static boolean getPrefOrangeHintShown(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to false, read from its own key apart from the flasher hint.
        return sp.getBoolean(PREF_ORANGEHINT_SHOWN, false);
    }
    /**
     * Stores the flag under PREF_ORANGEHINT_SHOWN only.
     */
    public static void setPrefOrangeHintShown(Context context, boolean _PREF_ORANGEHINT_SHOWN){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putBoolean(PREF_ORANGEHINT_SHOWN, _PREF_ORANGEHINT_SHOWN).apply();
    }
    /*************************************************************************************
     * PREF ISPOLLINGVICINITY track if polling vicinity or not
     *************************************************************************************
     */
    public static boolean getPrefPollingVicinity(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to false. The flag records the caller's stated polling state; storing it does
        // not start or stop any polling.
        return sp.getBoolean(PREF_POLLINGVICINITY, false);
    }
    /**
     * Primitive boolean parameter, stored under PREF_POLLINGVICINITY.
     */
    public static void setPrefPollingVicinity(Context context, boolean _PREF_POLLINGVICINITY){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putBoolean(PREF_POLLINGVICINITY, _PREF_POLLINGVICINITY).apply();
    }
    /*************************************************************************************
     * PREF POLLINGSMS track if polling SMS or not
     *************************************************************************************
     */
    public static boolean getPrefPollingSMS(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to false, stored apart from the vicinity and active polling flags.
        return sp.getBoolean(PREF_POLLINGSMS, false);
    }
    /**
     * Stores the flag under PREF_POLLINGSMS only.
     */
    public static void setPrefPollingSMS(Context context, boolean _PREF_POLLINGSMS){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putBoolean(PREF_POLLINGSMS, _PREF_POLLINGSMS).apply();
    }

    /*************************************************************************************
     * PREF POLLINGACTIVE track if polling is active or not
     *************************************************************************************
     */
    public static boolean getPrefPollingActive(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to false; the three polling flags are independent, so this one does not follow
        // the other two.
        return sp.getBoolean(PREF_POLLINGACTIVE, false);
    }
    /**
     * Stores the flag under PREF_POLLINGACTIVE only, leaving the vicinity and SMS polling flags as
     * they are.
     */
    public static void setPrefPollingActive(Context context, boolean _PREF_POLLINGACTIVE){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putBoolean(PREF_POLLINGACTIVE, _PREF_POLLINGACTIVE).apply();
    }
}
