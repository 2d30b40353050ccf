/*
 * Base activity that sets the default font and forces the "sr" locale when it is created, and
 * applies the locale again after each configuration change it handles itself.
 */
package com.pridevo.telekomwifi;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.Locale;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class TelekomWiFiActivity extends AppCompatActivity {

    private static final String LTAG = "UNIFI ACTIVITY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/TeleGroteskScreen_Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());

        setupLocale();
    }

    protected void setupLocale(){
        Locale locale = new Locale("sr");
        Locale.setDefault(locale);
        // Starts from an empty Configuration holding only the locale, unlike SplashScreen, which
        // changes the resources' existing configuration.
        Configuration config = new Configuration();
        config.locale = locale;
        Resources resources = getBaseContext().getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        resources.updateConfiguration(config, dm);
        Log.d("Locale set to: " , locale.getCountry());
        Log.i(LTAG, "Locale set to: " + locale);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
       // A configuration change handed to the activity can bring the device's locale back, so the
       // forced locale is set again here.
       setupLocale();
    }

}
