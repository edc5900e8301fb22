/*
 * Holds one image URL read from JSON.
 */
package com.dorterel.otto.models;

import com.google.gson.annotations.Expose;

public class PhotoURLReadDatumModel {
    @Expose
    String image_url;

    public String getImageURL() {
        return image_url;
    }

    public void setImageURL(String image_url) {
        // Gson fills the field directly and bypasses this setter; explicit calls replace URLs
        // containing images/members/- with an empty string.
        if (image_url.contains("images/members/-")) {
            this.image_url = "";
        } else {
            this.image_url = image_url;
        }
    }
}
