package com.dorterel.otto.models;

import com.google.gson.annotations.Expose;

/**
 * Owner of a tripmap post. Copied with the Mapper.
 */
public class TripOwnerReadDatumModel {

    @Expose
    private String userserial;

    public String getUserserial() {
        return userserial;
    }

    public void setUserserial(String userserial) {
        this.userserial = userserial;
    }
}
