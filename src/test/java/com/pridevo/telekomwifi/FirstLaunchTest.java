/*
 * Robolectric tests of a first start with no stored data. They cover SplashScreen installing the
 * bundled tile database and data files, showing the help slides and then the terms, saving
 * acceptance and later opening MainActivity, as well as its Wi-Fi set-up and the captive-portal
 * broadcast. setUp gives each test a fresh EventBus and a device with Wi-Fi on and nothing in
 * range. firstLaunch is the shared start: it waits for the database copy and then returns the
 * popup.
 */
package com.pridevo.telekomwifi;

import android.app.Application;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.widget.PopupWindow;

import com.pridevo.telekomwifi.db.MTileDBHelper;
import com.pridevo.telekomwifi.model.MTile;
import com.pridevo.telekomwifi.tools.MapsData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirstLaunchTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Device.freshEventBus();
        Device.wifiOn();
    }

    private PopupWindow firstLaunch() throws Exception {
        Robolectric.buildActivity(SplashScreen.class).setup();
        // waitFor idles the main looper and polls until the database file passes 10000 bytes,
        // which is taken to mean the copy is done; its result is not checked, so a timeout shows
        // up in the assertions that follow.
        Device.waitFor(() -> app.getDatabasePath("MTilesDB.db").length() > 10000);
        return shadowOf(app).getLatestPopupWindow();
    }

    @Test
    public void firstLaunchInstallsTheBundledDataAndShowsHelpThenTerms() throws Exception {
        PopupWindow popup = firstLaunch();

        MTileDBHelper tiles = new MTileDBHelper(app);
        tiles.openDataBase();
        MTile tile = new MTile();
        tile.setX(9068);
        tile.setY(6054);
        tile.setZ(14);
        // Zoom 14 at this column and row is in the bundled database but zoom 3 is not, so the
        // lookup uses all three coordinates.
        assertNotNull(tiles.getTile(tile));
        tile.setZ(3);
        assertNull(tiles.getTile(tile));
        tiles.close();
        for (String name : new String[]{"mapsjson-hotspot.json", "mapsjson-homespot.json",
                "banners-bannerGlobal.html", "banners-bannerHead.html", "banners-bannerFooter.html"}) {
            // The file name is the assertion message, so a failure names the missing file.
            assertTrue(name, new File(app.getFilesDir(), name).length() > 0);
        }

        assertTrue(popup.isShowing());
        ViewPager pager = (ViewPager) popup.getContentView().findViewById(R.id.help_screen_viewpager);
        assertEquals(7, pager.getAdapter().getCount());
        // ViewPager builds only the pages next to the current one, so on the first slide the last
        // slide's OK button is not in the view tree; after moving to index 6 and a short advance
        // it is.
        assertNull(popup.getContentView().findViewById(R.id.tos_popup_btn_ok));
        pager.setCurrentItem(6, false);
        Device.advance(10);
        assertNotNull(popup.getContentView().findViewById(R.id.tos_popup_btn_ok));
    }

    @Test
    public void aStoredFileIsNotOverwrittenByALaterInstall() throws Exception {
        File stored = new File(app.getFilesDir(), "mapsjson-hotspot.json");
        try (FileWriter out = new FileWriter(stored)) {
            out.write("[]");
        }
        new MapsData(app).instalData();
        // "[]" is two bytes, so a length of 2 shows that instalData kept the stored file while
        // still writing the missing one.
        assertEquals(2, stored.length());
        assertTrue(new File(app.getFilesDir(), "mapsjson-homespot.json").length() > 2);
    }

    @Test
    public void okOnTheTermsSavesAcceptanceAndOpensAccountSevenSecondsLater() throws Exception {
        PopupWindow popup = firstLaunch();
        ViewPager pager = (ViewPager) popup.getContentView().findViewById(R.id.help_screen_viewpager);
        pager.setCurrentItem(6, false);
        Device.advance(10);
        popup.getContentView().findViewById(R.id.tos_popup_btn_ok).performClick();

        assertFalse(popup.isShowing());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("settings_tos_accepted", false));
        Device.advance(6900);
        assertNull(shadowOf(app).getNextStartedActivity());
        // Nothing has started at 6900 ms but an activity has started by 7100 ms, which places the
        // switch between the two.
        Device.advance(200);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The first run opens MainActivity on its account page.
        assertEquals("account", next.getStringExtra("fragment"));
    }

    @Test
    public void wifiSetUpAtSplashSwitchesWifiOnOnlyWhenAllowed() {
        Device.wifi().setWifiEnabled(false);
        Robolectric.buildActivity(SplashScreen.class).setup();
        assertTrue(Device.wifi().isWifiEnabled());

        Device.wifi().setWifiEnabled(false);
        // commit writes synchronously, so the next SplashScreen reads the setting.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("settings_wifi_enable", false).commit();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertFalse(Device.wifi().isWifiEnabled());
        // Called directly to read its result, which is false while the setting forbids enabling
        // Wi-Fi.
        assertFalse(splash.WifiSetUp());
    }

    @Test
    public void wifiSetUpAtSplashInstallsTheProfileOnceAndJoinsInRange() {
        Device.wifiOn("OtherNet");
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // setup has already run the set-up once; running it again must not add a second profile.
        splash.WifiSetUp();
        List<WifiConfiguration> configured = Device.wifi().getConfiguredNetworks();
        assertEquals(1, configured.size());
        assertEquals("\"TelekomWiFi\"", configured.get(0).SSID);
        // The operator network is not in range, so the profile is added but not joined.
        assertFalse("\"TelekomWiFi\"".equals(Device.wifi().getConnectionInfo().getSSID()));

        Device.joined("OtherNet");
        // The device stays on OtherNet while the operator network comes into range; the next
        // splash switches to the operator network.
        Device.wifiOn("OtherNet", Device.SSID);
        Robolectric.buildActivity(SplashScreen.class).setup();
        assertEquals("\"TelekomWiFi\"", Device.wifi().getConnectionInfo().getSSID());
    }

    @Test
    public void wifiSetUpAtSplashJoinsTheProfileItAddsToAnEmptyDeviceInRange() {
        Device.wifiOn(Device.SSID);
        Robolectric.buildActivity(SplashScreen.class).setup();
        // The first profile added to the shadow's empty list gets network id 0.
        assertEquals(0, Device.wifi().getConfiguredNetworks().get(0).networkId);
        assertEquals("\"TelekomWiFi\"", Device.wifi().getConnectionInfo().getSSID());
    }

    @Test
    public void captivePortalBroadcastStartsSplashInANewTask() {
        app.sendBroadcast(new Intent("android.net.conn.CAPTIVE_PORTAL"));
        Device.advance(10);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashScreen.class.getName(), started.getComponent().getClassName());
        // Starting an activity from a context that is not an activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
