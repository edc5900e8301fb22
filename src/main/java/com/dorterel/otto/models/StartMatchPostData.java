/*
 * Holds the values of one start-match request as strings, from the session id through to the
 * latitude and longitude. A caller fills the object through the setters and posts it. The request
 * code reads the values back through the getters. Because every field starts as "", a value that
 * was never set still reads as an empty string.
 */
package com.dorterel.otto.models;

import com.google.gson.annotations.Expose;

/**
 * Start-match request data, posted sticky for ApiStartMatchResponse, which calls toString() on
 * every getter, so the fields start empty rather than null.
 */
public class StartMatchPostData {

    @Expose
    private String sessionid = "";
    @Expose
    private String is_mvp = "";
    @Expose
    private String code = "";
    @Expose
    private String partnerserial = "";
    @Expose
    private String type = "";
    @Expose
    private String plate = "";
    @Expose
    private String confirm = "";
    @Expose
    private String state = "";
    @Expose
    private String reservserial = "";
    @Expose
    private String lat = "";
    @Expose
    private String lon = "";

    /**
     * Like every setter in this class, this stores the argument as given. A null replaces the
     * empty default, so pass "" rather than null for a missing value.
     */
    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    public String getIs_mvp() {
        return is_mvp;
    }

    public void setIs_mvp(String is_mvp) {
        this.is_mvp = is_mvp;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getPartnerserial() {
        return partnerserial;
    }

    public void setPartnerserial(String partnerserial) {
        this.partnerserial = partnerserial;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPlate() {
        return plate;
    }

    public void setPlate(String plate) {
        this.plate = plate;
    }

    public String getConfirm() {
        return confirm;
    }

    public void setConfirm(String confirm) {
        this.confirm = confirm;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getReservserial() {
        return reservserial;
    }

    public void setReservserial(String reservserial) {
        this.reservserial = reservserial;
    }

    /**
     * Latitude and longitude are kept as text, so nothing here checks their number format or
     * range.
     */
    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }
}
