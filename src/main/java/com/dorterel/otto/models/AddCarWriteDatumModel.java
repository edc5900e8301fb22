package com.dorterel.otto.models;

import com.google.gson.annotations.Expose;

/**
 * Add-car request data, posted sticky for ApiAddCarWriteResponse. The getters are read with
 * toString(), so the fields start empty rather than null. pic (the local photo path) is not sent.
 */
public class AddCarWriteDatumModel {

    @Expose
    private String sessionid = "";
    @Expose
    private String password = "";
    @Expose
    private String plate = "";
    @Expose
    private String state = "";
    @Expose
    private String descr = "";
    @Expose
    private String pic = "";

    public String getSessionid() {
        return sessionid;
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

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

    public void setPic(String pic) {
        this.pic = pic;
    }
}
