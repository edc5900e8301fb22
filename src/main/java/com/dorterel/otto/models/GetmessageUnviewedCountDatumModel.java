/*
 * Holds the unviewed-message total exactly as the JSON string gives it; callers must convert it to
 * a number.
 */
package com.dorterel.otto.models;

import com.google.gson.annotations.Expose;

public class GetmessageUnviewedCountDatumModel {

    @Expose
    private String unviewedtotal;


    public String getUnviewedtotal() {
        return unviewedtotal;
    }

    public void setUnviewedtotal(String unviewedtotal) {
        this.unviewedtotal = unviewedtotal;
    }
}
