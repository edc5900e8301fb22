package com.dorterel.otto.models;

import com.google.gson.annotations.Expose;

/**
 * Reply that carries a message text.
 */
public class MessageDatumModel {

    @Expose
    private String message;

    public String getMessage() {
        return message;
    }
}
