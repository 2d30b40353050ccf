package com.pridevo.telekomwifi.wifimarshmallow;

/**
 * Enumeration of Status States during connection
 */
public enum AdvancedConnectionState {

    WIFI_ENABLED,
    WIFI_DISABLED,
    SCAN_RESULTS_AVAILABLE,
    NETWORK_CONNECTED,
    NETWORK_BOUND
}
