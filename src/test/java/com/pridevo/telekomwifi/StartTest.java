/*
 * Checks under Robolectric that once the terms are accepted, the splash screen waits about seven
 * seconds and then opens MainActivity on its home page. The intent it fires is then fed into a
 * fresh MainActivity to check its fragment and title.
 */
package com.pridevo.telekomwifi;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.pridevo.telekomwifi.fragments.HomeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Device.freshEventBus();
        Device.wifiOn();
    }

    @Test
    public void laterLaunchForwardsToHomeAfterSevenSeconds() {
        // Committed synchronously before the splash is built, so the setting is already in place
        // when the activity starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("settings_tos_accepted", true).commit();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // 6900 is just under the seven seconds in the test's name, so no activity may have started
        // yet. The next 200 bring the total to 7100, past that mark, so the hand-over must have
        // fired by then.
        Device.advance(6900);
        assertNull(shadowOf(app).getNextStartedActivity());
        Device.advance(200);

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("home", next.getStringExtra("fragment"));
        assertTrue(splash.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof HomeFragment);
        assertEquals(main.getString(R.string.app_title_home), main.getTitle().toString());
    }
}
