/*
 * Event carrying a User; AccountFragment posts one after saving credentials to preferences.
 */
package com.pridevo.telekomwifi.events;

import com.pridevo.telekomwifi.model.User;

public class UserChange {


    public User mUser;

    public UserChange(User user) {
        this.mUser = user;
    }
}
