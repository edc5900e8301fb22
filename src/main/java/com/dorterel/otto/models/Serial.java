package com.dorterel.otto.models;

import com.google.gson.annotations.Expose;

public class Serial {

    /**
     * The JSON key is serial, so renaming the field changes it.
     */
    @Expose
    private String serial;

    /**
     * @return The serial
     */
    public String getSerial() {
        return serial;
    }

    /**
     * @param serial The serial
     */
    public void setSerial(String serial) {
        this.serial = serial;
    }
}
