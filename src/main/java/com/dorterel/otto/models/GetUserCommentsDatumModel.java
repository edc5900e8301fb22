package com.dorterel.otto.models;

import com.google.gson.annotations.Expose;

import java.util.HashMap;
import java.util.Map;

/**
 * Comment and trip history row. Amounts (fare1, fare2, driverprice, fee, markup, amountpaid) stay
 * strings and must be parsed before any arithmetic. datetimecreate and completedtime are text with
 * no format enforced here. A key absent from the reply leaves its field null.
 */
public class GetUserCommentsDatumModel {

    @Expose
    private String datetimecreate;
    @Expose
    private String triptype;
    @Expose
    private String name2;
    @Expose
    private String serial2;
    @Expose
    private String fare1;
    @Expose
    private String fare2;
    @Expose
    private String completedtime;
    @Expose
    private String driverprice;
    @Expose
    private String fee;
    @Expose
    private String markup;
    @Expose
    private String amountpaid;
    @Expose
    private String thumb;
    @Expose
    private String comment;
    private Map<String, Object> additionalProperties = new HashMap<>();

    /**
     * @return The datetimecreate
     */
    public String getDatetimecreate() {
        return datetimecreate;
    }

    /**
     * @param datetimecreate The datetimecreate
     */
    public void setDatetimecreate(String datetimecreate) {
        this.datetimecreate = datetimecreate;
    }

    /**
     * @return The triptype
     */
    public String getTriptype() {
        return triptype;
    }

    /**
     * @param triptype The triptype
     */
    public void setTriptype(String triptype) {
        this.triptype = triptype;
    }

    /**
     * @return The name2
     */
    public String getName2() {
        return name2;
    }

    /**
     * @param name2 The name2
     */
    public void setName2(String name2) {
        this.name2 = name2;
    }

    /**
     * @return The serial2
     */
    public String getSerial2() {
        return serial2;
    }

    /**
     * @param serial2 The serial2
     */
    public void setSerial2(String serial2) {
        this.serial2 = serial2;
    }

    /**
     * @return The fare1
     */
    public String getFare1() {
        return fare1;
    }

    /**
     * @param fare1 The fare1
     */
    public void setFare1(String fare1) {
        this.fare1 = fare1;
    }

    /**
     * @return The fare2
     */
    public String getFare2() {
        return fare2;
    }

    /**
     * @param fare2 The fare2
     */
    public void setFare2(String fare2) {
        this.fare2 = fare2;
    }

    /**
     * @return The completedtime
     */
    public String getCompletedtime() {
        return completedtime;
    }

    /**
     * @param completedtime The completedtime
     */
    public void setCompletedtime(String completedtime) {
        this.completedtime = completedtime;
    }

    /**
     * @return The driverprice
     */
    public String getDriverprice() {
        return driverprice;
    }

    /**
     * @param driverprice The driverprice
     */
    public void setDriverprice(String driverprice) {
        this.driverprice = driverprice;
    }

    /**
     * @return The fee
     */
    public String getFee() {
        return fee;
    }

    /**
     * @param fee The fee
     */
    public void setFee(String fee) {
        this.fee = fee;
    }

    /**
     * @return The markup
     */
    public String getMarkup() {
        return markup;
    }

    /**
     * @param markup The markup
     */
    public void setMarkup(String markup) {
        this.markup = markup;
    }

    /**
     * @return The amountpaid
     */
    public String getAmountpaid() {
        return amountpaid;
    }

    /**
     * @param amountpaid The amountpaid
     */
    public void setAmountpaid(String amountpaid) {
        this.amountpaid = amountpaid;
    }

    /**
     * @return The thumb
     */
    public String getThumb() {
        return thumb;
    }

    /**
     * @param thumb The thumb
     */
    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    /**
     * @return The comment
     */
    public String getComment() {
        return comment;
    }

    /**
     * @param comment The comment
     */
    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * @return The additionalProperties
     */
    public Map<String, Object> getAdditionalProperties() {
        // The live map is returned, not a copy, so edits through it change this object.
        return additionalProperties;
    }

    /**
     * A repeated name overwrites the earlier value.
     */
    public void setAdditionalProperty(String name, Object value) {
        additionalProperties.put(name, value);
    }
}
