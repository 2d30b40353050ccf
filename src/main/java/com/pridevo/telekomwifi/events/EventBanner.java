/*
 * Event carrying a single flag for whether a banner should reload.
 */
package com.pridevo.telekomwifi.events;

public class EventBanner {

    private boolean banerReload = true;

    public EventBanner(boolean reload){
        this.banerReload =reload;
    }
}
