package com.dorterel.otto.models;

import com.google.gson.annotations.Expose;

/**
 * Confirm-partner request data, posted sticky for ApiConfirmPartnerResponse, which sends the
 * opposite of type. The getters are read with toString(), so the fields start empty.
 */
public class ConfirmPartnerPostData {

    @Expose
    private String sessionid = "";
    @Expose
    private String type = "";
    @Expose
    private String lat = "";
    @Expose
    private String lon = "";

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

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
