/*
 * Pairs a session id with a user serial. Both fields carry @Expose, so a Gson instance limited to
 * exposed fields still reads and writes both.
 */
package com.dorterel.otto.models;

import com.google.gson.annotations.Expose;

public class SerialPOJO {

    @Expose
    private String sessionid;

    @Expose
    private String userserial;

    public String getSessionid() {
        return sessionid;
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    /**
     * @return The User Serial
     */
    public String getUserserial() {
        return userserial;
    }

    /**
     * @param userserial The User Serial
     */
    public void setUserserial(String userserial) {
        this.userserial = userserial;
    }
}
