package com.dorterel.otto.models;

import com.google.gson.annotations.Expose;

/**
 * Map size reply; mapsize is an integer in text, turned into a map zoom by the caller.
 */
public class GetMapsizeDatumModel {

    @Expose
    private String mapsize;

    public String getMapsize() {
        return mapsize;
    }
}
