/*
 * Holds one tripmap request as strings: position, trip type, destination, level, group name,
 * departure date and time with its GMT offset, pickup address, fee and comment. addTripmapPostData
 * writes all sixteen fields in one call. The fee is the only value with its own setter, so any
 * other value changes only by calling addTripmapPostData again. Unlike the other post-data
 * classes, the fields have no defaults and read null until addTripmapPostData has run.
 */
package com.dorterel.otto.models;

import com.google.gson.annotations.Expose;

/**
 * Tripmap request data, posted sticky for ApiTripmapQueryResponse and ApiTripmapWriteResponse, which
 * read each getter with toString(). All sixteen values are set at once by addTripmapPostData;
 * the fee screen then sets the fee.
 */
public class TripmapPostData {

    @Expose
    private String lat;
    @Expose
    private String lon;
    @Expose
    private String type;
    @Expose
    private String dest;
    @Expose
    private String level;
    @Expose
    private String groupname;
    @Expose
    private String departuredate;
    @Expose
    private String departurehour;
    @Expose
    private String departureminute;
    @Expose
    private String gmtoffset;
    @Expose
    private String pickupaddress1;
    @Expose
    private String pickupaddress2;
    @Expose
    private String pickupcity;
    @Expose
    private String pickupstate;
    @Expose
    private String fee;
    @Expose
    private String comment;

    /**
     * The parameter order follows the field order, and every argument is stored as given, nulls
     * included. Because all sixteen are String, swapping two neighbours such as departurehour and
     * departureminute raises no error.
     */
    public void addTripmapPostData(String lat, String lon, String type, String dest, String level,
                                   String groupname, String departuredate, String departurehour,
                                   String departureminute, String gmtoffset, String pickupaddress1,
                                   String pickupaddress2, String pickupcity, String pickupstate,
                                   String fee, String comment) {
        this.lat = lat;
        this.lon = lon;
        this.type = type;
        this.dest = dest;
        this.level = level;
        this.groupname = groupname;
        this.departuredate = departuredate;
        this.departurehour = departurehour;
        this.departureminute = departureminute;
        this.gmtoffset = gmtoffset;
        this.pickupaddress1 = pickupaddress1;
        this.pickupaddress2 = pickupaddress2;
        this.pickupcity = pickupcity;
        this.pickupstate = pickupstate;
        // The fee passed here stands until setFee overwrites it.
        this.fee = fee;
        this.comment = comment;
    }

    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }

    public String getType() {
        return type;
    }

    public String getDest() {
        return dest;
    }

    public String getLevel() {
        return level;
    }

    public String getGroupname() {
        return groupname;
    }

    public String getDeparturedate() {
        return departuredate;
    }

    public String getDeparturehour() {
        return departurehour;
    }

    public String getDepartureminute() {
        return departureminute;
    }

    /**
     * The offset is kept as the text passed in; nothing here parses it or checks its sign or
     * range.
     */
    public String getGmtoffset() {
        return gmtoffset;
    }

    public String getPickupaddress1() {
        return pickupaddress1;
    }

    public String getPickupaddress2() {
        return pickupaddress2;
    }

    public String getPickupcity() {
        return pickupcity;
    }

    public String getPickupstate() {
        return pickupstate;
    }

    public String getFee() {
        return fee;
    }

    /**
     * Replaces only the fee; the other fifteen values from addTripmapPostData stay as they were.
     */
    public void setFee(String fee) {
        this.fee = fee;
    }

    public String getComment() {
        return comment;
    }
}
