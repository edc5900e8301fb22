/*
 * Gson binds the JSON keys Code, DebugLogId and Message onto three String fields, which are
 * exposed by plain final getters and setters.
 */
package com.dorterel.otto;

import com.google.gson.annotations.SerializedName;

public class Result {
    @SerializedName("Code")
    private String          code;

    @SerializedName("DebugLogId")
    private String          debugLogId;

    /**
     * The Message value lands in messahe, so callers read and write it through getMessahe and
     * setMessahe.
     */
    @SerializedName("Message")
    private String          messahe;

    public final String getCode() {
        return code;
    }

    public final void setCode(String code) {
        this.code = code;
    }

    public final String getDebugLogId() {
        return debugLogId;
    }

    public final void setDebugLogId(String debugLogId) {
        this.debugLogId = debugLogId;
    }

    public final String getMessahe() {
        return messahe;
    }

    public final void setMessahe(String messahe) {
        this.messahe = messahe;
    }
}
