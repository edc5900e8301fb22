package com.dorterel.otto.models;

import com.google.gson.annotations.Expose;

/**
 * check-for-driver reply: the rider's counterpart of CheckForRiderDatumModel, holding the driver's
 * serial and the trip serial once the driver has confirmed.
 */
public class CheckForDriverDatumModel {

    @Expose
    private String driverserial;
    @Expose
    private String tripserial;
    @Expose
    private String message;

    public String getDriverserial() {
        return driverserial;
    }

    public String getTripserial() {
        return tripserial;
    }

    public String getMessage() {
        return message;
    }
}
