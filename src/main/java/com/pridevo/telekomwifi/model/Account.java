/*
 * Gson model for an account reply, mapping the JSON keys result, hide_login and username onto
 * boxed fields that stay null when a key is absent; username is typed Object, so Gson fills it
 * with whatever JSON type arrives.
 */
package com.pridevo.telekomwifi.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Account {

    @Expose
    @SerializedName("result")
    private Boolean result;
    @Expose
    @SerializedName("hide_login")
    private Boolean hideLogin;
    @Expose
    @SerializedName("username")
    private Object username;

    public Boolean getResult() {
        return result;
    }

    public void setResult(Boolean result) {
        this.result = result;
    }

    public Boolean getHideLogin() {
        return hideLogin;
    }

    public void setHideLogin(Boolean hideLogin) {
        this.hideLogin = hideLogin;
    }

    public Object getUsername() {
        return username;
    }

    public void setUsername(Object username) {
        this.username = username;
    }

}
