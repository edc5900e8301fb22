package com.dorterel.otto.models;

import com.google.gson.annotations.Expose;

/**
 * Server message: text and image url, and clickthru ("1" keeps the main buttons enabled).
 */
public class ServerMessageDatumModel {

    @Expose
    private String text;
    @Expose
    private String image;
    @Expose
    private String clickthru;

    public String getText() {
        return text;
    }

    public String getImage() {
        return image;
    }

    public String getClickthru() {
        return clickthru;
    }
}
