package com.dorterel.otto.models;

import com.google.gson.annotations.Expose;

import java.util.HashMap;
import java.util.Map;

/**
 * Gson model of one recipient record. Every value, ratings and coordinates included, is held as
 * text. Gson's String adapter also takes JSON numbers and booleans as text, so callers must parse
 * before doing arithmetic. A key absent from the JSON leaves its field null.
 */
public class Recipient {

    @Expose
    private String message;
    @Expose
    private String reservationstatus;
    @Expose
    private String userserial;
    @Expose
    private String identifiers;
    @Expose
    private String firstname;
    @Expose
    private String pickupaddress;
    @Expose
    private String pickupstate;
    @Expose
    private String pickupcity;
    @Expose
    private String lastinitial;
    /**
     * The accessors are getMemberdate and setMemberdate, but the JSON key stays ottomemberdate.
     * Keep this field name when tidying the accessors.
     */
    @Expose
    private String ottomemberdate;
    @Expose
    private String userstatus;
    @Expose
    private String cleanrating;
    @Expose
    private String courtesyrating;
    @Expose
    private String paidrating;
    @Expose
    private String rating;
    @Expose
    private String gender;
    @Expose
    private String smokes;
    @Expose
    private String comments;
    @Expose
    private String conf;
    @Expose
    private String phoneconf;
    @Expose
    private String paymentconf;
    /**
     * The underscore is part of the JSON key. getImageUrl and setImageUrl map onto it under a
     * different spelling.
     */
    @Expose
    private String image_url;
    @Expose
    private String fulldescription;
    /**
     * As with image_url, the key keeps its underscore while the accessors use camel case.
     */
    @Expose
    private String car_image_url;
    @Expose
    private String validcarpic;
    @Expose
    private String profile;
    /**
     * olat and olon stay strings, so no range or format check happens here. An empty or
     * non-numeric value passes through unchanged.
     */
    @Expose
    private String olat;
    @Expose
    private String olon;
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * @return The message
     */
    public String getMessage() {
        return message;
    }

    /**
     * @param message The message
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * @return The userserial
     */
    public String getUserserial() {
        return userserial;
    }

    /**
     * @param userserial The userserial
     */
    public void setUserserial(String userserial) {
        this.userserial = userserial;
    }

    /**
     * @return The firstname
     */
    public String getFirstname() {
        return firstname;
    }

    /**
     * @param firstname The firstname
     */
    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    /**
     * @return The lastinitial
     */
    public String getLastinitial() {
        return lastinitial;
    }

    /**
     * @param lastinitial The lastinitial
     */
    public void setLastinitial(String lastinitial) {
        this.lastinitial = lastinitial;
    }

    /**
     * @return The memberdate
     */
    public String getMemberdate() {
        // Reads ottomemberdate; there is no separate memberdate value behind this getter.
        return ottomemberdate;
    }

    /**
     * @param ottomemberdate The memberdate
     */
    public void setMemberdate(String ottomemberdate) {
        // Writes ottomemberdate, so the value is serialized under that key, not memberdate.
        this.ottomemberdate = ottomemberdate;
    }

    /**
     * @return The userstatus
     */
    public String getUserstatus() {
        return userstatus;
    }

    /**
     * @param userstatus The userstatus
     */
    public void setUserstatus(String userstatus) {
        this.userstatus = userstatus;
    }

    /**
     * @return The cleanrating
     */
    public String getCleanrating() {
        return cleanrating;
    }

    /**
     * @param cleanrating The cleanrating
     */
    public void setCleanrating(String cleanrating) {
        this.cleanrating = cleanrating;
    }

    /**
     * @return The courtesyrating
     */
    public String getCourtesyrating() {
        return courtesyrating;
    }

    /**
     * @param courtesyrating The courtesyrating
     */
    public void setCourtesyrating(String courtesyrating) {
        this.courtesyrating = courtesyrating;
    }

    /**
     * @return The paidrating
     */
    public String getPaidrating() {
        return paidrating;
    }

    /**
     * @param paidrating The paidrating
     */
    public void setPaidrating(String paidrating) {
        this.paidrating = paidrating;
    }

    /**
     * @return The rating
     */
    public String getRating() {
        return rating;
    }

    /**
     * @param rating The rating
     */
    public void setRating(String rating) {
        this.rating = rating;
    }

    /**
     * @return The identifiers
     */
    public String getIdentifiers() {
        return identifiers;
    }

    /**
     * @param identifiers The identifiers
     */
    public void setIdentifiers(String identifiers) {
        this.identifiers = identifiers;
    }

    /**
     * @return The gender
     */
    public String getGender() {
        return gender;
    }

    /**
     * @param gender The gender
     */
    public void setGender(String gender) {
        this.gender = gender;
    }


    /**
     * @return The smokes
     */
    public String getSmokes() {
        return smokes;
    }

    /**
     * @param smokes The smokes
     */
    public void setSmokes(String smokes) {
        this.smokes = smokes;
    }

    /**
     * @return The profile
     */
    public String getProfile() {
        return profile;
    }

    /**
     * @param profile The profile
     */
    public void setProfile(String profile) {
        this.profile = profile;
    }

    /**
     * @return The comments
     */
    public String getComments() {
        return comments;
    }

    /**
     * @param comments The comments
     */
    public void setComments(String comments) {
        this.comments = comments;
    }

    /**
     * @return The conf
     */
    public String getConf() {
        return conf;
    }

    /**
     * @param conf The conf
     */
    public void setConf(String conf) {
        this.conf = conf;
    }

    /**
     * @return The phone conf
     */
    public String getPhoneconf() {
        return phoneconf;
    }

    /**
     * @param phoneconf The phoneconf
     */
    public void setPhoneconf(String phoneconf) {
        this.phoneconf = phoneconf;
    }

    /**
     * @return The payment conf
     */
    public String getPaymentconf() {
        return paymentconf;
    }

    /**
     * @param paymentconf The paymentconf
     */
    public void setPaymentconf(String paymentconf) {
        this.paymentconf = paymentconf;
    }

    /**
     * @return The image_url
     */
    public String getImageUrl() {
        // The getter name alone does not reveal the key; the value comes from image_url.
        return image_url;
    }

    /**
     * @param image_url The image_url
     */
    public void setImageUrl(String image_url) {
        this.image_url = image_url;
    }

    /**
     * @return The fulldescription
     */
    public String getFulldescription() {
        return fulldescription;
    }

    /**
     * @param fulldescription The fulldescription
     */
    public void setFulldescription(String fulldescription) {
        this.fulldescription = fulldescription;
    }

    /**
     * @return The car_image_url
     */
    public String getCarImageUrl() {
        return car_image_url;
    }

    /**
     * @param car_image_url The car_image_url
     */
    public void setCarImageUrl(String car_image_url) {
        this.car_image_url = car_image_url;
    }

    /**
     * @return The validcarpic
     */
    public String getValidcarpic() {
        return validcarpic;
    }

    /**
     * @param validcarpic The validcarpic
     */
    public void setValidcarpic(String validcarpic) {
        this.validcarpic = validcarpic;
    }

    /**
     * @return The olat
     */
    public String getOlat() {
        return olat;
    }

    /**
     * @param olat The olat
     */
    public void setOlat(String olat) {
        this.olat = olat;
    }

    /**
     * @return The olon
     */
    public String getOlon() {
        return olon;
    }

    /**
     * @param olon The olon
     */
    public void setOlon(String olon) {
        this.olon = olon;
    }

    /**
     * @return The pickupaddress.
     */
    public String getPickupaddress() {
        return pickupaddress;
    }

    /**
     * @param pickupaddress The pickupaddress
     */
    public void setPickupaddress(String pickupaddress) {
        this.pickupaddress = pickupaddress;
    }

    /**
     * @return The pickupcity
     */
    public String getPickupcity() {
        return pickupcity;
    }

    /**
     * @param pickupcity The pickupcity
     */
    public void setPickupcity(String pickupcity) {
        this.pickupcity = pickupcity;
    }

    /**
     * @return The pickupstate
     */
    public String getPickupstate() {
        return pickupstate;
    }

    /**
     * @param pickupstate The pickupstate
     */
    public void setPickupstate(String pickupstate) {
        this.pickupstate = pickupstate;
    }

    public String getReservationstatus() {
        return reservationstatus;
    }

    public void setReservationstatus(String reservationstatus) {
        this.reservationstatus = reservationstatus;
    }

    /**
     * Returns the live map, not a copy, so a caller's changes are seen by every other holder of
     * this instance.
     */
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    /**
     * A repeated name replaces the earlier value. HashMap also accepts a null name and a null
     * value.
     */
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
