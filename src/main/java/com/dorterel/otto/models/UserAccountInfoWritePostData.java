/*
 * Holds the seven profile values of one account-info request, each a string that starts as "".
 * AccountInfoActivity fills every field from its form through the setters. It then posts the
 * object sticky before starting the request, whose code reads the values back through the getters.
 */
package com.dorterel.otto.models;

import com.google.gson.annotations.Expose;

/**
 * Account-info request data, posted sticky for ApiUserAccountInfoWriteResp_AddUserInfo (comment is
 * sent as comments). The getters are read with toString(), so the fields start empty.
 */
public class UserAccountInfoWritePostData {

    @Expose
    private String firstname = "";
    @Expose
    private String lastname = "";
    @Expose
    private String phone = "";
    @Expose
    private String email = "";
    /**
     * AccountInfoActivity passes "M", "F", or " " when neither gender button is checked.
     */
    @Expose
    private String gender = "";
    /**
     * AccountInfoActivity passes "Y" when its smoker box is checked and "N" otherwise.
     */
    @Expose
    private String smokes = "";
    @Expose
    private String comment = "";

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getSmokes() {
        return smokes;
    }

    public void setSmokes(String smokes) {
        this.smokes = smokes;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
