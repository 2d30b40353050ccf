/*
 * Holds a username and password pair; the fields are public, so the getters and setters are only
 * one way to reach them, and nothing checks the values.
 */
package com.pridevo.telekomwifi.model;

public class User {


    public String _username;
    public String _password;

    public User() {
    }

    public User(String Username, String Password) {
        _username = Username;
        _password = Password;
    }
    public void setUsername(String Username) {
        _username = Username;
    }
    public void setPassword(String Password) {
        _password = Password;
    }

    public String getUsername() {
        return _username;
    }
    public String getPassword() {
        return _password;
    }
}
