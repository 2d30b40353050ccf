/*
 * Event carrying a single message string that is final and set at construction.
 */
package com.pridevo.telekomwifi.events;

public class MessageEvent {
    public final String message;

    public MessageEvent(String message) {
        this.message = message;
    }
}
