package com.dorterel.otto.models;

import com.google.gson.annotations.Expose;

/**
 * Getters and setters are camelCase (getImageUrl, getLastLines, getLastContacted) while the fields
 * keep underscores. Gson matches on field names, so renaming a field changes which JSON key fills
 * it. unviewedcount is text and is null when absent.
 */
public class PartnerReadDatumModel {

    @Expose
    private String partnerserial;
    @Expose
    private String last_contacted;
    @Expose
    private String name;
    @Expose
    private String image_url;
    @Expose
    private String last_lines;
    @Expose
    private String unviewedcount;

    /**
     * @return The partnerserial
     */
    public String getPartnerserial() {
        return partnerserial;
    }

    /**
     * @param partnerserial The partnerserial
     */
    public void setPartnerserial(String partnerserial) {
        this.partnerserial = partnerserial;
    }

    /**
     * @return The unviewedcount
     */
    public String getUnviewedcount() {
        return unviewedcount;
    }

    /**
     * @param unviewedcount The unviewedcount
     */
    public void setUnviewedcount(String unviewedcount) {
        this.unviewedcount = unviewedcount;
    }

    /**
     * @return The name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name The name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return The image_url
     */
    public String getImageUrl() {
        return image_url;
    }

    /**
     * @param image_url The image_url
     */
    public void setImageUrl(String image_url) {
        this.image_url = image_url;
    }

    /**
     * @return The last_lines
     */
    public String getLastLines() {
        return last_lines;
    }

    /**
     * @param last_lines The last_lines
     */
    public void setLastLines(String last_lines) {
        this.last_lines = last_lines;
    }

    /**
     * @return The last_contacted
     */
    public String getLastContacted() {
        return last_contacted;
    }

    /**
     * @param last_contacted The last_contacted
     */
    public void setLastContacted(String last_contacted) {
        this.last_contacted = last_contacted;
    }
}
