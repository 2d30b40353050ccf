/*
 * Startup screen that applies a fixed Serbian locale and default font, asks for fine location on
 * API 23 and later, brings Wi-Fi into the state the preferences ask for, and copies the bundled
 * database on a background thread. Once the layout is posted, setupTos either opens MainActivity
 * after 7 s, when terms were accepted before, or loads map and banner data and shows a full-screen
 * help popup. An EventPopup that asks to close the popup records acceptance and opens MainActivity
 * on the account fragment. EventBus registration in onStart and unregistration in onStop limit
 * when that event can arrive.
 */
package com.pridevo.telekomwifi;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.SQLException;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.pridevo.telekomwifi.db.MTileDBHelper;
import com.pridevo.telekomwifi.events.EventPopup;
import com.pridevo.telekomwifi.tools.Banner;
import com.pridevo.telekomwifi.tools.HelpPageAdapter;
import com.pridevo.telekomwifi.tools.MapsData;
import com.pridevo.telekomwifi.tools.WifiTools;

import java.io.IOException;
import java.util.Locale;

import me.relex.circleindicator.CircleIndicator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;

public class SplashScreen extends AppCompatActivity {



    private SharedPreferences sharedPref;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 101;
    private int MY_PERMISSIONS_REQUEST_LOCATION2 = 102;
    private WifiTools wifiTools;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Sets the process-wide default font path and the view attribute that overrides it on a
        // single view.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/TeleGroteskScreen_Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());

        // Runs before setContentView so the inflated layout resolves its strings in the "sr"
        // locale.
        setupLocale();
        setContentView(R.layout.activity_splash_screen);
        wifiTools = new WifiTools(this);
        // checkSelfPermission and requestPermissions on a context exist only from API 23; earlier
        // versions grant permissions at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getPermission();
        }
        // The permission request is asynchronous, so this runs whether or not the user has
        // answered yet.
        WifiSetUp();

        //
        // Kopija zapakovane baze
        //
        SetupDB t = new SetupDB(this);
        t.execute();

        View view = findViewById(R.id.imageButton2);
        // Posting to the view delays setupTos until the activity's views are attached, which the
        // popup needs before showAtLocation can place it.
        view.post(new Runnable() {
            @Override
            public void run() {
                setupTos();
            }
        });

    }

    /**
     * Creates the database, opens it once to prove it can be opened, and closes it again.
     */
    private class SetupDB extends AsyncTask<Void, Void, Boolean> {

        private Context mContext;

        public SetupDB (Context con)
        {
            mContext = con;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            MTileDBHelper myDbHelper = new MTileDBHelper(mContext);

            try {
                myDbHelper.createDataBase();
            } catch (IOException ioe) {
                // An IOException becomes an Error, which is not caught here and ends the app on
                // the background thread.
                throw new Error("Unable to create database");
            }

            try {
                myDbHelper.openDataBase();
            } catch (SQLException sqle) {
                throw sqle;
            }
            myDbHelper.close();
            return true ;
        }
    }

    /**
     * Loads map data and banner data; on the not-yet-accepted path it runs in setupTos and again
     * at the start of createHelpPopUp, so it has to tolerate two calls in a row.
     */
    private void initData() {
        MapsData mapsData = new MapsData(this);
        mapsData.instalData();
        Banner banner = new Banner(this);
        banner.installBanner();
    }

    /**
     * Changes the locale in the base resources' existing configuration; passing null metrics to
     * updateConfiguration keeps the current display metrics. onStart calls it again, so the locale
     * is applied again each time the activity becomes visible.
     */
    protected void setupLocale(){
        Log.d("Locale set to: " , "start");
        Locale locale = new Locale("sr");
        Locale.setDefault(locale);
        Resources resources = getBaseContext().getResources();
        resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        config.locale = locale;
        resources.updateConfiguration(config, null);
        Log.d("Locale set to: ", locale.getCountry());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration is required for onPopclose to receive events and is undone in onStop, so a
        // close event posted while the screen is stopped is not delivered.
        EventBus.getDefault().register(this);
        setupLocale();
    }



    public void setupTos() {

        // The same key is written by onPopclose and tosPopupClose, so once either has run, later
        // launches take the first branch.
        boolean accepted_tos = PreferenceManager.getDefaultSharedPreferences(
                            getBaseContext()).getBoolean("settings_tos_accepted", false);


        if (accepted_tos) {

            // The 7000 ms delay keeps the splash visible; finish removes it from the back stack so
            // Back does not return to it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                        Intent i = new Intent(SplashScreen.this, MainActivity.class);
                        i.putExtra("fragment", "home");
                        SplashScreen.this.startActivity(i);
                        SplashScreen.this.finish();
                }
            }, 7000);

        }else {

            // Any failure while loading data or building the popup is only printed, and the splash
            // stays on screen.
            try {
                initData();
                createHelpPopUp();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * Set only by createHelpPopUp; onPopclose and tosPopupClose dismiss it, so they rely on the
     * popup having been shown.
     */
    private PopupWindow tosPopup;

    private void  createHelpPopUp () {

        try {
            initData();

            LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.screen_help, (ViewGroup) findViewById(R.id.help_screen_root));
            Display display = getWindowManager().getDefaultDisplay();

            // Uses the full display size so the popup covers the screen; the true flag makes it
            // focusable, so it takes touches and the Back key.
            int width = display.getWidth();
            int height = display.getHeight();
            tosPopup = new PopupWindow(layout, width, height, true);

            tosPopup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            tosPopup.showAtLocation(layout, Gravity.CENTER, 0, 0);

            ViewPager viewpager = (ViewPager) layout.findViewById(R.id.help_screen_viewpager);
            CircleIndicator indicator = (CircleIndicator) layout.findViewById(R.id.help_screen_Circle);
            // The adapter is set before the indicator is bound, because the indicator reads the
            // pager's adapter to draw its dots.
            viewpager.setAdapter(new HelpPageAdapter(7));
            indicator.setViewPager(viewpager);
            viewpager.setCurrentItem(0);

        }catch (Exception ex ) {
            ex.printStackTrace();
        }
    }

    /**
     * With EventBus's default thread mode this runs on the posting thread, and it dismisses a
     * popup and creates a Handler, so the event has to be posted from the main thread.
     */
    @Subscribe
    public void onPopclose(EventPopup event) {
        Log.d("Event Popupclose" , "usao");
        if (event.getPopupClose()) {
            Log.d("Event Popupclose" , "zatvaram");

            tosPopup.dismiss();

            SharedPreferences getPrefs = PreferenceManager
                    .getDefaultSharedPreferences(getBaseContext());
            SharedPreferences.Editor e = getPrefs.edit();
            e.putBoolean("settings_tos_accepted", true);
            // apply writes in the background, so the flag may not be on disk yet when MainActivity
            // starts.
            e.apply();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent i = new Intent(SplashScreen.this, MainActivity.class);
                    // Sends "account" instead of the "home" value sent on the already-accepted
                    // path.
                    i.putExtra("fragment", "account");
                    SplashScreen.this.startActivity(i);
                    SplashScreen.this.finish();
                }
            }, 7000);

        }
    }

    /**
     * Same steps as onPopclose, but it puts no "fragment" extra on the intent it starts.
     */
    private View.OnClickListener tosPopupClose = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            tosPopup.dismiss();


            SharedPreferences getPrefs = PreferenceManager
                    .getDefaultSharedPreferences(getBaseContext());
            SharedPreferences.Editor e = getPrefs.edit();
            e.putBoolean("settings_tos_accepted", true);
            e.apply();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent i = new Intent(SplashScreen.this, MainActivity.class);
                    SplashScreen.this.startActivity(i);
                    SplashScreen.this.finish();
                }
            }, 7000);
        }

    };


    /**
     * Returns false only when Wi-Fi is off and the enable preference is false; each preference
     * defaults to true when unset. With Wi-Fi on but not on the target network, it first makes
     * sure the profile exists, then connects. When no network is connected, it connects whenever
     * the target network is available. When another network is connected, it switches only if the
     * force preference is set. Example: connected elsewhere, force false, target in range → no
     * change.
     */
    public boolean WifiSetUp () {
        boolean ret = true;
        SharedPreferences getPrefs = PreferenceManager
                .getDefaultSharedPreferences(getBaseContext());
        //
        // Provjera postavki konekcije
        //
        boolean enableWiFi = getPrefs.getBoolean("settings_wifi_enable", true);
        boolean ForceTelekomWiFi = getPrefs.getBoolean("settings_wifi_force_wifi", true);
        boolean ForeAutoConnect = getPrefs.getBoolean("settings_wifi_auto_connect", true);

            //
            // Provjera WIFI
            //
            if (!wifiTools.isWifiEnabe()) {
                Log.d("WIFI", "Trenutno iskljucen");
                if (!enableWiFi) {
                    ret = false;
                } else {
                    // Pali Wi-Fi
                    wifiTools.setWifiPower(true);
                    Log.d("WIFI", "Trenutno palim");
                }
            } else {

                // Already on the target network: nothing more is done.
                if (!wifiTools.isConnectedTelekomWifi()) {

                    if (wifiTools.getDeviceWifiNetwork()) {
                        Log.d("WIFI", "TelekomWifi Profil Postoji");
                    } else {
                        Log.d("WIFI", "TelekomWifi Profil Ne postoji");
                        // Instalira profil za Wi-Fi
                        wifiTools.setWifiProfile();
                    }

                    // Konekcioani sa odgovarajucim Wi-Fi ako je korisnik to zahtejvao
                    if (wifiTools.isWifiConnected()) {
                        if (ForceTelekomWiFi && wifiTools.isTelekomWiFIAvalibe()) {
                            wifiTools.connMySSID();
                        }
                    } else {

                        if (wifiTools.isTelekomWiFIAvalibe()) {
                            wifiTools.connMySSID();
                        }
                    }
                }
            }



        return ret;
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void getPermission() {

        // The request is made only when the permission is not already granted.
        if (getApplicationContext().checkSelfPermission(ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            Log.d("WIFIMENAGER", "Trazi Dozvolu");
            // request the permission.
            requestPermissions(
                    new String[]{ACCESS_FINE_LOCATION},
                    MY_PERMISSIONS_REQUEST_LOCATION);
        }
        Log.d("WIFIMENAGER", "Imam dozvolu");

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {


                } else {

                }
                return;
            }
        }
    }

    private void MTDBSetUp() {
        MTileDBHelper myDbHelper = new MTileDBHelper(this);

        try {
            myDbHelper.createDataBase();
        } catch (IOException ioe) {
            throw new Error("Unable to create database");
        }

        try {
            myDbHelper.openDataBase();
        } catch (SQLException sqle) {
            throw sqle;
        }
        myDbHelper.close();
    }
}
