/*
 * Holds a taxi match reply as six exposed strings: contacted_recently, query, recipientserial,
 * tripserial, message and active. Nothing is parsed or checked, so any key missing from the JSON
 * leaves its field null.
 */
package com.dorterel.otto.models;

import com.google.gson.annotations.Expose;

public class StartMatchTaxiDatumModel {

    @Expose
    private String contacted_recently;

    @Expose
    private String query;

    @Expose
    private String recipientserial;

    @Expose
    private String tripserial;

    @Expose
    private String message;

    /**
     * active is a String, not a boolean. Callers must compare it as text and allow for null when
     * the key is absent.
     */
    @Expose
    private String active;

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

    public String getActive() {
        return active;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public String getContacted_recently() {
        return contacted_recently;
    }

    public void setContacted_recently(String contacted_recently) {
        this.contacted_recently = contacted_recently;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public String getRecipientserial() {
        return recipientserial;
    }

    public void setRecipientserial(String recipientserial) {
        this.recipientserial = recipientserial;
    }

    public String getTripserial() {
        return tripserial;
    }

    public void setTripserial(String tripserial) {
        this.tripserial = tripserial;
    }
}
