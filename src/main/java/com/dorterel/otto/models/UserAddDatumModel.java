/*
 * Carries a sign-up reply as four strings: the session id, the user serial, a message and the
 * IDrequired flag. Any key the reply leaves out reads null.
 */
package com.dorterel.otto.models;

import com.google.gson.annotations.Expose;

/**
 * Sign-up reply. Copied with the Mapper. IDrequired is "1" when an ID photo is required.
 */
public class UserAddDatumModel {

    @Expose
    private String sessionid;
    @Expose
    private String userserial;
    @Expose
    private String msg;
    /**
     * Under Gson's default naming, the reply key must match this field name exactly, case
     * included.
     */
    @Expose
    private String IDrequired;

    public String getSessionid() {
        return sessionid;
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    public String getUserserial() {
        return userserial;
    }

    public void setUserserial(String userserial) {
        this.userserial = userserial;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getIDrequired() {
        return IDrequired;
    }

    public void setIDrequired(String IDrequired) {
        this.IDrequired = IDrequired;
    }
}
