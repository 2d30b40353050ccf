/*
 * Event with one boolean flag; AccountFragment posts it as true from its disconnect button.
 */
package com.pridevo.telekomwifi.events;

public class EventDisconnect {

    private boolean disconnect = false;

    public EventDisconnect(boolean v){
        disconnect = v;
    }

    public boolean getDisconnect(){return disconnect;}
}
