/*
 * Event carrying one boolean reload flag that is set at construction.
 */
package com.pridevo.telekomwifi.events;

public class EventMapsData {

    private boolean reload = false;

    public EventMapsData(boolean isReload){
        this.reload = isReload;
    }
}
