/*
 * Holds nineteen text fields, each marked @Expose with a getter and a setter, and all starting
 * null. Gson fills only those whose keys appear in the reply. Every value stays a String,
 * coordinates and numbers included. Thirteen fields share names with Post. This class adds the
 * pickup fields, radius and mode; Post instead has dcity, dest, dstate, the expdatetime pair and
 * titleonmap.
 */
package com.dorterel.otto.models;

import com.google.gson.annotations.Expose;

/**
 * One of the user's listed rides (getmytrips). Copied with the Mapper.
 */
public class MyTripsReadDatumModel {

    @Expose
    private String serial;
    /**
     * Coordinates are kept as the text the reply sent. A caller that needs numbers must parse
     * them, for example with Double.parseDouble, and must handle null when the key was absent.
     */
    @Expose
    private String olat;
    @Expose
    private String olon;
    @Expose
    private String dlat;
    @Expose
    private String dlon;
    /**
     * pickuplat and pickuplon form a third coordinate pair next to olat/olon and dlat/dlon, and
     * are also kept as text.
     */
    @Expose
    private String pickuplat;
    @Expose
    private String pickuplon;
    @Expose
    private String type;
    @Expose
    private String subtitle;
    @Expose
    private String exp;
    @Expose
    private String expdisplay;
    @Expose
    private String ocity;
    @Expose
    private String ostate;
    @Expose
    private String pickupaddress;
    @Expose
    private String pickupcitystate;
    /**
     * radius, istoday and fee are stored as text too; nothing here converts or range-checks them.
     */
    @Expose
    private String radius;
    @Expose
    private String istoday;
    @Expose
    private String fee;
    /**
     * Post has no mode field, so copying a Post into this class leaves mode, radius and the pickup
     * fields null.
     */
    @Expose
    private String mode;

    public String getSerial() {
        return serial;
    }

    /**
     * Setters assign the value as given, null included, with no checks or trimming.
     */
    public void setSerial(String serial) {
        this.serial = serial;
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

    public String getPickuplat() {
        return pickuplat;
    }

    public void setPickuplat(String pickuplat) {
        this.pickuplat = pickuplat;
    }

    public String getPickuplon() {
        return pickuplon;
    }

    public void setPickuplon(String pickuplon) {
        this.pickuplon = pickuplon;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getExp() {
        return exp;
    }

    public void setExp(String exp) {
        this.exp = exp;
    }

    public String getExpdisplay() {
        return expdisplay;
    }

    public void setExpdisplay(String expdisplay) {
        this.expdisplay = expdisplay;
    }

    public String getOcity() {
        return ocity;
    }

    public void setOcity(String ocity) {
        this.ocity = ocity;
    }

    public String getOstate() {
        return ostate;
    }

    public void setOstate(String ostate) {
        this.ostate = ostate;
    }

    public String getPickupaddress() {
        return pickupaddress;
    }

    public void setPickupaddress(String pickupaddress) {
        this.pickupaddress = pickupaddress;
    }

    public String getPickupcitystate() {
        return pickupcitystate;
    }

    public void setPickupcitystate(String pickupcitystate) {
        this.pickupcitystate = pickupcitystate;
    }

    public String getRadius() {
        return radius;
    }

    public void setRadius(String radius) {
        this.radius = radius;
    }

    public String getIstoday() {
        return istoday;
    }

    public void setIstoday(String istoday) {
        this.istoday = istoday;
    }

    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }
}
