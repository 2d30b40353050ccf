package com.pridevo.telekomwifi.events;

/**
 * Carries whether a popup was closed, which defaults to true.
 */
public class EventPopup {

    private boolean popupclose = true;

    public EventPopup(boolean reload){
        this.popupclose = reload;
    }
    public boolean getPopupClose(){
        return popupclose;
    }
}
