/*
 * Holds four text fields, each marked @Expose, so a Gson built with
 * excludeFieldsWithoutExposeAnnotation fills each one from its matching key.
 */
package com.dorterel.otto.models;

import com.google.gson.annotations.Expose;

/**
 * The user's car. Copied with the Mapper, so each field has a getter and a setter.
 */
public class CarReadDatumModel {

    /**
     * Unlike AddCarWriteDatumModel, which starts each field as an empty string, these start null
     * until set.
     */
    @Expose
    private String plate;
    @Expose
    private String state;
    @Expose
    private String descr;
    @Expose
    private String pic;

    public String getPlate() {
        return plate;
    }

    public void setPlate(String plate) {
        this.plate = plate;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getDescr() {
        return descr;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }
}
