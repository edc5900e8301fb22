/*
 * Resets the app's stored preferences by calling one PrefUtils setter after another, each with the
 * given Context and a fixed default. Text settings go to a single space, the empty string, "N",
 * "No", "0" or a few specific values. Every boolean flag goes to false, and integer settings go to
 * 0 or another fixed number. The String constants give the shared defaults names, and the class
 * keeps no other state.
 */
package com.dorterel.otto.util;

import android.content.Context;

public class ClearPreferences {


    /**
     * The whole word "No" is used only for the registration-complete setting, unlike the single
     * letter in LETTER_N.
     */
    public static final String NO = "No";
    /**
     * Single-letter "N" default for flag-like string settings such as welcome-back, the generation
     * ids, the Facebook fields and the last auth session id.
     */
    public static final String LETTER_N = "N";
    /**
     * Written to the now-choice setting, so after a reset it holds this label rather than a blank.
     */
    public static final String SIGNOUT = "Sign Out";
    /**
     * The failed-login and registration counters are stored as strings, so they reset to the text
     * "0", not to the integer 0.
     */
    public static final String ZERO = "0";
    public static final String MAP = "map";
    /**
     * All-zero timestamp in the yyyy-MM-dd HH:mm:ss layout, written as the SMS last-contacted
     * value instead of a blank.
     */
    public static final String DATETIME_ZERO = "0000-00-00 00:00:00";
    /**
     * BLANK is one space, so a setting reset with it has length 1 and isEmpty() returns false,
     * while BLANKEMPTY and "" give length 0; keep the two apart when changing a default.
     */
    public static final String BLANK = " ";
    /**
     * Zero-length string; the literal "" used on some lines below gives the same value.
     */
    public static final String BLANKEMPTY = "";

    public void clearUserPreferences(Context context) {

        PrefUtils.setPrefLastEmailLogin(context, BLANK);
        PrefUtils.setPrefDateFirstInstalled(context, BLANK);

        PrefUtils.setPrefCarImageURL(context, BLANK);
        PrefUtils.setPrefTripSerial(context, BLANK);

        // Photo-state integers restart at 0, while the first-photo integers below restart at 8888,
        // so the two kinds use different reset values.
        PrefUtils.setPrefProfilePhotoState(context, 0);
        PrefUtils.setPrefCarPhotoState(context, 0);

        PrefUtils.setPrefInactiveGPS(context, false);
        PrefUtils.setPrefLastActivity(context, BLANKEMPTY);

        PrefUtils.setPrefWhichCamera(context, BLANKEMPTY);
        PrefUtils.setPrefWhichOrientation(context, BLANKEMPTY);
        PrefUtils.setPrefWhichPhoto(context, BLANKEMPTY);
        PrefUtils.setPrefFirstUserPhoto(context, 8888);
        PrefUtils.setPrefFirstCarPhoto(context, 8888);

        // The stored password is overwritten with a single space rather than removed.
        PrefUtils.setPrefPassword(context, BLANK);

        PrefUtils.setPrefImageSource(context, BLANK);
        PrefUtils.setPrefSendFrom(context, BLANKEMPTY);
        PrefUtils.setPrefUserSerial(context, BLANKEMPTY);
        PrefUtils.setPrefSessionID(context, BLANKEMPTY);
        PrefUtils.setPrefProfilePhotoPath(context, BLANKEMPTY);
        PrefUtils.setPrefHandshakeTserial(context, BLANKEMPTY);
        PrefUtils.setPrefCarPhoto(context, BLANKEMPTY);
        PrefUtils.setPrefConversationSort(context, BLANKEMPTY);

        PrefUtils.setPrefFailedLoginCtr(context, ZERO);
        PrefUtils.setPrefRegistrationCtr(context, ZERO);

        PrefUtils.setPrefRegistrationComplete(context, NO);
        PrefUtils.setPrefWelcomeBack(context, LETTER_N);
        PrefUtils.setPrefAcctFromDB(context, false);

        PrefUtils.setPrefGPCLatLonUsed(context, false);

        // The account image takes the empty string while the car image takes "N", so the two image
        // settings end up with different markers.
        PrefUtils.setPrefAccountImage(context, "");
        PrefUtils.setPrefCarImage(context, LETTER_N);

        PrefUtils.setPrefAccountGenerationid(context, LETTER_N);
        PrefUtils.setPrefCarGenerationid(context, LETTER_N);

        PrefUtils.setPrefFacebookSessionActive(context, LETTER_N);
        PrefUtils.setPrefFacebookID(context, LETTER_N);
        PrefUtils.setPrefFacebookURL(context, LETTER_N);

        PrefUtils.setPrefLastAuthSessionid(context, LETTER_N);

        PrefUtils.setPrefTypeToFind(context, BLANK);
        PrefUtils.setPrefLevel(context, BLANK);
        // The map-or-list choice goes back to "map" rather than to a blank.
        PrefUtils.setPrefShowMapOrList(context, MAP);
        PrefUtils.setPrefDestination(context, BLANK);
        PrefUtils.setPrefOrigin(context, BLANK);
        // The origin latitude and longitude get fixed coordinate strings, while the destination
        // pair just below is blanked.
        PrefUtils.setPrefOlat(context, "40.730610");
        PrefUtils.setPrefOlon(context, "-73.935242");
        PrefUtils.setPrefDlat(context, BLANK);
        PrefUtils.setPrefDlon(context, BLANK);

        PrefUtils.setPrefAddressVerified(context, BLANK);

        PrefUtils.setPrefSMSlastWho(context, false);

        PrefUtils.setPrefEditAddress1(context, BLANK);
        PrefUtils.setPrefEditAddress2(context, BLANK);
        PrefUtils.setPrefEditCity(context, BLANK);
        PrefUtils.setPrefEditState(context, BLANK);

        PrefUtils.setPrefEditUseCurrentGeo(context, false);

        PrefUtils.setPrefEditsHappened(context, BLANK);

        PrefUtils.setPrefDestState(context, BLANK);
        PrefUtils.setPrefDestCity(context, BLANK);

        PrefUtils.setPrefOriginCity(context, BLANK);
        PrefUtils.setPrefOriginState(context, BLANK);
        // OriginStatePOS and SearchStatePOS are integers, reset to 0.
        PrefUtils.setPrefOriginStatePOS(context, 0);
        PrefUtils.setPrefSearchStatePOS(context, 0);

        PrefUtils.setPrefGeneralinfoTitle(context, BLANK);
        PrefUtils.setPrefOldGeneralinfoTitle(context, BLANK);

        PrefUtils.setPrefTOS(context, BLANK);
        PrefUtils.setPrefPrivacy(context, BLANK);
        PrefUtils.setPrefGender(context, BLANK);
        PrefUtils.setPrefSmokes(context, BLANK);

        PrefUtils.setPrefTripmapserial(context, BLANK);
        PrefUtils.setPrefUserImageChanged(context,false);
        PrefUtils.setPrefCarImageChanged(context,false);
        PrefUtils.setPrefSmsPartnerSerial(context, BLANK);
        PrefUtils.setPrefWaiting4PartnerSerial(context, BLANK);
        PrefUtils.setPrefSmsPartnerName(context, BLANK);
        PrefUtils.setPrefSmsPartnerURL(context, BLANK);

        PrefUtils.setPrefNotifications(context, false);

        // The hold fields use the literal "", so they end up empty rather than holding a space.
        PrefUtils.setPrefEmailHold(context,"");
        PrefUtils.setPrefFirstnameHold(context,"");
        PrefUtils.setPrefLastnameHold(context,"");
        PrefUtils.setPrefPhoneHold(context,"");
        PrefUtils.setPrefIntroductionHold(context, "");

        PrefUtils.setPrefGoogleMapsize(context, BLANK);

        PrefUtils.setPrefPhone(context, BLANK);

        PrefUtils.setPrefSearchCity(context, BLANKEMPTY);
        PrefUtils.setPrefSearchState(context, BLANKEMPTY);

        PrefUtils.setPrefDCity(context, BLANK);
        PrefUtils.setPrefOCity(context, BLANK);
        PrefUtils.setPrefDepartureDate(context, BLANK);
        PrefUtils.setPrefDepartureHour(context, BLANK);
        PrefUtils.setPrefDepartureMinute(context, BLANK);
        PrefUtils.setPrefRecurringValue(context, BLANK);
        PrefUtils.setPrefLoggedIn(context, false);

        PrefUtils.setPrefReserveDestAddress(context, BLANK);

        PrefUtils.setPrefReserveDestAddress2(context, BLANK);
        PrefUtils.setPrefReserveDestCity(context, BLANK);
        PrefUtils.setPrefReserveDestState(context, BLANK);

        PrefUtils.setPrefReserveTripDesc(context, BLANK);
        PrefUtils.setPrefReserveTripKey(context, BLANK);

        PrefUtils.setPrefDestFlasher(context, BLANK);

        PrefUtils.setPrefBugIssue(context, false);

        PrefUtils.setPrefNowChoice(context, SIGNOUT);

        PrefUtils.setPrefShowTripGuide(context, false);

        PrefUtils.setPrefLastMapMarker(context, BLANKEMPTY);

        PrefUtils.setPrefSmsLastContacted(context, DATETIME_ZERO);
        PrefUtils.setPrefSmsNew(context, false);

        // The unviewed total is an integer counter and restarts at 0.
        PrefUtils.setPrefUnviewedCountTotal(context, 0);

        PrefUtils.setPrefSecureStartDriver(context, false);
        PrefUtils.setPrefSecureStartCar(context, false);
        PrefUtils.setPrefSecureStartLicplate(context, false);

        PrefUtils.setPrefShowcaseAltstartCtr(context, 0);

        PrefUtils.setPrefSquareImage(context, "");
        PrefUtils.setPrefSeriousImage(context, "");
        PrefUtils.setPrefAccountinfoMode(context, BLANK);
        PrefUtils.setPrefEDU(context, false);
        PrefUtils.setPrefJustDLphoto(context,false);
        PrefUtils.setPrefIdrequired(context,false);
        PrefUtils.setPrefSecureStartCarImage(context,"");
        PrefUtils.setPrefSecureStartDriverImage(context,"");
        PrefUtils.setPrefSecureStartDriverLicImage(context, "");

        // The last flasher trip id is set to 1, the only setting in this method given that value.
        PrefUtils.setPrefLastFlasherTrip_id(context,1);
        PrefUtils.setPrefGonowMode(context,false);
        PrefUtils.setPrefGoNowBlock(context,false);
        PrefUtils.setPrefFlasherHintShown(context,false);
        PrefUtils.setPrefOrangeHintShown(context, false);
        PrefUtils.setPrefPollingVicinity(context,false);
        PrefUtils.setPrefPollingSMS(context, false);
        // The three polling flags close the list, all switched off.
        PrefUtils.setPrefPollingActive(context,false);

    }
}
