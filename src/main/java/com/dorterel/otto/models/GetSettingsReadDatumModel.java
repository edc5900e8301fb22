package com.dorterel.otto.models;

import com.google.gson.annotations.Expose;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings reply holder. Money and rate values such as mincharge, markup, minmarkup, minwithdrawal
 * and ccverAmount stay strings. Arithmetic must parse them first, and a missing key leaves null.
 */
public class GetSettingsReadDatumModel {

    @Expose
    private String irsmileage;
    @Expose
    private String ersphone;
    @Expose
    private String mincharge;
    @Expose
    private String message;
    @Expose
    private String minwithdrawal;
    @Expose
    private String markup;
    @Expose
    private String cancellation;
    /**
     * Unlike the other fields, this name is camelCase. The JSON key must be spelled the same way
     * for Gson's default naming to fill it.
     */
    @Expose
    private String ccverAmount;
    @Expose
    private String ccverMessage;
    @Expose
    private String ccverCreditMessage;
    @Expose
    private String minmarkup;
    private Map<String, Object> additionalProperties = new HashMap<>();

    /**
     * @return The irsmileage
     */
    public String getIrsmileage() {
        return irsmileage;
    }

    /**
     * @param irsmileage The irsmileage
     */
    public void setIrsmileage(String irsmileage) {
        this.irsmileage = irsmileage;
    }

    /**
     * @return The ersphone
     */
    public String getErsphone() {
        return ersphone;
    }

    /**
     * @param ersphone The ersphone
     */
    public void setErsphone(String ersphone) {
        this.ersphone = ersphone;
    }

    /**
     * @return The mincharge
     */
    public String getMincharge() {
        return mincharge;
    }

    /**
     * @param mincharge The mincharge
     */
    public void setMincharge(String mincharge) {
        this.mincharge = mincharge;
    }

    /**
     * @return The message
     */
    public String getMessage() {
        return message;
    }

    /**
     * @param message The message
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * @return The minwithdrawal
     */
    public String getMinwithdrawal() {
        return minwithdrawal;
    }

    /**
     * @param minwithdrawal The minwithdrawal
     */
    public void setMinwithdrawal(String minwithdrawal) {
        this.minwithdrawal = minwithdrawal;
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
     * @return The cancellation
     */
    public String getCancellation() {
        return cancellation;
    }

    /**
     * @param cancellation The cancellation
     */
    public void setCancellation(String cancellation) {
        this.cancellation = cancellation;
    }

    /**
     * @return The ccverAmount
     */
    public String getCcverAmount() {
        return ccverAmount;
    }

    /**
     * @param ccverAmount The ccverAmount
     */
    public void setCcverAmount(String ccverAmount) {
        this.ccverAmount = ccverAmount;
    }

    /**
     * @return The ccverMessage
     */
    public String getCcverMessage() {
        return ccverMessage;
    }

    /**
     * @param ccverMessage The ccverMessage
     */
    public void setCcverMessage(String ccverMessage) {
        this.ccverMessage = ccverMessage;
    }

    /**
     * @return The ccverCreditMessage
     */
    public String getCcverCreditMessage() {
        return ccverCreditMessage;
    }

    /**
     * @param ccverCreditMessage The ccverCreditMessage
     */
    public void setCcverCreditMessage(String ccverCreditMessage) {
        this.ccverCreditMessage = ccverCreditMessage;
    }

    /**
     * @return The minmarkup
     */
    public String getMinmarkup() {
        return minmarkup;
    }

    /**
     * @param minmarkup The minmarkup
     */
    public void setMinmarkup(String minmarkup) {
        this.minmarkup = minmarkup;
    }

    /**
     * Returns the live map, so a caller's changes show up in this object.
     */
    public Map<String, Object> getAdditionalProperties() {
        return additionalProperties;
    }

    /**
     * A repeated name replaces the earlier value. HashMap also accepts a null name or value.
     */
    public void setAdditionalProperty(String name, Object value) {
        additionalProperties.put(name, value);
    }
}
