/*
 * Holds the session id, recipient serial and trip map serial that are sent together as one request
 * body. They can be set one at a time through the setters, or all three at once through
 * addRecipientPostData.
 */
package com.dorterel.otto.models;

public class RecipientPostData {

    private String recipientserial;

    private String tripmapserial;

    private String sessionid;

    public String getSessionid() {
        return sessionid;
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    /**
     * @return The recipientserial
     */
    public String getRecipientserial() {
        return recipientserial;
    }

    /**
     * @param recipientserial The recipientserial
     */
    public void setRecipientserial(String recipientserial) {
        this.recipientserial = recipientserial;
    }

    /**
     * @return The tripmapserial
     */
    public String getTripmapserial() {
        return tripmapserial;
    }

    /**
     * @param tripmapserial The tripmapserial
     */
    public void setTripmapserial(String tripmapserial) {
        this.tripmapserial = tripmapserial;
    }

    /**
     * Overwrites all three fields in one call, nulls included. Arguments are matched by position
     * only, so passing the two serials in swapped order still compiles and runs.
     */
    public void addRecipientPostData(String _sessionid, String _recipientserial, String _tripmapserial) {

        this.sessionid = _sessionid;
        this.recipientserial = _recipientserial;

        this.tripmapserial = _tripmapserial;
    }
}
