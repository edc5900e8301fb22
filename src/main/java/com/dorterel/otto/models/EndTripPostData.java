/*
 * Carries five @Expose text fields for the end-trip request. type, tripserial, lat and lon each
 * have a getter and a setter, while sessionid has only a setter.
 */
package com.dorterel.otto.models;

import com.google.gson.annotations.Expose;

/**
 * End-trip request data, posted sticky for ApiEndTripResponse. Fields start empty, not null.
 */
public class EndTripPostData {

    /**
     * With no getter, sessionid can be set from outside but read back only by reflection, such as
     * Gson's.
     */
    @Expose
    private String sessionid = "";
    @Expose
    private String type = "";
    @Expose
    private String tripserial = "";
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

    public String getTripserial() {
        return tripserial;
    }

    public void setTripserial(String tripserial) {
        this.tripserial = tripserial;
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
