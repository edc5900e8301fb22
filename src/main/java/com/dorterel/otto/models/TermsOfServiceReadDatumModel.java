package com.dorterel.otto.models;

import com.google.gson.annotations.Expose;

/**
 * Terms of service or privacy text.
 */
public class TermsOfServiceReadDatumModel {

    @Expose
    private String content;

    public String getContent() {
        return content;
    }
}
