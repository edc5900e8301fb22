/*
 * Holds a match reply as six exposed strings: a message, a trip serial, the driver's name, photo
 * and serial, and a contacted_recently value. Each getter returns the stored value and each setter
 * stores its argument as given, with no parsing or checks, so keys absent from the JSON leave the
 * fields null.
 */
package com.dorterel.otto.models;

import com.google.gson.annotations.Expose;

public class StartMatchDatumModel {

    @Expose
    private String message;

    @Expose
    private String tripserial;

    @Expose
    private String drivername;

    @Expose
    private String driverphoto;

    @Expose
    private String driverserial;

    /**
     * Gson reads the key contacted_recently, underscore included, straight from this field name.
     * Renaming the field changes the expected JSON.
     */
    @Expose
    private String contacted_recently;

    public String getContacted_recently() {
        return contacted_recently;
    }

    public void setContacted_recently(String contacted_recently) {
        this.contacted_recently = contacted_recently;
    }

    public String getDrivername() {
        return drivername;
    }

    public void setDrivername(String drivername) {
        this.drivername = drivername;
    }

    public String getDriverphoto() {
        return driverphoto;
    }

    public void setDriverphoto(String driverphoto) {
        this.driverphoto = driverphoto;
    }

    public String getDriverserial() {
        return driverserial;
    }

    public void setDriverserial(String driverserial) {
        this.driverserial = driverserial;
    }


    /**
     * @return The message
     */
    public String getMessage() {
        return message;
    }

    /**
     * @param message The message
     */
    public void setMessage(String message) {
        this.message = message;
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
