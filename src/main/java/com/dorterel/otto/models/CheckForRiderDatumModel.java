package com.dorterel.otto.models;

import com.google.gson.annotations.Expose;

public class CheckForRiderDatumModel {

    @Expose
    private String active;
    /**
     * Gson matches on field names by default, so the underscore here must match the JSON key.
     */
    @Expose
    private String contacted_recently;
    @Expose
    private String message;
    @Expose
    private String riderserial;
    @Expose
    private String tripserial;

    /**
     * @return The active
     */
    public String getActive() {
        return active;
    }

    /**
     * @param active The active
     */
    public void setActive(String active) {
        this.active = active;
    }

    /**
     * @return The contacted_recently
     */
    public String getContacted_recently() {
        return contacted_recently;
    }

    /**
     * @param contacted_recently The contacted_recently
     */
    public void setContacted_recently(String contacted_recently) {
        this.contacted_recently = contacted_recently;
    }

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
     * @return The riderserial
     */
    public String getRiderserial() {
        return riderserial;
    }

    /**
     * @param riderserial The riderserial
     */
    public void setRiderserial(String riderserial) {
        this.riderserial = riderserial;
    }

    /**
     * @return The tripserial
     */
    public String getTripserial() {
        return tripserial;
    }

    /**
     * @param tripserial The tripserial
     */
    public void setTripserial(String tripserial) {
        this.tripserial = tripserial;
    }


}
