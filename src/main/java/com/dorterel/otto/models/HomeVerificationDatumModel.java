package com.dorterel.otto.models;

import com.google.gson.annotations.Expose;

/**
 * Home verification reply. The JSON key is session_valid; MainActivity overwrites it from the raw
 * text with setSessionValid.
 */
public class HomeVerificationDatumModel {

    @Expose
    private String session_valid;
    @Expose
    private String message;
    @Expose
    private String verification;

    public String getSessionValid() {
        return session_valid;
    }

    public void setSessionValid(String session_valid) {
        this.session_valid = session_valid;
    }

    public String getMessage() {
        return message;
    }

    public String getVerification() {
        return verification;
    }
}
