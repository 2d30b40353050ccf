/*
 * Gson model of a session answer: each field is filled from the JSON key in its @SerializedName,
 * and @Expose keeps it readable by a Gson set to skip unannotated fields.
 */
package com.pridevo.telekomwifi.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Session {

    @Expose
    @SerializedName("result")
    private Boolean result;
    /**
     * Seconds left in the session.
     */
    @Expose
    @SerializedName("time_left")
    private Integer timeLeft;
    @Expose
    @SerializedName("expiration")
    private String expiration;
    @Expose
    @SerializedName("bytes_out")
    private Long bytesOut;
    /**
     * Charged seconds, sent as a string.
     */
    @Expose
    @SerializedName("time_charge")
    private String timeCharge;
    @Expose
    @SerializedName("username")
    private String username;

    /**
     * Every field is a wrapper type, so a key missing from the JSON leaves its getter returning
     * null, and unboxing that value throws.
     */
    public Boolean getResult() {
        return result;
    }

    public Integer getTimeLeft() {
        return timeLeft;
    }

    public String getExpiration() {
        return expiration;
    }

    public Long getBytesOut() {
        return bytesOut;
    }

    public String getTimeCharge() {
        return timeCharge;
    }

    public String getUsername() {
        return username;
    }

}
