/*
 * Robolectric tests of MainActivity's repeating Wi-Fi and session loop against PortalStandIn,
 * which the app reaches as its HTTP proxy; the portal answers from the stubs folder and appends
 * each feedback to a temporary file. Each test stores credentials, opens a page through open, then
 * uses reaches to wait until the sticky EventDeviceOnlineStatus carries the expected status, and
 * asserts what the page shows. tearDown waits for the app's OkHttp calls to finish before stopping
 * the portal, so no call from one test lands in the next. Banner and MapsData refreshes are also
 * driven directly.
 */
package com.pridevo.telekomwifi;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.pridevo.telekomwifi.events.EventBanner;
import com.pridevo.telekomwifi.events.EventDeviceOnlineStatus;
import com.pridevo.telekomwifi.fragments.FeedbackFragment;
import com.pridevo.telekomwifi.fragments.HomeFragment;
import com.pridevo.telekomwifi.tools.Banner;
import com.pridevo.telekomwifi.tools.MapsData;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import portal.PortalStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Wi-Fi loop, session, login, account, home and feedback against the portal stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoopTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private PortalStandIn portal;
    private File comments;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Device.freshEventBus();
        Device.joined(Device.SSID);
        comments = File.createTempFile("comments", ".txt");
        // The temporary file is created only to reserve a unique name and then deleted, so the
        // portal starts with no file.
        comments.delete();
        portal = new PortalStandIn(new File("stubs"), new File("stubs/portal-data"), comments, 0);
        portal.useAsProxy();
    }

    @After
    public void tearDown() throws Exception {
        // the app's calls, and the refreshes they run, end before the next test
        assertTrue(main == null || Device.waitFor(() -> main.httpClient.dispatcher().runningCallsCount() == 0));
        portal.stop();
    }

    private void open(String page, String user, String password) {
        // commit rather than apply, so the credentials are stored before the activity's loop reads
        // them.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("settings_username", user).putString("settings_password", password).commit();
        main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("fragment", page)).setup().get();
        // 200 ms lets the loop's first pass start.
        Device.advance(200);
    }

    private int status() {
        EventDeviceOnlineStatus last = EventBus.getDefault().getStickyEvent(EventDeviceOnlineStatus.class);
        // Returns -1 when no status is held, for example after a test has removed the sticky
        // event.
        return last == null ? -1 : last.getStatus();
    }

    private boolean reaches(int status) throws InterruptedException {
        // Polls the sticky status until it equals the given value, for at most waitFor's five
        // seconds.
        return Device.waitFor(() -> status() == status);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void validSessionShowsConnectedHomeAndRefreshesMapDataAndBannersOnce() throws Exception {
        open("home", "korisnik", "lozinka123");
        assertTrue(reaches(4));
        // Status 4 comes with the process bound to a network.
        assertNotNull(Device.connectivity().getBoundNetworkForProcess());
        assertEquals(main.getString(R.string.home_status_title_connected_), text(R.id.home_session_top_panel_status_text));
        assertEquals("2026-12-31", text(R.id.home_session_valid_value));
        // Bytes in are shown as a whole number followed by " B".
        assertTrue(text(R.id.home_session_byte_in_value).matches("[0-9]+ B"));
        // 2.9 from 3000 implies division by 1024 (3000 / 1024 ≈ 2.93) and one decimal place; [.,]
        // accepts either locale decimal separator.
        assertTrue(HomeFragment.convertBit(3000.0).matches("2[.,]9 kB"));
        // The session time shows as h:mm:ss, still under ten seconds this early.
        assertTrue(text(R.id.home_session_time_value).matches("0:00:0\\d"));
        assertEquals("korisnik", text(R.id.home_username_value));
        assertEquals(View.VISIBLE, main.findViewById(R.id.home_btn_feedback).getVisibility());
        // A successful login shows no toast.
        assertNull(ShadowToast.getLatestToast());

        File hotspot = new File(app.getFilesDir(), "mapsjson-hotspot.json");
        File global = new File(app.getFilesDir(), "banners-bannerGlobal.html");
        // A sticky EventBanner marks that the banner refresh has finished.
        assertTrue(Device.waitFor(() -> EventBus.getDefault().getStickyEvent(EventBanner.class) != null));
        // Equal lengths show that the portal's copies replaced the bundled files.
        assertEquals(new File("stubs/portal-data/mapserver/hotspot.json").length(), hotspot.length());
        assertEquals(new File("stubs/portal-data/adServer/Global.html").length(), global.length());
        // With the file deleted, the next 15 s pass keeps status 4 and does not recreate it, so
        // the refresh runs once per session rather than on every pass.
        hotspot.delete();
        Device.advance(15000);
        Device.settle();
        assertEquals(4, status());
        assertFalse(hotspot.exists());
    }

    @Test
    public void emailNameLogsInThroughTheEmailFieldAndShortExpiryShowsUnlimited() throws Exception {
        open("home", "marko@example.me", "tajna456");
        assertTrue(reaches(4));
        // The portal's short expiry for this account is shown as Unlimited.
        assertEquals("Unlimited", text(R.id.home_session_valid_value));
    }

    @Test
    public void expiredSessionShowsOutOfTimeAndBuyButton() throws Exception {
        open("home", "istekao", "lozinka123");
        assertTrue(reaches(4));
        assertEquals(main.getString(R.string.home_status_title_out_time), text(R.id.home_session_top_panel_status_text));
        assertEquals(View.VISIBLE, main.findViewById(R.id.home_session_btn_bayticket).getVisibility());
        // An expired session shows "-" instead of a date.
        assertEquals("-", text(R.id.home_session_valid_value));
        main.findViewById(R.id.home_session_btn_bayticket).performClick();
        // The buy button opens a browser through ACTION_VIEW.
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void refusedLoginPostsStatus6AndToastsOnce() throws Exception {
        open("home", "korisnik", "pogresna");
        assertTrue(reaches(6));
        Device.advance(15000);
        Device.settle();
        assertEquals(6, status());
        // Another full pass keeps status 6 without a second toast, so the count stays at one.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(main.getString(R.string.toast_msg_error_acc), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shortCredentialsPostStatus3WithoutLoggingIn() throws Exception {
        // A two-character name gives status 3 with no login attempt.
        open("home", "ko", "lozinka123");
        assertTrue(reaches(3));
        // settle gives any HTTP call a second; status is still 3 afterwards, so no login followed.
        Device.settle();
        assertEquals(3, status());
        assertEquals(main.getString(R.string.home_status_title_not_connected), text(R.id.home_session_top_panel_status_text));
    }

    @Test
    public void autoConnectOffPostsStatus5() throws Exception {
        // Auto-connect off gives status 5 and shows a manual login button.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("settings_wifi_auto_connect", false).commit();
        open("home", "korisnik", "lozinka123");
        assertTrue(reaches(5));
        assertEquals(View.VISIBLE, main.findViewById(R.id.home_session_btn_login).getVisibility());

        // The button logs in even though auto-connect stays off.
        main.findViewById(R.id.home_session_btn_login).performClick();
        assertTrue(reaches(4));
    }

    @Test
    public void operatorSsidOutOfRangePostsStatus1AndBindsNothing() throws Exception {
        Device.wifiOn("OtherNet");
        open("home", "korisnik", "lozinka123");
        Device.settle();
        // settle has already allowed one second, so status is read directly without waitFor.
        assertEquals(1, status());
        // With the operator network out of range, the process is bound to no network.
        assertNull(Device.connectivity().getBoundNetworkForProcess());
        assertEquals(main.getString(R.string.home_status_title_out_of_range_text), text(R.id.home_session_top_panel_status_text));
    }

    @Test
    public void disconnectEndsTheSessionAndTurnsAutoConnectOff() throws Exception {
        open("account", "korisnik", "lozinka123");
        assertTrue(reaches(4));
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_acc_disconect).getVisibility());
        // Disconnect ends the session and gives status 5.
        main.findViewById(R.id.btn_acc_disconect).performClick();

        assertTrue(reaches(5));
        // getBoolean's default is true, so this passes only if the key was written as false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("settings_wifi_auto_connect", true));
        Device.advance(15000);
        Device.settle();
        // A further pass keeps status 5 because auto-connect is off.
        assertEquals(5, status());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_acc_connect).getVisibility());
        // Connect logs in again and brings back status 4.
        main.findViewById(R.id.btn_acc_connect).performClick();
        assertTrue(reaches(4));
    }

    @Test
    public void accountSavesATokenAsPinAndTheLoopLogsInWithIt() throws Exception {
        open("account", "", "");
        // Empty credentials give status 3.
        assertTrue(reaches(3));
        ((EditText) main.findViewById(R.id.sing_in_token)).setText("55501");
        main.findViewById(R.id.btn_acc_save).performClick();
        // A saved token is stored as username "pin" with the token as the password.
        assertEquals("pin", PreferenceManager.getDefaultSharedPreferences(app).getString("settings_username", ""));
        assertEquals("55501", PreferenceManager.getDefaultSharedPreferences(app).getString("settings_password", ""));
        // After saving, the button shows the edit label.
        assertEquals(main.getString(R.string.account_btn_saveEdit), ((TextView) main.findViewById(R.id.btn_acc_save)).getText().toString());

        // The next 15 s pass logs in with the pin credentials.
        Device.advance(15000);
        assertTrue(reaches(4));
        // The test expects this exact toast text after the pin login.
        assertTrue(Device.waitFor(() -> "Presostalo jos 30 min".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void editingTheAccountPausesTheLoop() throws Exception {
        open("account", "korisnik", "pogresna");
        assertTrue(reaches(6));
        // With no edit in progress, the save button starts an edit, and its label turns to save.
        main.findViewById(R.id.btn_acc_save).performClick();
        assertEquals(main.getString(R.string.account_btn_save), ((TextView) main.findViewById(R.id.btn_acc_save)).getText().toString());
        // Removing the status lets the wait show whether any pass runs during the edit.
        EventBus.getDefault().removeStickyEvent(EventDeviceOnlineStatus.class);
        Device.advance(30000);
        Device.settle();
        // Two 15 s periods pass with no status posted, so the loop is paused while editing.
        assertEquals(-1, status());
    }

    @Test
    public void feedbackIsSentWithRatingAndReloadsThePageButAShortCommentIsRefused() throws Exception {
        open("home", "korisnik", "lozinka123");
        assertTrue(reaches(4));
        main.findViewById(R.id.home_btn_feedback).performClick();
        Device.advance(10);
        ((EditText) main.findViewById(R.id.feedback_msg_text)).setText("x");
        // A one-character comment is refused with a toast and the page stays as it is.
        main.findViewById(R.id.feedback_btn_submit).performClick();
        assertEquals("Greska, komentar suvise kratak", ShadowToast.getTextOfLatestToast());

        Object page = main.getSupportFragmentManager().findFragmentById(R.id.fragment);
        assertTrue(page instanceof FeedbackFragment);
        ((EditText) main.findViewById(R.id.feedback_msg_text)).setText("Odlicna brzina");
        ((RatingBar) main.findViewById(R.id.feedback_rating)).setRating(4);
        main.findViewById(R.id.feedback_btn_submit).performClick();
        assertTrue(Device.waitFor(() -> "Feedback send Success".equals(ShadowToast.getTextOfLatestToast())));
        // The page counts as reloaded when the fragment differs by identity from the one held
        // before.
        assertTrue(Device.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragment) != page));
        String sent = new String(Files.readAllBytes(comments.toPath()), StandardCharsets.UTF_8);
        // The portal stores the comment, a tab, the rating and a tab, followed by more fields.
        assertTrue(sent, sent.startsWith("Odlicna brzina\t4\t"));
        // split drops trailing empty strings, so one line ending in a newline gives one part,
        // while a second feedback would give two.
        assertEquals(1, sent.split("\n").length);
    }

    @Test
    public void bannerRefreshReplacesALongPageAndDeletesAShortOne() throws Exception {
        new Banner(app).installBanner();
        // installBanner first stores the bundled pages, so the refresh has files to replace or
        // delete.
        new Banner(app).refreshBannner();
        assertEquals(new File("stubs/portal-data/adServer/Global.html").length(),
                new File(app.getFilesDir(), "banners-bannerGlobal.html").length());
        // The portal's short answer for the head banner deletes the stored page instead of keeping
        // it.
        assertFalse(new File(app.getFilesDir(), "banners-bannerHead.html").exists());
    }

    @Test
    public void mapsDataRefreshKeepsALongBodyAndIgnoresAShortOneOrAnError() throws Exception {
        portal.stop();
        File data = Files.createTempDirectory("portal-data").toFile();
        new File(data, "mapserver").mkdir();
        Files.copy(new File("stubs/portal-data/mapserver/hotspot.json").toPath(), new File(data, "mapserver/hotspot.json").toPath());
        // "[]" is two bytes, too short to be taken as map data.
        Files.write(new File(data, "mapserver/homespot.json").toPath(), "[]".getBytes(StandardCharsets.UTF_8));
        portal = new PortalStandIn(new File("stubs"), data, comments, 0);
        portal.useAsProxy();

        new MapsData(app).instalData();
        long bundledHomespot = new File(app.getFilesDir(), "mapsjson-homespot.json").length();
        new MapsData(app).refreshData();
        assertEquals(new File(data, "mapserver/hotspot.json").length(), new File(app.getFilesDir(), "mapsjson-hotspot.json").length());
        // The homespot file keeps its bundled length because the two-byte body was ignored.
        assertEquals(bundledHomespot, new File(app.getFilesDir(), "mapsjson-homespot.json").length());

        portal.stop();
        portal = new PortalStandIn(new File("stubs"), data, comments, 0) {
            @Override
            protected Reply handle(String host, String method, String target, String body) {
                // The body is 6 + 600 + 7 = 613 characters, long enough to pass a length check, so
                // only the 503 status can make the refresh keep the file.
                return new Reply("503 Service Unavailable", "text/html", "<html>" + new String(new char[600]).replace('\0', '.') + "</html>");
            }
        };
        portal.useAsProxy();
        new MapsData(app).refreshData();
        // The hotspot file still holds the previous refresh's data.
        assertEquals(new File(data, "mapserver/hotspot.json").length(), new File(app.getFilesDir(), "mapsjson-hotspot.json").length());
    }
}
