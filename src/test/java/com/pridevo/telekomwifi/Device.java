/*
 * Gives tests one place to set the radio state and to run time. wifiOn and joined write
 * Robolectric shadow state that the app reads back through WifiManager and ConnectivityManager,
 * and joined builds on wifiOn. advance moves the main looper's virtual clock, while settle and
 * waitFor mix real sleeps with idling, so OkHttp's real threads can answer and what they post runs
 * on the main thread. Tests call freshEventBus first in setUp, before any activity registers.
 */
package com.pridevo.telekomwifi;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the device for tests and the start: Wi-Fi radio, scan results and the active network,
 * through Robolectric's shadows; and the clock, which only moves when idled.
 */
final class Device {

    /**
     * The bare operator name; the profile the app adds stores it in double quotes, as
     * FirstLaunchTest checks.
     */
    static final String SSID = "TelekomWiFi";

    static WifiManager wifi() {
        return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** Location granted, Wi-Fi on, the given SSIDs in range and nothing joined. */
    static void wifiOn(String... inRange) {
        // Android returns scan results only with location permission, so the permission is granted
        // first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        wifi().setWifiEnabled(true);
        List<ScanResult> results = new ArrayList<>();
        for (String ssid : inRange) {
            // Each result gets a BSSID from its index, so the second SSID gets 02:00:00:00:00:01;
            // -50 is the signal level and 2412 the frequency in MHz.
            results.add(ShadowScanResult.newInstance(ssid, "02:00:00:00:00:0" + results.size(), "[ESS]", -50, 2412));
        }
        shadowOf(wifi()).setScanResults(results);
        // With no active network, the device is in range but offline until joined overrides this.
        shadowOf(connectivity()).setActiveNetworkInfo(null);
    }

    /** Wi-Fi on and joined to the given SSID, which is in range. */
    static void joined(String ssid) {
        wifiOn(ssid);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi()).setConnectionInfo(info);
        shadowOf(connectivity()).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** A fresh EventBus, so subscribers and sticky events of an earlier test are gone. */
    static void freshEventBus() throws Exception {
        // EventBus.getDefault builds a new bus when this static field is null, so clearing the
        // field is enough.
        Field instance = EventBus.class.getDeclaredField("defaultInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Runs the clock forward. */
    static void advance(long millis) {
        // idleFor runs every task that falls due within the window; for example, advance(7000)
        // runs a task posted with a 7000 ms delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Gives OkHttp's threads a second to answer, idling the main looper meanwhile. */
    static void settle() throws InterruptedException {
        idleRounds(50);
    }

    /** Rounds of a short sleep, each followed by running what other threads posted to the main looper. */
    private static void idleRounds(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            // The sleep is real time given to the HTTP threads; the main looper's clock does not
            // move during idle.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Lets OkHttp's threads answer: idles the main looper until the condition holds. */
    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // The limit is five seconds of wall-clock time; false means the condition never held, and
        // callers assert on that result.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                // what the answering thread posts to the main thread with it, which may be queued just after
                idleRounds(10);
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
