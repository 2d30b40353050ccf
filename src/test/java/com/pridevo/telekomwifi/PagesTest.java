/*
 * Robolectric tests of MainActivity's pages without a session. Each test opens the activity at a
 * page through the "fragment" extra, then drives the drawer menu, Back, the toolbar menu, the map
 * WebView's client, the settings and the rotating banner. setUp resets EventBus, turns Wi-Fi on
 * with nothing in range, and installs the bundled tile database and map data files that the maps
 * page serves. The helpers read the current page fragment, the legend menu item and the map
 * WebView, and read drains a WebResourceResponse into a string.
 */
package com.pridevo.telekomwifi;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.preference.ListPreference;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pridevo.telekomwifi.db.MTileDBHelper;
import com.pridevo.telekomwifi.events.EventDeviceOnlineStatus;
import com.pridevo.telekomwifi.fragments.AccountFragment;
import com.pridevo.telekomwifi.fragments.HelpFragment;
import com.pridevo.telekomwifi.fragments.HomeFragment;
import com.pridevo.telekomwifi.fragments.MapsFragment;
import com.pridevo.telekomwifi.fragments.SettingFragment;
import com.pridevo.telekomwifi.fragments.TosFragment;
import com.pridevo.telekomwifi.tools.Banner;
import com.pridevo.telekomwifi.tools.MapsData;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The drawer pages, Back, the maps page and its legend, the language and the rotating banner.
 */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;
    /**
     * The controller is kept so the rotating-banner test can run pause, stop and destroy.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        Device.freshEventBus();
        Device.wifiOn();
        new MTileDBHelper(app).createDataBase();
        new MapsData(app).instalData();
    }

    private void open(String page) {
        controller = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("fragment", page)).setup();
        main = controller.get();
        // 10 ms lets the posted fragment transaction and layout run.
        Device.advance(10);
    }

    private void drawer(int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        Device.advance(10);
    }

    private Object page() {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    private boolean legendVisible() {
        return ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.maps_btn_legenda).isVisible();
    }

    private WebView mapView() {
        return (WebView) main.findViewById(R.id.webView);
    }

    private static String read(WebResourceResponse response) throws Exception {
        InputStream in = response.getData();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // read returns -1 at the end of the stream, which ends the loop.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString("ISO-8859-1");
    }

    @Test
    public void drawerOpensEachPageWithItsTitleAndBuyTicketOpensTheBrowser() {
        open("home");
        int[] items = {R.id.nav_account, R.id.nav_maps, R.id.nav_settings, R.id.nav_tos, R.id.nav_help, R.id.nav_home};
        Class<?>[] pages = {AccountFragment.class, MapsFragment.class, SettingFragment.class, TosFragment.class, HelpFragment.class, HomeFragment.class};
        int[] titles = {R.string.app_title_account, R.string.app_title_map, R.string.app_title_settings, R.string.app_title_tos, R.string.app_title_help, R.string.app_title_home};
        // The three arrays run in parallel: index i pairs a drawer item with its fragment class
        // and title.
        for (int i = 0; i < items.length; i++) {
            drawer(items[i]);
            assertTrue(pages[i].getSimpleName(), pages[i].isInstance(page()));
            assertEquals(main.getString(titles[i]), main.getTitle().toString());
        }
        // The buy-ticket item opens a browser instead of a page.
        drawer(R.id.nav_tocken_bay);
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://wifi.operator.example/cwcp/public/index.html#/Buy/"), browser.getData());

        drawer(R.id.nav_home);
        // The home page's maps button also opens the maps page.
        main.findViewById(R.id.home_btn_maps).performClick();
        Device.advance(10);
        assertTrue(page() instanceof MapsFragment);
    }

    @Test
    public void globalBannerShowsTheStoredPageAndIsHiddenWithoutOne() {
        open("home");
        // With no stored banner page, the global banner is GONE.
        assertEquals(View.GONE, main.findViewById(R.id.banner_global).getVisibility());
        new Banner(app).installBanner();
        open("home");
        WebView banner = (WebView) main.findViewById(R.id.banner_global);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // A fresh activity shows the stored HTML through loadDataWithBaseURL.
        assertTrue(shadowOf(banner).getLastLoadDataWithBaseURL().data.contains("Telekom WiFi"));
    }

    @Test
    public void backClosesTheDrawerThenGoesHomeThenLeavesOnTheSecondPress() {
        open("home");
        drawer(R.id.nav_maps);
        DrawerLayout layout = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        // The drawer opens without animation, so it is open at once.
        layout.openDrawer(GravityCompat.START, false);
        main.onBackPressed();
        Device.advance(500);
        layout.computeScroll(); // the display's next frame ends the closing slide
        Device.advance(10);
        assertFalse(layout.isDrawerOpen(GravityCompat.START));
        // The first Back only closed the drawer and left the page unchanged.
        assertTrue(page() instanceof MapsFragment);

        main.onBackPressed();
        Device.advance(10);
        // Back from another page returns home instead of leaving.
        assertTrue(page() instanceof HomeFragment);
        main.onBackPressed();
        // On home, the first Back does not finish the activity; the second one does.
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void mapsServesTilesAndStoredPointsThroughItsWebViewClient() throws Exception {
        open("home");
        drawer(R.id.nav_maps);
        WebView view = mapView();
        // The maps page loads an HTML page bundled in assets.
        assertEquals("file:///android_asset/www/HTMLMap.html", shadowOf(view).getLastLoadedUrl());
        WebViewClient client = shadowOf(view).getWebViewClient();

        // The tile's z, x and y in the query are answered from the tile database as a PNG, using
        // the same tile as FirstLaunchTest.
        WebResourceResponse tile = client.shouldInterceptRequest(view, "https://maps/?z=14&x=9068&y=6054");
        assertEquals("image/png", tile.getMimeType());
        assertTrue(read(tile).startsWith("\u0089PNG"));
        // A tile missing from the database gives null, which leaves the WebView to load that
        // request itself.
        assertNull(client.shouldInterceptRequest(view, "https://maps/?z=3&x=4&y=2"));

        // The hotspot and homespot hosts are answered from the stored JSON files.
        WebResourceResponse hotspot = client.shouldInterceptRequest(view, "https://hotspot/");
        assertTrue(read(hotspot).contains("Trg nezavisnosti"));
        assertTrue(read(client.shouldInterceptRequest(view, "https://homespot/")).contains("Homespot"));
    }

    @Test
    public void mapTypeButtonsSwitchTheSourceAndOnlyASessionShowsThem() {
        open("home");
        drawer(R.id.nav_maps);
        WebView view = mapView();
        TextView satellite = (TextView) main.findViewById(R.id.maps_type_satellite);
        TextView map = (TextView) main.findViewById(R.id.maps_type_map);
        // The active colour marks the selected map type.
        int active = main.getResources().getColor(R.color.colorMapsBtnWith);

        satellite.performClick();
        // Each button loads a changeTileSource call with its own letter.
        assertEquals("javascript:changeTileSource('s');", shadowOf(view).getLastLoadedUrl());
        assertEquals(active, satellite.getCurrentTextColor());
        // The selected button also switches to its active background drawable.
        assertEquals(R.drawable.maps_btn_center_b_active, shadowOf(satellite.getBackground()).getCreatedFromResId());
        assertFalse(active == map.getCurrentTextColor());
        main.findViewById(R.id.maps_type_hybrid).performClick();
        assertEquals("javascript:changeTileSource('h');", shadowOf(view).getLastLoadedUrl());
        // Choosing another type returns the previous button to its inactive colour.
        assertFalse(active == satellite.getCurrentTextColor());
        map.performClick();
        assertEquals("javascript:changeTileSource('m');", shadowOf(view).getLastLoadedUrl());

        // A sticky post reaches subscribers on the posting thread at once, so the assertions can
        // follow directly.
        EventBus.getDefault().postSticky(new EventDeviceOnlineStatus(3));
        assertEquals(View.GONE, main.findViewById(R.id.maps_navigation).getVisibility());
        // Status 3 hides the type buttons and switches the source to the letter 'o'.
        assertEquals("javascript:changeTileSource('o');", shadowOf(view).getLastLoadedUrl());
        EventBus.getDefault().postSticky(new EventDeviceOnlineStatus(4));
        assertEquals(View.VISIBLE, main.findViewById(R.id.maps_navigation).getVisibility());
    }

    @Test
    public void legendIsOfferedOnMapsOnlyAndItsCloseButtonDismissesIt() {
        open("home");
        // The legend item is hidden when the maps page is not shown.
        assertFalse(legendVisible());
        drawer(R.id.nav_maps);
        assertTrue(legendVisible());

        // The toolbar handler is called directly with the legend item.
        main.onOptionsItemSelected(((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.maps_btn_legenda));
        PopupWindow legend = shadowOf(app).getLatestPopupWindow();
        assertTrue(legend.isShowing());
        legend.getContentView().findViewById(R.id.legenda_btn_close).performClick();
        assertFalse(legend.isShowing());

        drawer(R.id.nav_home);
        assertFalse(legendVisible());
    }

    @Test
    public void languageChangeRestartsInEnglishAndTheTermsFollowIt() {
        open("home");
        drawer(R.id.nav_tos);
        // Before any change, the terms page loads tac.me.html.
        assertEquals("file:///android_asset/tac.me.html", shadowOf((WebView) main.findViewById(R.id.tos_webview)).getLastLoadedUrl());
        drawer(R.id.nav_settings);
        ListPreference lang = (ListPreference) ((SettingFragment) page()).findPreference("settings_lang");
        // callChangeListener runs the preference's listener, and setValue follows only if the
        // listener accepts, as a user's choice would.
        if (lang.callChangeListener("en")) {
            lang.setValue("en");
        }
        // The language change stores the value and finishes the activity; the new activity comes
        // from the intent it started.
        assertTrue(main.isFinishing());
        assertEquals("en", PreferenceManager.getDefaultSharedPreferences(app).getString("settings_lang", ""));

        main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        Device.advance(10);
        // The rebuilt activity shows English titles, and the terms page follows with tac.en.html.
        assertEquals("Home", main.getTitle().toString());
        drawer(R.id.nav_tos);
        assertEquals("Terms of use", main.getTitle().toString());
        assertEquals("file:///android_asset/tac.en.html", shadowOf((WebView) main.findViewById(R.id.tos_webview)).getLastLoadedUrl());
    }

    @Test
    public void rotatingBannerChangesItsImageEveryTenSecondsUntilTheActivityCloses() {
        open("home");
        ImageView banner = (ImageView) main.findViewById(R.id.banner_rotating);
        Set<Integer> shown = new HashSet<>();
        // Twelve cycles of 10 s each.
        for (int i = 0; i < 12; i++) {
            Drawable before = banner.getDrawable();
            Device.advance(9900);
            // 9900 ms into a cycle the image is still the same object.
            assertTrue(before == banner.getDrawable());
            Device.advance(100);
            // By 10000 ms the banner shows one of the five banner images.
            int id = shadowOf(banner.getDrawable()).getCreatedFromResId();
            assertTrue(main.getResources().getResourceEntryName(id).matches("banner[1-5]_2x1"));
            shown.add(id);
        }
        // At least two different images over twelve cycles show that the image really changes.
        assertTrue(shown.size() > 1);

        // closing the activity ends the banner's and the Wi-Fi loop's reposting
        controller.pause().stop().destroy();
        Device.advance(10);
        // Duration.ZERO means nothing is left scheduled on the main looper.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
