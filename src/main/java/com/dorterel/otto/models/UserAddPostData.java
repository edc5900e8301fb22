/*
 * Holds the email and password of one sign-up request. Both start as "", so a field that was never
 * set reads as an empty string rather than null.
 */
package com.dorterel.otto.models;

import com.google.gson.annotations.Expose;

/**
 * Sign-up request data, posted sticky for ApiUserWriteResponse_AddUser.
 */
public class UserAddPostData {

    @Expose
    private String email = "";
    @Expose
    private String password = "";

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
