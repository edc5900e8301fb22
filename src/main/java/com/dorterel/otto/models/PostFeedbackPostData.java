package com.dorterel.otto.models;

import com.google.gson.annotations.Expose;

public class PostFeedbackPostData {
    @Expose
    private String comment;
    @Expose
    private String sessionid;
    @Expose
    private String thumb;
    @Expose
    private String tripserial;

    /**
     * @return The comment
     */
    public String getComment() {
        return comment;
    }

    /**
     * @param comment The comment
     */
    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * @return The sessionid
     */
    public String getSessionid() {
        return sessionid;
    }

    /**
     * @param sessionid The sessionid
     */
    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    /**
     * @return The thumb
     */
    public String getThumb() {
        return thumb;
    }

    /**
     * @param thumb The thumb
     */
    public void setThumb(String thumb) {
        this.thumb = thumb;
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
