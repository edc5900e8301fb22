/*
 * Gson binds the JSON keys Ranking, Score and Title onto three String fields with plain final
 * accessors, and Debug holds a list of these.
 */
package com.dorterel.otto;

import com.google.gson.annotations.SerializedName;

public class Suggestion {
    @SerializedName("Ranking")
    private String  ranking;

    /**
     * Score is kept as text, so it must be parsed before any numeric comparison.
     */
    @SerializedName("Score")
    private String  score;

    @SerializedName("Title")
    private String  title;

    public final String getRanking() {
        return ranking;
    }

    public final void setRanking(String ranking) {
        this.ranking = ranking;
    }

    public final String getScore() {
        return score;
    }

    public final void setScore(String score) {
        this.score = score;
    }

    public final String getTitle() {
        return title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }
}
