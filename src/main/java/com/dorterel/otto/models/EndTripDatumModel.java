/*
 * Gson sets status from the reply's matching key; without that key it stays null.
 */
package com.dorterel.otto.models;

import com.google.gson.annotations.Expose;

/**
 * End-trip reply.
 */
public class EndTripDatumModel {

    @Expose
    private String status;

    public String getStatus() {
        return status;
    }
}
