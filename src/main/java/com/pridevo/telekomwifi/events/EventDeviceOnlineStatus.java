/*
 * Event carrying an integer device status code and an optional Session. The one-argument
 * constructor leaves the session null. AccountFragment treats 4 as online, 3 and 5 as needing
 * login, and any other code as offline.
 */
package com.pridevo.telekomwifi.events;

import com.pridevo.telekomwifi.model.Session;

public class EventDeviceOnlineStatus {

    private int status =0;
    private Session session = null;

    public EventDeviceOnlineStatus( int code){
        this.status = code;
    }
    public EventDeviceOnlineStatus( int code,Session mSession){
        this.status = code;
        this.session = mSession;
    }

    public int getStatus(){
        return status;
    }
    public Session getSession(){
        return session;
    }
}
