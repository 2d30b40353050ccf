package com.pridevo.telekomwifi.wifimarshmallow;

import android.net.wifi.ScanResult;

import java.util.List;

/**
 * A listener interface to get the scan results that is available in a Wi-Fi AP.
 */
public interface ScanResultsListener {

    /**
     * Receives the whole result list in one call, not one result per call.
     */
    void onScanResultsAvailable(List<ScanResult> scanResults);
}
