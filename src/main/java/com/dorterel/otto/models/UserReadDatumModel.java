/*
 * Holds the profile the server returns for the signed-in user as sixteen strings: serial, names,
 * phone and email, gender, smoking, comments, three ratings, the ccconf, emailconf, phoneconf and
 * photoconf values, and userstatus. Every field has a getter and a setter, so a mapper can copy
 * the object field by field. Any key the reply leaves out reads null. Numeric-looking values such
 * as the ratings stay text, so nothing here parses them or checks their range.
 */
package com.dorterel.otto.models;

import com.google.gson.annotations.Expose;

/**
 * The signed-in user's profile. Copied with the Mapper.
 */
public class UserReadDatumModel {

    @Expose
    private String userserial;
    /**
     * ccconf, emailconf, phoneconf and photoconf are passed through as text; this class gives them
     * no meaning and checks no value.
     */
    @Expose
    private String ccconf;
    @Expose
    private String cleanrating;
    /**
     * This key is comments, plural, while UserAccountInfoWritePostData holds the same text in its
     * comment field. AccountInfoActivity reads and writes the local row's comments column.
     */
    @Expose
    private String comments;
    @Expose
    private String courtesyrating;
    @Expose
    private String email;
    @Expose
    private String emailconf;
    @Expose
    private String firstname;
    /**
     * Holds the code as received. AccountInfoActivity uses "M" and "F" in the local account row
     * and shows any other value with neither button checked.
     */
    @Expose
    private String gender;
    @Expose
    private String lastname;
    @Expose
    private String paidrating;
    @Expose
    private String phone;
    @Expose
    private String phoneconf;
    @Expose
    private String photoconf;
    @Expose
    private String smokes;
    /**
     * Kept as the server sends it; nothing in this class interprets the status.
     */
    @Expose
    private String userstatus;

    public String getUserserial() {
        return userserial;
    }

    public void setUserserial(String userserial) {
        this.userserial = userserial;
    }

    public String getCcconf() {
        return ccconf;
    }

    public void setCcconf(String ccconf) {
        this.ccconf = ccconf;
    }

    public String getCleanrating() {
        return cleanrating;
    }

    public void setCleanrating(String cleanrating) {
        this.cleanrating = cleanrating;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getCourtesyrating() {
        return courtesyrating;
    }

    public void setCourtesyrating(String courtesyrating) {
        this.courtesyrating = courtesyrating;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmailconf() {
        return emailconf;
    }

    public void setEmailconf(String emailconf) {
        this.emailconf = emailconf;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getPaidrating() {
        return paidrating;
    }

    public void setPaidrating(String paidrating) {
        this.paidrating = paidrating;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhoneconf() {
        return phoneconf;
    }

    public void setPhoneconf(String phoneconf) {
        this.phoneconf = phoneconf;
    }

    public String getPhotoconf() {
        return photoconf;
    }

    public void setPhotoconf(String photoconf) {
        this.photoconf = photoconf;
    }

    public String getSmokes() {
        return smokes;
    }

    public void setSmokes(String smokes) {
        this.smokes = smokes;
    }

    public String getUserstatus() {
        return userstatus;
    }

    public void setUserstatus(String userstatus) {
        this.userstatus = userstatus;
    }
}
