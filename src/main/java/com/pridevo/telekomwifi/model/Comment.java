/*
 * Gson model mapping the JSON keys comment, findOut and rating; the Object-typed fields take
 * whatever JSON value arrives, and the boxed rating stays null when its key is missing.
 */
package com.pridevo.telekomwifi.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Comment {

    @Expose
    @SerializedName("comment")
    private Object comment;
    @Expose
    @SerializedName("findOut")
    private Object findOut;
    @Expose
    @SerializedName("rating")
    private Integer rating;

    public Object getComment() {
        return comment;
    }

    public void setComment(Object comment) {
        this.comment = comment;
    }

    public Object getFindOut() {
        return findOut;
    }

    public void setFindOut(Object findOut) {
        this.findOut = findOut;
    }

    public Integer getRating() {
        return rating;
    }

    public void setRating(Integer rating) {
        this.rating = rating;
    }

}
