package com.dorterel.otto.models;

import com.google.gson.annotations.Expose;

/**
 * Facebook profile saved for a user: id and profile url, both empty when none is saved.
 */
public class FBProfileReadDatumModel {

    @Expose
    private String id;
    @Expose
    private String url;

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }
}
