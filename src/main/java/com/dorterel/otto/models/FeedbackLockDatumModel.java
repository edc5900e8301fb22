/*
 * Holds a feedback-lock reply as six plain strings with getters and setters; values are stored
 * unchanged, with no parsing or checks.
 */
package com.dorterel.otto.models;

import com.google.gson.annotations.Expose;

public class FeedbackLockDatumModel {


    @Expose
    private String message;
    @Expose
    private String feedbacklock;
    @Expose
    private String partnerserial;
    @Expose
    private String evaluee;
    @Expose
    private String tripserial;
    @Expose
    private String sessionid;


    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getFeedbacklock() {
        return feedbacklock;
    }

    public void setFeedbacklock(String feedbacklock) {
        this.feedbacklock = feedbacklock;
    }

    public String getPartnerserial() {
        return partnerserial;
    }

    public void setPartnerserial(String partnerserial) {
        this.partnerserial = partnerserial;
    }

    public String getEvaluee() {
        return evaluee;
    }

    public void setEvaluee(String evaluee) {
        this.evaluee = evaluee;
    }

    public String getTripserial() {
        return tripserial;
    }

    public void setTripserial(String tripserial) {
        this.tripserial = tripserial;
    }

    public String getSessionid() {
        return sessionid;
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

}
