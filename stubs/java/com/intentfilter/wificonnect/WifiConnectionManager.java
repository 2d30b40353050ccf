/*
 * Stand-in for com.intentfilter:android-wificonnect's WifiConnectionManager, which no registry
 * here serves. It holds only the members the app calls and does the work through WifiManager and
 * ConnectivityManager: find the SSID in the scan results, add and enable its open network, wait
 * for the device to join it, bind the process to that network and report to the listener.
 */
package com.intentfilter.wificonnect;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.pridevo.telekomwifi.wifimarshmallow.helpers.StringUtil;

import java.util.List;

@TargetApi(23)
public class WifiConnectionManager {

    /** How long to wait for the joined network before reporting an error. */
    static final long CONNECT_TIMEOUT_MS = 10000;

    public interface ConnectionStateChangedListener {
        void onConnectionEstablished();

        void onConnectionError(String reason);
    }

    private static boolean bindingEnabled = false;

    private final WifiManager wifiManager;
    private final ConnectivityManager connectivityManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ConnectivityManager.NetworkCallback networkCallback;
    private Runnable timeout;
    private Network boundNetwork;

    public WifiConnectionManager(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        connectivityManager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static void setBindingEnabled(boolean enabled) {
        bindingEnabled = enabled;
    }

    public void connectToAvailableSSID(final String ssid, final ConnectionStateChangedListener listener) {
        if (!isInRange(ssid)) {
            listener.onConnectionError(ssid + " is not in range");
            return;
        }
        int networkId = findOrAddOpenNetwork(ssid);
        if (networkId < 0 || !wifiManager.enableNetwork(networkId, true)) {
            listener.onConnectionError("could not enable " + ssid);
            return;
        }
        wifiManager.reconnect();

        Network active = connectivityManager.getActiveNetwork();
        if (isWifiOn(active, ssid)) {
            established(active, listener);
            return;
        }
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(final Network network) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (networkCallback != null && isWifiOn(network, ssid)) {
                            stopWaiting();
                            established(network, listener);
                        }
                    }
                });
            }
        };
        connectivityManager.requestNetwork(new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build(), networkCallback);
        timeout = new Runnable() {
            @Override
            public void run() {
                stopWaiting();
                listener.onConnectionError("no Wi-Fi network came up for " + ssid);
            }
        };
        handler.postDelayed(timeout, CONNECT_TIMEOUT_MS);
    }

    /** Unbinds when the network the process is bound to is gone. */
    public void checkBoundNetworkConnectivity() {
        if (boundNetwork != null && connectivityManager.getNetworkCapabilities(boundNetwork) == null) {
            unbind();
        }
    }

    public void abort() {
        stopWaiting();
        unbind();
    }

    private boolean isInRange(String ssid) {
        List<ScanResult> results = wifiManager.getScanResults();
        if (results != null) {
            for (ScanResult result : results) {
                if (ssid.equals(StringUtil.trimQuotes(result.SSID))) {
                    return true;
                }
            }
        }
        return false;
    }

    private int findOrAddOpenNetwork(String ssid) {
        String quoted = "\"" + ssid + "\"";
        List<WifiConfiguration> configured = wifiManager.getConfiguredNetworks();
        if (configured != null) {
            for (WifiConfiguration config : configured) {
                if (quoted.equals(config.SSID)) {
                    return config.networkId;
                }
            }
        }
        WifiConfiguration open = new WifiConfiguration();
        open.SSID = quoted;
        open.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        return wifiManager.addNetwork(open);
    }

    private boolean isWifiOn(Network network, String ssid) {
        if (network == null) {
            return false;
        }
        NetworkCapabilities caps = connectivityManager.getNetworkCapabilities(network);
        WifiInfo info = wifiManager.getConnectionInfo();
        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                && info != null && ssid.equals(StringUtil.trimQuotes(info.getSSID()));
    }

    private void established(Network network, ConnectionStateChangedListener listener) {
        if (bindingEnabled && connectivityManager.bindProcessToNetwork(network)) {
            boundNetwork = network;
        }
        listener.onConnectionEstablished();
    }

    private void stopWaiting() {
        if (timeout != null) {
            handler.removeCallbacks(timeout);
            timeout = null;
        }
        if (networkCallback != null) {
            connectivityManager.unregisterNetworkCallback(networkCallback);
            networkCallback = null;
        }
    }

    private void unbind() {
        if (boundNetwork != null) {
            connectivityManager.bindProcessToNetwork(null);
            boundNetwork = null;
        }
    }
}
