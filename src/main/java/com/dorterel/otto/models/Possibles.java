/*
 * Five read-only text fields filled by Gson through @Expose. With no setters, an instance holds
 * only what the reply contained, and null for any missing key.
 */
package com.dorterel.otto.models;

import com.google.gson.annotations.Expose;

/**
 * One candidate address of a check-address reply.
 */
public class Possibles {

    @Expose
    private String lat;
    @Expose
    private String lon;
    @Expose
    private String formatted;
    @Expose
    private String city;
    @Expose
    private String state;

    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }

    public String getFormatted() {
        return formatted;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }
}
