package com.pridevo.telekomwifi.model;

/**
 * Simple event for passing the device's online state.
 */
public class DeviceOnline {

    /**
     * Fixed at construction, because there is no setter.
     */
    private boolean isOnline = false;

    public DeviceOnline(boolean online) {
        isOnline = online;
    }

    public boolean isDeviceOnline() {
        return isOnline;
    }
}
