/*
 * Describes one nearby entry from a vicinity reply: image URL, type, user serial, name,
 * coordinates, three distance forms, destination, licence plate, feedback and text. Fifteen fields
 * carry @Expose. reservserial, checkSum and newmessages do not, so Gson skips them when it honours
 * @Expose only. setLat and setLon differ from the other setters: they ignore null or empty input
 * and add each accepted value to checkSum.
 */
package com.dorterel.otto.models;

import com.google.gson.annotations.Expose;

public class StartVicinityDatumModel {
    @Expose
    private String image_url;

    @Expose
    private String type;

    @Expose
    private String userserial;

    @Expose
    private String name;

    @Expose
    private String lon;

    /**
     * Gson writes lat and lon straight into these fields by reflection, bypassing the setters.
     * checkSum therefore counts only values passed through setLat and setLon.
     */
    @Expose
    private String lat;

    @Expose
    private String rquery;

    @Expose
    private String validpic;

    @Expose
    private String text;

    @Expose
    private String distance;

    @Expose
    private String distancefeet;

    @Expose
    private String distancemeters;

    @Expose
    private String destination;

    @Expose
    private String licenseplate;

    @Expose
    private String feedback;

    private String reservserial;

    // Running sum of every lat and lon value set
    private Double checkSum = 0.0;

    private String newmessages;

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getDistancefeet() {
        return distancefeet;
    }

    public void setDistancefeet(String distancefeet) {
        this.distancefeet = distancefeet;
    }

    public String getDistancemeters() {
        return distancemeters;
    }

    public void setDistancemeters(String distancemeters) {
        this.distancemeters = distancemeters;
    }

    public String getFeedback() {
        return feedback;
    }

    public void setFeedback(String feedback) {
        this.feedback = feedback;
    }

    /**
     * @return The image_url
     */
    public String getImage_url() {
        return image_url;
    }

    /**
     * @param image_url The image_url
     */
    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getLat() {
        return lat;
    }

    /**
     * Null or empty input leaves both lat and checkSum unchanged. For a non-numeric string,
     * Double.valueOf throws NumberFormatException after lat has already been assigned, so the new
     * text stays while checkSum keeps its old value.
     */
    public void setLat(String lat) {
        if (lat != null && lat.length() > 0) {

            this.lat = lat;
            // Example: starting from 0.0, setLat("40.5") then setLon("-73.9") gives about -33.4.
            // Calling setLat("40.5") again adds it a second time, giving about 7.1.
            checkSum = checkSum + Double.valueOf(lat);
        }
    }

    public String getLicenseplate() {
        return licenseplate;
    }

    public void setLicenseplate(String licenseplate) {
        this.licenseplate = licenseplate;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        // Follows the same rule as setLat: null or empty input is ignored, and anything else is
        // stored and added to checkSum.
        if (lon != null && lon.length() > 0) {
            this.lon = lon;
            checkSum = checkSum + Double.valueOf(lon);
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getReservserial() {
        return reservserial;
    }

    public void setReservserial(String reservserial) {
        this.reservserial = reservserial;
    }

    public String getRquery() {
        return rquery;
    }

    public void setRquery(String rquery) {
        this.rquery = rquery;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUserserial() {
        return userserial;
    }

    public void setUserserial(String userserial) {
        this.userserial = userserial;
    }

    public String getValidpic() {
        return validpic;
    }

    public void setValidpic(String validpic) {
        this.validpic = validpic;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getNewmessages() {
        return newmessages;
    }

    public void setNewmessages(String newmessages) {
        this.newmessages = newmessages;
    }

    /**
     * The sum reflects every accepted lat and lon call since construction, not just the current
     * pair. Two objects holding equal coordinates can therefore report different sums.
     */
    public Double getCheckSum() {
        return checkSum;
    }

}
