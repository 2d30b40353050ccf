/*
 * Event carrying one boolean, read through getPopupClose, that tells whether a popup should close.
 */
package com.pridevo.telekomwifi.events;

public class EventPopup {

    private boolean popupclose = true;

    public EventPopup(boolean close){
        this.popupclose = close;
    }
    public boolean getPopupClose(){
        return popupclose;
    }
}
