/*
 * Main screen of a hotspot client: it hosts a navigation drawer that swaps pages in one container,
 * a banner WebView above them, and a repeating Handler loop that keeps the device on the
 * operator's Wi-Fi network and logged in to its portal. Each loop tick reads the user's
 * preferences and checks Wi-Fi power, connection and network in range. On API 23 and up it first
 * tries a bound connection through WifiConnectionManager. When the device is on the right network,
 * it runs a session GET and, if there is no session, a credential POST. Results go out as sticky
 * EventDeviceOnlineStatus codes on EventBus. Fragments and other screens talk back through events
 * that this activity subscribes to between onStart and onStop.
 */
package com.pridevo.telekomwifi;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.RequiresApi;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.intentfilter.wificonnect.WifiConnectionManager;
import com.pridevo.telekomwifi.events.EventBanner;
import com.pridevo.telekomwifi.events.EventChangeAccount;
import com.pridevo.telekomwifi.events.EventChangeFragmetn;
import com.pridevo.telekomwifi.events.EventChangeLang;
import com.pridevo.telekomwifi.events.EventDeviceOnlineStatus;
import com.pridevo.telekomwifi.events.EventDisconnect;
import com.pridevo.telekomwifi.events.EventFeedBack;
import com.pridevo.telekomwifi.events.EventMapsData;
import com.pridevo.telekomwifi.fragments.AccountFragment;
import com.pridevo.telekomwifi.fragments.FeedbackFragment;
import com.pridevo.telekomwifi.fragments.HelpFragment;
import com.pridevo.telekomwifi.fragments.HomeFragment;
import com.pridevo.telekomwifi.fragments.MapsFragment;
import com.pridevo.telekomwifi.fragments.SettingFragment;
import com.pridevo.telekomwifi.fragments.TosFragment;
import com.pridevo.telekomwifi.model.Account;
import com.pridevo.telekomwifi.model.DeviceOnline;
import com.pridevo.telekomwifi.model.Session;
import com.pridevo.telekomwifi.tools.Banner;
import com.pridevo.telekomwifi.tools.FontsOverride;
import com.pridevo.telekomwifi.tools.MapsData;
import com.pridevo.telekomwifi.tools.ReciverMenager;
import com.pridevo.telekomwifi.tools.WifiTools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainActivity extends TelekomWiFiActivity implements NavigationView.OnNavigationItemSelectedListener {

    public Toolbar toolbar;
    /**
     * Name of the page last chosen through changeFragment(String), including "purchase";
     * onBackPressed tests it for "home".
     */
    private String curentPage;
    private MenuItem naviMenuItem;
    public OkHttpClient httpClient;
    private WebView bannerGlobal;
    /**
     * Copies of user preferences, reloaded by the preference reader each time the loop or a login
     * step needs them, so a setting change takes effect at the next use.
     */
    private boolean enableWifi;
    private ReciverMenager myReciverMenager;
    private WifiTools wifiTools;

    private String username, password;

    private String userlang;

    private boolean autoConn;

    private boolean foreceTelekomWiFi;

    private PopupWindow legendaPopUP;

    /**
     * Maps, home and account fragments are created once and reused; the other pages get a new
     * instance on every visit.
     */
    private MapsFragment fragmentMaps = null;
    private String apiUrlAccout = "https://wifi.operator.example/WiFiPortal/app.php/account/";
    private String apiUrlSession = "https://wifi.operator.example/WiFiPortal/app.php/session";
    private Handler mWshendler;
    private String apiUrlFeedback = "https://wifi.operator.example/WiFiPortal/app.php/comment/";
    /**
     * The only page names changeFragment(String) accepts; any other name is ignored.
     */
    private final String[] listaFragmenata = {"home", "account", "maps", "settings", "tos", "purchase", "help","feedback"};
    /**
     * Set by the first back press on the home page so that a second press exits; every accepted
     * page change clears it.
     */
    private boolean pageExit = false;
    private HomeFragment fragmentHome = null;
    private AccountFragment fragmentAccount = null;
    public BroadcastReceiver myReciver;
    /**
     * Each isSendNotify flag limits its notice to once per activity instance; a restart, such as
     * after a language change, creates fresh flags.
     */
    private boolean isSendNotifyTime = false;
    private boolean isSendNotifyLoginOFF = false;
    private boolean isSendNotifyAutoLoginOFF = false;
    /**
     * Maps data and banner are refreshed only on the first logged-in session check of this
     * instance.
     */
    private boolean isReloadMapsData = false;
    private boolean isReloadBanerData = false;
    private boolean isConnectionTypeCheck = false;
    /**
     * The loop does its Wi-Fi work only while this is 1; any other value leaves it idle but still
     * rescheduling. Account-change events set it.
     */
    private int wifiloop = 1;
    /**
     * True after the bound connection on API 23+ succeeds; the loop then takes the older
     * connectivity path until that path resets it.
     */
    private boolean isAndroid6Enabele = false;
    private Handler mServiceHedler;
    WifiConnectionManager manager = null;
    /**
     * Counts bound-connectivity checks for the current manager; see wifiToolsAndroid6 for how it
     * resets.
     */
    private int android6loop = 0;
    private Request requestAccount = new Request.Builder()
            .url(apiUrlAccout)
            .build();
    /**
     * Built once and reused for every session GET.
     */
    private Request requestSession = new Request.Builder()
            .url(apiUrlSession)
            .build();


    //Setup banner
    private void setUpBanner() {
        bannerGlobal = (WebView) findViewById(R.id.banner_global);
        bannerGlobal.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

                return super.shouldInterceptRequest(view, url);
            }

            // Returning false keeps link clicks loading inside the banner view instead of handing
            // them to another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                return false;
            }
        });

        // JavaScript is enabled for the banner while every kind of file access is switched off.
        // The two file-URL settings exist only from API 16, hence the version check.
        WebSettings settings = bannerGlobal.getSettings();
        settings.setAllowFileAccess(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }
        settings.setJavaScriptEnabled(true);
        setBannerUrl();
    }

    private void setBannerUrl() {
        try {
            // The banner HTML comes from a file in the app's private files directory. If the file
            // is missing or unreadable, the exception hides the banner instead of leaving an empty
            // view.
            String headBanerHtml = getStringFromFile(getFilesDir().getPath() + "/banners-bannerGlobal.html");
            bannerGlobal.setVisibility(View.VISIBLE);
            bannerGlobal.loadDataWithBaseURL("", headBanerHtml, "text/html", "UTF-8", "");

        } catch (Exception e) {
            bannerGlobal.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    /**
     * Reads line by line and appends a newline after each line, so CRLF endings become LF and any
     * non-empty result ends in a newline; e.g. "a\r\nb" gives "a\nb\n". Decodes with the platform
     * default charset. Closing the reader also closes the stream.
     */
    public static String convertStreamToString(InputStream is) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line).append("\n");
        }
        reader.close();
        return sb.toString();

    }

    /**
     * Throws if the file does not exist, and setBannerUrl depends on that to hide the banner.
     */
    public static String getStringFromFile(String filePath) throws Exception {
        File fl = new File(filePath);
        FileInputStream fin = new FileInputStream(fl);
        String ret = convertStreamToString(fin);
        //Make sure you close all streams.
        fin.close();
        return ret;
    }

    @Override
    protected void setupLocale() {
        // Preferences are read first because the language tag comes from settings_lang, which
        // defaults to "sr". Changing the base context's configuration before setContentView makes
        // layouts and strings inflate in that language.
        telekomWifiTools();
        Log.d("Locale set to: ", "start");
        Locale locale = new Locale(userlang);

        Locale.setDefault(locale);
        Resources resources = getBaseContext().getResources();
        resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        config.locale = locale;
        resources.updateConfiguration(config, null);
        Log.d("Locale set to: ", locale.getCountry());
    }

    /**
     * These notices are raised from OkHttp callback threads, so each one reaches the main thread
     * through backgroundThreadShortToast or runOnUiThread.
     */
    private void BuildNotifyTime() {
        backgroundThreadShortToast(getApplication(),"Presostalo jos 30 min");
    }

    private void BuildNotifyLoginOFF() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplication(), R.string.toast_msg_error_acc, Toast.LENGTH_LONG).show();
            }
        });

    }

    private void BuildNotifyAutoLoginOFF() {
        backgroundThreadShortToast(getApplication(),"Auto login je iskljucen");
    }

    @Subscribe
    public void onChnageAccount(EventChangeAccount event) {
        // true pauses the loop's Wi-Fi work and false resumes it.
        if (event.getStatus()) {
            wifiloop = 0;
        } else {
            wifiloop = 1;
        }
    }

    @Subscribe
    public void onFragmentChange(EventChangeFragmetn event){
        // The checks are substring matches and none of them is exclusive, so one event name can
        // trigger several branches. "login" starts a login attempt at once instead of waiting for
        // the next loop tick.
        if (event.getFragmentName().contains("login")){
            callRegisterService();
        }
        if (event.getFragmentName().contains("password")){

        }
        if (event.getFragmentName().contains("maps")){
            changeFragment("maps");
        }
        if (event.getFragmentName().contains("feedback")){
            changeFragment("feedback");
        }
        if (event.getFragmentName().contains("bayTicket")){
            buyTicket();
        }
    }

    @Subscribe
    public void onLangChange(EventChangeLang e){
        // Restarts the activity with the same intent, keeping its "fragment" extra, so the new
        // instance reopens that page and reads the new language in setupLocale.
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    @Subscribe
    public void onDisconnect(EventDisconnect e){
        if (e.getDisconnect()) {
            // Auto-connect is switched off and committed synchronously before the DELETE. If the
            // server then reports no session, the follow-up session check finds auto-connect off
            // and posts status 5 instead of logging straight back in.
            SharedPreferences getPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            SharedPreferences.Editor e1 = getPrefs.edit();
            e1.putBoolean("settings_wifi_auto_connect", false);
            e1.commit();

            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            Gson gson = new Gson();
            Request request = new Request.Builder().url(apiUrlSession).delete().build();
            // A failed DELETE is ignored, and the status stays as it was until the next loop tick.
            httpClient.newCall(request).enqueue(new Callback() {
                                                    @Override
                                                    public void onFailure(Call call, IOException e) {

                                                    }

                                                    @Override
                                                    public void onResponse(Call call, Response response) throws IOException {
                                                        response.close();
                                                        callSessionServices();

                                                    }
                                                }
            );
        }
    }

    @Subscribe
    public void onFeedBackSubmit(EventFeedBack e){
        sendFeedback(e);

    }

    private void changeFragment(String name) {
        try {
            int i = -1;

            // Unknown or null names fail this check and leave the page, back-press state and
            // fragment unchanged. The index below does not follow the array order: "purchase" is
            // sixth in the list but maps to 7, which opens the browser while curentPage still
            // records "purchase".
            if (Arrays.asList(listaFragmenata).contains(name)) {

                curentPage = name;
                pageExit = false;
                switch (name) {
                    case "home":
                        i = 0;
                        break;
                    case "account":
                        i = 1;
                        break;
                    case "maps":
                        i = 2;
                        break;
                    case "settings":
                        i = 3;
                        break;
                    case "tos":
                        i = 4;
                        break;
                    case "help":
                        i = 5;
                        break;
                    case "feedback":
                        i = 6;
                        break;
                    case "purchase":
                        i = 7;
                        break;
                }

                switch (i) {
                    case 0:
                        setFragmentHome();
                        break;
                    case 1:
                        setFragmentAccount();
                        break;
                    case 2:
                        setFragmentMaps();
                        break;
                    case 3:
                        setFragmentSettings();
                        break;
                    case 4:
                        setFragmentTos();
                        break;
                    case 5:
                        setFragmentHelp();
                        break;
                    case 6:
                        setFragmentFeedback();
                        break;
                    case 7:
                        buyTicket();
                        break;
                }
            }
        } catch (Exception ex) {
            // Exceptions thrown by any page setter are logged and swallowed here, so a failed page
            // change leaves the previous fragment on screen.
            ex.printStackTrace();
        }

    }

    private void changeFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction trans = fragmentManager.beginTransaction();
        // replace removes whatever fragment is in R.id.fragment. The transaction is not added to
        // the back stack, so Back goes through onBackPressed and not through fragment history.
        trans.replace(R.id.fragment, fragment);
        trans.commit();
    }

    private void setUpApp() {
        // The "fragment" extra chooses the first page; an absent or unknown name shows no page, as
        // changeFragment(String) describes.
        String fragment = getIntent().getStringExtra("fragment");
        changeFragment(fragment);
    }

    private void setFragmentHome() {
        if (fragmentHome == null) {
            fragmentHome = new HomeFragment();
        }
        changeFragment(fragmentHome);
        // The legend menu item appears only on the maps page, and every other setter that touches
        // it hides it. This relies on onCreateOptionsMenu having set naviMenuItem.
        naviMenuItem.setVisible(false);

    }

    private void setFragmentAccount() {
        if (fragmentAccount == null) {
            fragmentAccount = new AccountFragment();
        }
        changeFragment(fragmentAccount);
        naviMenuItem.setVisible(false);
        // The banner is shown on the account, settings, tos and maps pages and hidden on help.
        // Home and feedback leave it as it was.
        bannerGlobal.setVisibility(View.VISIBLE);
    }
    private void setFragmentFeedback(){
        changeFragment(new FeedbackFragment());
    }
    private void setFragmentSettings() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction trans = fragmentManager.beginTransaction();
        trans.replace(R.id.fragment, new SettingFragment());
        trans.commit();
        naviMenuItem.setVisible(false);
        bannerGlobal.setVisibility(View.VISIBLE);
    }

    private void setFragmentTos() {
        naviMenuItem.setVisible(false);
        bannerGlobal.setVisibility(View.VISIBLE);
        changeFragment(new TosFragment());
    }
    private void setFragmentHelp(){
        changeFragment(new HelpFragment());
        naviMenuItem.setVisible(false);
        bannerGlobal.setVisibility(View.GONE);
    }

    private void setFragmentMaps() {
        //If fragment maps is create before
        if (fragmentMaps == null) {
            // Loads the map page bundled in the app's assets. The instance is cached so the map is
            // not rebuilt on each visit.
            fragmentMaps = new MapsFragment("file:///android_asset/www/HTMLMap.html");
        }
        changeFragment(fragmentMaps);
        naviMenuItem.setVisible(true);
        bannerGlobal.setVisibility(View.VISIBLE);


    }

    private void buyTicket() {
        // Opens the purchase page in an external browser and leaves the fragment container
        // unchanged.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://wifi.operator.example/cwcp/public/index.html#/Buy/"));
        startActivity(browserIntent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The locale must be set before setContentView so that views inflate with the chosen
        // language.
        setupLocale();

        FontsOverride.setDefaultFont(this, "DEFAULT", "fonts/TeleGroteskScreen_Regular.ttf");
        setContentView(R.layout.activity_main);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);

        toggle.syncState();


        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // The short timeouts, 999 ms to connect and 1500 ms to read, make an unreachable portal
        // fail within a loop tick. The session and login callbacks then report that failure as
        // status 3.
        httpClient = new OkHttpClient().newBuilder().connectTimeout(999, TimeUnit.MILLISECONDS).readTimeout(1500, TimeUnit.MILLISECONDS).build();
        wifiTools = new WifiTools(this);
        //Get permissions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getPermission();
        }
        // The HTTP client and WifiTools exist before the loop's first tick 100 ms later. The
        // banner exists before setUpApp, whose page setters change its visibility.
        setUpBanner();
        startServicesLoop();
        setUpApp();
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void getPermission() {
        // Location permission is requested under the splash screen's code. The log below runs
        // whether or not it was already granted.
        if (getApplicationContext().checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.d("WIFIMENAGER", "Trazi Dozvolu");
            requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                    SplashScreen.MY_PERMISSIONS_REQUEST_LOCATION);
        }
        Log.d("WIFIMENAGER", "Imam dozvolu");
    }


    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back closes an open drawer first. On any page other than home it returns to home. On
        // home the first press only arms pageExit and the second press exits.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (curentPage.contains("home")) {
            if (pageExit) {
                super.onBackPressed();

            } else {
                pageExit = true;
            }


        } else {
            changeFragment("home");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // naviMenuItem is available only after this runs, and the page setters call setVisible on
        // it.
        naviMenuItem = menu.findItem(R.id.maps_btn_legenda);
        naviMenuItem.setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.maps_btn_legenda) {
            showLegendaPopUp();

        }
        // Every item is reported as handled, but only the legend button has an action.
        return true;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        switch (id) {
            case R.id.nav_home:
                changeFragment("home");
                break;
            case R.id.nav_account:
                changeFragment("account");
                break;
            case R.id.nav_maps:
                changeFragment("maps");
                break;
            case R.id.nav_settings:
                changeFragment("settings");
                break;
            case R.id.nav_tos:
                changeFragment("tos");
                break;
            case R.id.nav_tocken_bay:
                changeFragment("purchase");
                break;
            case R.id.nav_help:
                changeFragment("help");
                break;
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events posted while the activity is stopped are not delivered to these subscribers;
        // status events are posted sticky so later subscribers can still read the latest one.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The loop started in onCreate ends with this instance, e.g. when a language change
        // restarts the activity.
        mServiceHedler.removeCallbacks(serviceRunnable);
        super.onDestroy();
    }

    private void telekomWifiTools() {
        // Defaults used when a key is unset: Wi-Fi enable, force network and auto-connect are all
        // true, the credentials are empty, and the language is "sr".
        SharedPreferences getPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        enableWifi = getPrefs.getBoolean("settings_wifi_enable", true);
        foreceTelekomWiFi = getPrefs.getBoolean("settings_wifi_force_wifi", true);
        autoConn = getPrefs.getBoolean("settings_wifi_auto_connect", true);
        username = getPrefs.getString("settings_username", "");
        password = getPrefs.getString("settings_password", "");
        userlang = getPrefs.getString("settings_lang", "sr");
    }


    private void startServicesLoop() {
        mServiceHedler = new Handler();
        // The first tick runs 100 ms after onCreate. Each tick then reposts itself, and onDestroy
        // ends the chain.
        mServiceHedler.postDelayed(serviceRunnable, 100);
        Log.d("StartServiceLoop", "Start");
    }

    private Runnable serviceRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // Delay before the next tick: 10000 ms below API 23 when active, and 15000 ms on API
            // 23+ or whenever wifiloop is not 1. On API 23+ the bound-connection path runs,
            // posting sticky status 1 each time, until it succeeds; after that the older path runs
            // until it resets isAndroid6Enabele.
            Integer time = 15000;
            if (wifiloop == 1) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (isAndroid6Enabele) {
                        wifiToolsAndroidOld();
                    } else {
                        wifiToolsAndroid6();
                        EventBus.getDefault().postSticky(new EventDeviceOnlineStatus(1));
                    }
                } else {
                    wifiToolsAndroidOld();
                    time = 10000;
                }
            }
            Log.d("StartServiceLoop", "Agen");
            mServiceHedler.postDelayed(serviceRunnable, time);
        }
    };


    private void callSessionServices() {
        final Gson gson = new Gson();
        Log.d("HTTP", "CALL");
        // Callbacks run on an OkHttp worker thread, so UI feedback goes only through events or the
        // toast helpers.
        httpClient.newCall(requestSession).enqueue(new Callback() {
                                                       @Override
                                                       public void onFailure(Call call, IOException e) {
                                                           Log.d("HTTP", "Gresska2");
                                                           Log.d("HTTP", call.toString());
                                                           Log.d("HTTP", e.getMessage());
                                                           Log.d("HTTP", e.getStackTrace().toString());
                                                           // A network failure posts status 3 as a plain event,
                                                           // so unlike the other codes it is not kept for later
                                                           // sticky subscribers.
                                                           EventBus.getDefault().post(new EventDeviceOnlineStatus(3));
                                                       }

                                                       @Override
                                                       public void onResponse(Call call, Response response) throws IOException {
                                                           Log.d("HTTP", "OK");
                                                           // The body is parsed straight from its stream and
                                                           // closed afterwards.
                                                           Session session = gson.fromJson(response.body().charStream(), Session.class);
                                                           response.close();
                                                           if (session.getResult()) {
                                                               // A logged-in session is posted sticky as status 4
                                                               // together with the Session object. On the first
                                                               // such result, maps data and banner are refreshed
                                                               // and their own sticky events are posted.
                                                               EventBus.getDefault().postSticky(new EventDeviceOnlineStatus(4, session));
                                                               //Init maps data
                                                               if (!isReloadMapsData) {
                                                                   Log.d("maps", "reload maps data");
                                                                   MapsData mapsData = new MapsData(getApplicationContext());
                                                                   mapsData.refreshData();
                                                                   isReloadMapsData = true;
                                                                   EventBus.getDefault().postSticky(new EventMapsData(true));
                                                               }
                                                               if (!isReloadBanerData) {
                                                                   Log.d("maps", "reload baner");
                                                                   Banner baner = new Banner(getApplicationContext());
                                                                   baner.refreshBannner();
                                                                   isReloadBanerData = true;
                                                                   EventBus.getDefault().postSticky(new EventBanner(true));
                                                               }
                                                               // Fires once, when the reported time left drops
                                                               // below 1801; e.g. 1800 triggers the notice and 1801
                                                               // does not.
                                                               if (session.getTimeLeft() < 1801 && !isSendNotifyTime) {
                                                                   isSendNotifyTime = true;
                                                                   BuildNotifyTime();
                                                               }
                                                           } else {
                                                               // Preferences are reread so that the current
                                                               // auto-connect value decides: off posts status 5
                                                               // after a one-time notice, on attempts a login.
                                                               telekomWifiTools();
                                                               if (!autoConn) {
                                                                   if (!isSendNotifyAutoLoginOFF) {
                                                                       isSendNotifyAutoLoginOFF = true;
                                                                       BuildNotifyAutoLoginOFF();
                                                                   }
                                                                   EventBus.getDefault().postSticky(new EventDeviceOnlineStatus(5));
                                                               } else {
                                                                   callRegisterService();
                                                               }
                                                           }
                                                       }
                                                   }
        );
    }

    private void callRegisterService() {
        Log.d("callRegisterService", "Enter");
        telekomWifiTools();
        // The auto-login-off notice does not stop the login attempt below.
        if (!autoConn) {
            if (!isSendNotifyAutoLoginOFF) {
                isSendNotifyAutoLoginOFF = true;
                BuildNotifyAutoLoginOFF();
            }

        }

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        String u = "username";
        final Gson gson = new Gson();
        if (username.length() > 2) {
            if (username.contains("@")) {
                u = "email";
            }
            JsonObject credentials = new JsonObject();
            credentials.addProperty(u, username);
            credentials.addProperty("password", password);
            String JSONS = credentials.toString();
            RequestBody body = RequestBody.create(JSON, JSONS);
            Request request = new Request.Builder().url(apiUrlAccout).post(body).build();
            Log.d("HTTP", "CALL register");
            httpClient.newCall(request).enqueue(new Callback() {
                                                    @Override
                                                    public void onFailure(Call call, IOException e) {
                                                        Log.d("HTTP", "Gresska 3");
                                                        EventBus.getDefault().postSticky(new EventDeviceOnlineStatus(3));
                                                    }

                                                    @Override
                                                    public void onResponse(Call call, Response response) throws IOException {
                                                        Log.d("HTTP", "OK");

                                                        Account acc = gson.fromJson(response.body().charStream(), Account.class);
                                                        response.close();
                                                        // A successful login leads to a session check, which
                                                        // then posts status 4 and loads data. A refusal
                                                        // shows the login toast once and posts status 6.
                                                        if (acc.getResult()) {
                                                            callSessionServices();
                                                        } else {
                                                            if (!isSendNotifyLoginOFF) {
                                                                isSendNotifyLoginOFF = true;
                                                                BuildNotifyLoginOFF();
                                                            }
                                                            EventBus.getDefault().postSticky(new EventDeviceOnlineStatus(6));
                                                        }

                                                    }
                                                }
            );
        } else {
            EventBus.getDefault().postSticky(new EventDeviceOnlineStatus(3));
        }


    }

    /**
     * Closes the popup that showLegendaPopUp last created.
     */
    private View.OnClickListener legendaClosePopUp = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            legendaPopUP.dismiss();
        }
    };

    private void showLegendaPopUp() {
        try {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.legenda_popup,
                    (ViewGroup) findViewById(R.id.legenda_group));
            Display display = getWindowManager().getDefaultDisplay();
            // Width is the screen width minus 32 pixels. Height is 240 dp converted to pixels,
            // e.g. 480 px at density 2.0. The popup takes focus and is drawn centred, shifted 230
            // px up.
            int screenWidth = display.getWidth() - 32;
            int screenHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 240, getResources().getDisplayMetrics());

            legendaPopUP = new PopupWindow(
                    layout, screenWidth, screenHeight, true);
            legendaPopUP.showAtLocation(layout, Gravity.CENTER, 0, -230);
            Button cancelButton = (Button) layout.findViewById(R.id.legenda_btn_close);
            cancelButton.setOnClickListener(legendaClosePopUp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void backgroundThreadShortToast(Context context, String msg) {
        // Posts the toast to the main looper so it can be called from network threads. The text is
        // kept in msgs and read only when the posted runnable runs. A null context or message
        // shows nothing.
        msgs = msg;
        if (context != null && msg != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showToast(getApplicationContext(), msgs);
                }
            });
        }
    }
    private String msgs;

    public void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    private void sendFeedback(EventFeedBack feedBack) {
        try {
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            final Gson gson = new Gson();
            JsonObject feedbackJson = new JsonObject();
            feedbackJson.addProperty("comment", feedBack.getComment());
            // The rating is sent as a JSON string, e.g. 4 becomes "4". JsonObject escapes the
            // comment text.
            feedbackJson.addProperty("rating", String.valueOf(feedBack.getRating()));
            feedbackJson.addProperty("findOut", feedBack.getFindOut());
            String JSONS = feedbackJson.toString();
            RequestBody body = RequestBody.create(JSON, JSONS);
            Request request = new Request.Builder().url(apiUrlFeedback).post(body).build();
            httpClient.newCall(request).enqueue(new Callback() {

                                                    @Override
                                                    public void onFailure(Call call, IOException e) {
                                                        // Network failure only shows a toast; nothing is
                                                        // retried.
                                                        backgroundThreadShortToast(getApplication(),"Error FB Network");
                                                    }

                                                    @Override
                                                    public void onResponse(Call call, Response response) throws IOException {

                                                        //ovde obradi odgovor
                                                        Account acc = gson.fromJson(response.body().charStream(), Account.class);
                                                        Log.d("odgovor", response.body().string());
                                                        if (acc.getResult()) {
                                                            backgroundThreadShortToast(getApplication(),"Feedback send Success");
                                                        }
                                                        setFragmentFeedback();
                                                    }
                                                }
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void wifiToolsAndroid6() {

        // The first call creates a manager, enables process binding and starts connecting to the
        // operator's SSID. Later calls only check the bound network until the counter below drops
        // the manager.
        if (manager == null) {
            manager = new WifiConnectionManager(getApplicationContext());
            WifiConnectionManager.setBindingEnabled(true);
            manager.connectToAvailableSSID("TelekomWiFi", new WifiConnectionManager.ConnectionStateChangedListener() {       // SSID

                        @Override
                        public void onConnectionEstablished() {

                            // Success switches the loop to the older path and checks the session
                            // at once. On error the flag stays false, so the next tick goes
                            // through this method again.
                            isAndroid6Enabele = true;
                            Log.d("Android6", "konektovan uspjesno");
                            callSessionServices();
                        }

                        @Override
                        public void onConnectionError(String error) {

                            isAndroid6Enabele = false;
                            Log.d("Android6", "konektovan greska");
                        }
                    }
            );
        }else {
            Log.d("Wifi 6","bound");
            manager.checkBoundNetworkConnectivity();

            // Drop the manager after a few bound checks so a fresh connection attempt is made
            if (android6loop > 1){
                manager.abort();
                manager = null;
                android6loop = 0;
            }
            android6loop++;
        }


    }

    private void wifiToolsAndroidOld() {
        // Preferences are reread on each tick so that settings changes apply on the next run.
        telekomWifiTools();
        if (!wifiTools.isWifiEnabe()) {
            // While Wi-Fi is off, DeviceOnline(false) goes out as a plain event. If enabling is
            // allowed, Wi-Fi is switched on and this tick posts no status; otherwise sticky status
            // 0 is posted.
            EventBus.getDefault().post(new DeviceOnline(false));
            if (enableWifi) {
                wifiTools.setWifiPower(true);
            } else {
                EventBus.getDefault().postSticky(new EventDeviceOnlineStatus(0));
            }
        } else {
            Log.d("Wifi", "Power ON");
            if (wifiTools.isWifiConnected()) {
                Log.d("Wifi", "wifi connected");
                // When connected, the session is checked only on the operator's network. On
                // another network the device switches only when forcing is on and the operator's
                // network is in range; otherwise status 1 is posted.
                if (wifiTools.isConnectedTelekomWifi()) {
                    Log.d("Wifi", "TelekomWiFi AP connect");
                    callSessionServices();

                } else {
                    Log.d("Wifi", "Telekom OFF");
                    if (foreceTelekomWiFi) {
                        if (wifiTools.isTelekomWiFIAvalibe()) {
                            Log.d("Wifi", "Try Telekom");
                            wifiTools.connMySSID();
                        } else {
                            EventBus.getDefault().postSticky(new EventDeviceOnlineStatus(1));
                        }
                    } else {
                        EventBus.getDefault().postSticky(new EventDeviceOnlineStatus(1));
                    }
                }
            } else {
                if (wifiTools.isTelekomWiFIAvalibe()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // Resetting the flag hands the next API 23+ tick back to the
                            // bound-connection path.
                            isAndroid6Enabele = false;
                    }

                    Log.d("Wifi", "dostupan telekom wifi");
                    // Status 2 means the operator's network is in range but Wi-Fi is not
                    // connected. A connection is attempted only when forcing is on.
                    EventBus.getDefault().postSticky(new EventDeviceOnlineStatus(2));
                    if (foreceTelekomWiFi) {
                        wifiTools.connMySSID();
                    }
                } else {
                    EventBus.getDefault().postSticky(new EventDeviceOnlineStatus(1));
                }
            }
        }
    }


}
