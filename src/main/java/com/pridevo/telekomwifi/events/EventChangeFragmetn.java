/*
 * Event naming, as a string, the fragment that should be shown.
 */
package com.pridevo.telekomwifi.events;

public class EventChangeFragmetn {

    private String frag;

    public EventChangeFragmetn(String FragVal){
        frag = FragVal;
    }

    public String getFragmentName(){
        return frag;
    }
}
