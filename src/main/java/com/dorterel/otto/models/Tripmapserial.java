/*
 * Wraps a single exposed trip map serial string, read and written through a plain getter and
 * setter.
 */
package com.dorterel.otto.models;

import com.google.gson.annotations.Expose;

public class Tripmapserial {

    @Expose
    String tripmapserial;

    public String getTripmapserial() {
        return tripmapserial;
    }

    public void setTripmapserial(String tripmapserial) {
        this.tripmapserial = tripmapserial;
    }
}
