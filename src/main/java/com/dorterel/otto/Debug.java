/*
 * Gson binds the JSON keys DebugLogId, RequestId, Result and Suggestions onto these fields, with
 * Result and each Suggestion filled through their own annotated classes. The final getters and
 * setters only read and write the fields.
 */
package com.dorterel.otto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Debug {
    @SerializedName("DebugLogId")
    private String  debugLogId;

    @SerializedName("RequestId")
    private String  requestId;

    @SerializedName("Result")
    private Result  result;

    /**
     * Null when the JSON has no Suggestions key, and the getter hands back this same list
     * reference.
     */
    @SerializedName("Suggestions")
    private List<Suggestion>   suggestionList;

    public final String getDebugLogId() {
        return debugLogId;
    }

    public final void setDebugLogId(String debugLogId) {
        this.debugLogId = debugLogId;
    }

    public final String getRequestId() {
        return requestId;
    }

    public final void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public final Result getResult() {
        return result;
    }

    public final void setResult(Result result) {
        this.result = result;
    }

    public final List<Suggestion> getSuggestionList() {
        return suggestionList;
    }

    public final void setSuggestionList(List<Suggestion> suggestionList) {
        this.suggestionList = suggestionList;
    }
}
