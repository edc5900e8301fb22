package com.dorterel.otto.models;

import com.google.gson.annotations.Expose;

/**
 * One message of a conversation; from is "1" when the requesting user sent it.
 */
public class SMSReadDatumModel {

    @Expose
    private String content;
    @Expose
    private String datetime;
    @Expose
    private String from;

    public String getContent() {
        return content;
    }

    public String getDatetime() {
        return datetime;
    }

    public String getFrom() {
        return from;
    }
}
