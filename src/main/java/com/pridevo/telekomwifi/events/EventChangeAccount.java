/*
 * Event carrying one boolean about an account change, read through getStatus.
 */
package com.pridevo.telekomwifi.events;

public class EventChangeAccount {

    private boolean change = false;

    public EventChangeAccount(boolean v){
        change = v;
    }

    public boolean getStatus(){
        return change;
    }


}
