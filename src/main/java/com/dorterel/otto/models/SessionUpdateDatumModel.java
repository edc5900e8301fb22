/*
 * Holds a session-status reply as six exposed strings: sessionidValid, activeres,
 * unviewedconfirmed, unviewedpending, serverMessage and gonow_block. Gson fills these fields by
 * name. Any extra values are kept by callers in additionalProperties, which only changes through
 * setAdditionalProperty or the map returned by getAdditionalProperties.
 */
package com.dorterel.otto.models;

import com.google.gson.annotations.Expose;

import java.util.HashMap;
import java.util.Map;

public class SessionUpdateDatumModel {

    @Expose
    private String sessionidValid;

    @Expose
    private String activeres;

    @Expose
    private String unviewedconfirmed;

    @Expose
    private String unviewedpending;

    @Expose
    private String serverMessage;

    /**
     * The JSON key Gson uses is the field name gonow_block, while the accessors are named
     * getGo_now_block and setGo_now_block. Renaming the field changes the key, but renaming the
     * accessors does not.
     */
    @Expose
    private String gonow_block;

    private Map<String, Object> additionalProperties = new HashMap<>();

    /**
     * @return The sessionidValid
     */
    public String getSessionidValid() {
        return sessionidValid;
    }

    /**
     * @param sessionidValid The sessionidValid
     */
    public void setSessionidValid(String sessionidValid) {
        this.sessionidValid = sessionidValid;
    }

    /**
     * @return The activeres
     */
    public String getActiveres() {
        return activeres;
    }

    /**
     * @param activeres The activeres
     */
    public void setActiveres(String activeres) {
        this.activeres = activeres;
    }

    /**
     * @return The unviewedconfirmed
     */
    public String getUnviewedconfirmed() {
        return unviewedconfirmed;
    }

    /**
     * @param unviewedconfirmed The unviewedconfirmed
     */
    public void setUnviewedconfirmed(String unviewedconfirmed) {
        this.unviewedconfirmed = unviewedconfirmed;
    }

    /**
     * @return The unviewedpending
     */
    public String getUnviewedpending() {
        return unviewedpending;
    }

    /**
     * @param unviewedpending The unviewedpending
     */
    public void setUnviewedpending(String unviewedpending) {
        this.unviewedpending = unviewedpending;
    }

    /**
     * @return The serverMessage
     */
    public String getServerMessage() {
        return serverMessage;
    }

    /**
     * @param serverMessage The serverMessage
     */
    public void setServerMessage(String serverMessage) {
        this.serverMessage = serverMessage;
    }


    /**
     * @return The gonow_block
     */
    public String getGo_now_block() {
        return gonow_block;
    }

    /**
     * @param gonow_block The gonow_block
     */
    public void setGo_now_block(String gonow_block) {
        this.gonow_block = gonow_block;
    }



    /**
     * Returns the live map, not a copy, so a caller's puts and removes change this object
     * directly.
     */
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    /**
     * A repeated name replaces the earlier value, following HashMap.put. Null names and null
     * values are both accepted.
     */
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }
}
