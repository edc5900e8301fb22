/*
 * Holds nineteen text fields, each marked @Expose with a getter and a setter, and all starting
 * null until Gson or a setter fills them. Every value stays a String, coordinates and times
 * included, so callers parse as needed. Thirteen names match MyTripsReadDatumModel, so a
 * field-by-field copy between the two carries only those; the rest stay null.
 */
package com.dorterel.otto.models;

import com.google.gson.annotations.Expose;

/**
 * One trip post of a tripmap reply, with its point's coordinates flattened into it. Copied with
 * the Mapper.
 */
public class Post {

    @Expose
    private String serial;
    @Expose
    private String type;
    /**
     * dcity, dest and dstate have no counterpart in MyTripsReadDatumModel, which carries pickup
     * fields instead.
     */
    @Expose
    private String dcity;
    @Expose
    private String dest;
    @Expose
    private String dlat;
    @Expose
    private String dlon;
    @Expose
    private String dstate;
    /**
     * exp, expdatetime, expdatetimeraw and expdisplay are four separate values. Nothing here
     * derives one from another, so each must be set on its own when copying.
     */
    @Expose
    private String exp;
    @Expose
    private String expdatetime;
    @Expose
    private String expdatetimeraw;
    @Expose
    private String expdisplay;
    @Expose
    private String fee;
    @Expose
    private String istoday;
    @Expose
    private String ocity;
    /**
     * Coordinates are text, so a map caller must parse them and handle null when the key was
     * missing.
     */
    @Expose
    private String olat;
    @Expose
    private String olon;
    @Expose
    private String ostate;
    @Expose
    private String subtitle;
    /**
     * titleonmap belongs to Post alone; MyTripsReadDatumModel has no matching field.
     */
    @Expose
    private String titleonmap;

    public String getSerial() {
        return serial;
    }

    /**
     * Setters assign the value as given, null included.
     */
    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDcity() {
        return dcity;
    }

    public void setDcity(String dcity) {
        this.dcity = dcity;
    }

    public String getDest() {
        return dest;
    }

    public void setDest(String dest) {
        this.dest = dest;
    }

    public String getDlat() {
        return dlat;
    }

    public void setDlat(String dlat) {
        this.dlat = dlat;
    }

    public String getDlon() {
        return dlon;
    }

    public void setDlon(String dlon) {
        this.dlon = dlon;
    }

    public String getDstate() {
        return dstate;
    }

    public void setDstate(String dstate) {
        this.dstate = dstate;
    }

    public String getExp() {
        return exp;
    }

    public void setExp(String exp) {
        this.exp = exp;
    }

    public String getExpdatetime() {
        return expdatetime;
    }

    public void setExpdatetime(String expdatetime) {
        this.expdatetime = expdatetime;
    }

    public String getExpdatetimeraw() {
        return expdatetimeraw;
    }

    public void setExpdatetimeraw(String expdatetimeraw) {
        this.expdatetimeraw = expdatetimeraw;
    }

    public String getExpdisplay() {
        return expdisplay;
    }

    public void setExpdisplay(String expdisplay) {
        this.expdisplay = expdisplay;
    }

    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public String getIstoday() {
        return istoday;
    }

    public void setIstoday(String istoday) {
        this.istoday = istoday;
    }

    public String getOcity() {
        return ocity;
    }

    public void setOcity(String ocity) {
        this.ocity = ocity;
    }

    public String getOlat() {
        return olat;
    }

    public void setOlat(String olat) {
        this.olat = olat;
    }

    public String getOlon() {
        return olon;
    }

    public void setOlon(String olon) {
        this.olon = olon;
    }

    public String getOstate() {
        return ostate;
    }

    public void setOstate(String ostate) {
        this.ostate = ostate;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getTitleonmap() {
        return titleonmap;
    }

    public void setTitleonmap(String titleonmap) {
        this.titleonmap = titleonmap;
    }
}
