/*
 * Event carrying one boolean about a language change, read through getLang.
 */
package com.pridevo.telekomwifi.events;

public class EventChangeLang {

    private boolean changeLang = true;

    public EventChangeLang(boolean is){
        changeLang = is;
    }

    public boolean getLang(){
        return changeLang;
    }
}
