/*
 * Carries a session id, recipient serial, trip map serial and text content as plain strings, with
 * getters and setters and no validation.
 */
package com.dorterel.otto.models;

public class SMSsendPostData {

    /**
     * The fields have package-private access, so other classes in this package can read or write
     * them without the accessors.
     */
    String recipientserial;
    String sessionid;
    String content;
    String tripmapserial;

    public String getSessionid() {
        return sessionid;
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    public String getRecipientserial() {
        return recipientserial;
    }

    public void setRecipientserial(String recipientserial) {
        this.recipientserial = recipientserial;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTripmapserial() {
        return tripmapserial;
    }

    public void setTripmapserial(String tripmapserial) {
        this.tripmapserial = tripmapserial;
    }
}
