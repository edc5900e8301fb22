package com.dorterel.otto.models;

import com.google.gson.annotations.Expose;

/**
 * Partner logo reply, with the default position (lat, lon) of the partner's area.
 */
public class GetPartnerLogoReadDatumModel {

    @Expose
    private String logo_url;
    @Expose
    private String lat;
    @Expose
    private String lon;

    public String getLogo_url() {
        return logo_url;
    }

    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }
}
