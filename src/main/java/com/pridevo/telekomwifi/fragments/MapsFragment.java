package com.pridevo.telekomwifi.fragments;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridevo.telekomwifi.R;
import com.pridevo.telekomwifi.db.MTileDBHelper;
import com.pridevo.telekomwifi.events.EventDeviceOnlineStatus;
import com.pridevo.telekomwifi.model.MTile;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/*
 *  Kalsa za ucitavanje maps fragmenta
 *  Maps fragment se prikazuje zadnji u glavnom view pageru MainActivity
 *  Klasa auotamtski prima nova mtiles-i iz baze i lud ih u web view
 *  Kalsa korisit onda json koji zamjenjuje fetch poziv
 *
 * */

public class MapsFragment extends Fragment {

    // Definicija const-i svojstva

    private String mUrl = null; // Url mapa za poc
    private WebView mWebView; //
    private TextView btnMaps; // set up type maps
    private TextView btnSatelite; //set up tyep satelite
    private TextView btnHibrid; // set up typs hibrid
    private ImageButton btnGps;  // set up gps opcija
    private TextView showMenu; // trenutno nista ali moze da bude dugme meni

    private LinearLayout mapsNavigation; // linear layout za nagivacion bar iznad mapa
    /**
     * Set to true only by a status 4 event and back to false by any other status.
     */
    private boolean isOnline=false; // simboicaki pokazuje status, da li se mape ucitavaju sa mreze ili sa fajla
    private View mView;
    private MTileDBHelper myDbHelper;

    /**
     * Default paths; onCreateView replaces both with paths built from the context's files
     * directory.
     */
    private String hotspotUrl ="/data/data/com.pridevo.telekomwifi/files/mapsjson-hotspot.json";
    private String homespotUrl = "/data/data/com.pridevo.telekomwifi/files/mapsjson-homespot.json";

    // Prazan kostruktor
    public MapsFragment() {
    }

    // Konstruktor za Maps fragment
    @SuppressLint("ValidFragment")
    public MapsFragment (String url){
        // Page loaded when the view is first created; the no-argument constructor leaves it null.
        mUrl= url;  // pamti url mapa koji ce da bude prikaza na ulasku u fragmet
    }

    // Metoda starta
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        getActivity().setTitle(R.string.app_title_map);
        // Cached view returned as is, so the database, the WebView client and the page are set up
        // only once per instance.
        if (mView != null) {
            return mView;
        } else {

            hotspotUrl = getContext().getFilesDir().getPath()+"/mapsjson-hotspot.json";
            homespotUrl = getContext().getFilesDir().getPath()+"/mapsjson-homespot.json";

            myDbHelper =new MTileDBHelper(getActivity());
            // The database stays open for the fragment's lifetime because every tile request below
            // reads from it.
            myDbHelper.openDataBase();

            // Inflating the layout for this fragment
            mView = inflater.inflate(R.layout.fragment_maps, container, false);
            mWebView = (WebView) mView.findViewById(R.id.webView);
            btnSetUp();

            // Tile i json zahtjevi se sluze iz lokalne baze i fajlova
            mWebView.setWebViewClient(new WebViewClient() {
                                @Override
                                public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

                                    if (url.contains("https://maps")) {
                                        Map<String, String> querys = getQueryMap(url.replace("https://maps/", ""));
                                        Set<String> keys = querys.keySet();
                                        MTile mTile = new MTile();

                                        for (String k : keys) {
                                            if (k.contains("z")) {
                                                mTile.setZ(Integer.parseInt(querys.get(k)));
                                            }
                                            if (k.contains("x")) {
                                                mTile.setX(Integer.parseInt(querys.get(k)));
                                            }
                                            if (k.contains("y")) {
                                                mTile.setY(Integer.parseInt(querys.get(k)));
                                            }
                                        }
                                        // getTile yields a Base64 string or null; on null the
                                        // request falls through to super, which lets the WebView
                                        // load the URL normally.
                                        String query = myDbHelper.getTile(mTile);
                                        if (query != null) {
                                            byte[] decodedString = Base64.decode(query, Base64.DEFAULT);
                                            return new WebResourceResponse("image/png", "UTF-8", new ByteArrayInputStream(decodedString));
                                        }

                                    } else if(url.contains("https://hotspot")){
                                        Log.d("Maps HTTPS", "Citanje hotspot");

                                        try {
                                            File testfile = new File(hotspotUrl);


                                            InputStream inputStream = new FileInputStream(hotspotUrl);
                                            Log.d("Maps HTTPS", "Citanje hotspot uspejsno "+testfile.length());
                                            return jsonResponse(inputStream);
                                        } catch (FileNotFoundException e1) {
                                            e1.printStackTrace();
                                        }
                                    } else if(url.contains("https://homespot")){
                                        Log.d("Maps HTTPS", "Citanje homespot");
                                        try {
                                            InputStream inputStream = new FileInputStream(homespotUrl);

                                            File testfile = new File(homespotUrl);
                                            Log.d("Maps HTTPS", "Citanje homespot Uspjesno "+testfile.length());
                                            return jsonResponse(inputStream);
                                        } catch (FileNotFoundException e1) {
                                            e1.printStackTrace();
                                        }
                                    }
                                    return super.shouldInterceptRequest(view, url);
                                }

                                @Override
                                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                    return false;
                                }
                            }
            );


            WebSettings webSettings = mWebView.getSettings();
            webSettings.setAllowFileAccess(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

            // Universal file-URL access is allowed only on API 16 to 20; from Lollipop on it is
            // off, and jsonResponse adds an Access-Control-Allow-Origin header on those same
            // versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                webSettings.setAllowUniversalAccessFromFileURLs(
                        Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP);
            }

            webSettings.setJavaScriptEnabled(true);
            mWebView.setPadding(0, 0, 0, 0);


            //Enable device Geolocation via WebView
            webSettings.setGeolocationEnabled(true);
            mWebView.loadUrl(mUrl);

            // Grants geolocation to any origin without prompting; the retain flag is false, so the
            // grant is not remembered and the callback runs again on the next request.
            mWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onGeolocationPermissionsShowPrompt(String origin,
                                                               GeolocationPermissions.Callback callback) {
                    // Grant geolocation to the page without asking
                    callback.invoke(origin, true, false);
                }
            });

            // With saved state, the WebView history stored in onSaveInstanceState is restored;
            // otherwise mUrl is loaded.
            if (savedInstanceState != null) {
                mWebView.restoreState(savedInstanceState);
            } else {
                mWebView.loadUrl(mUrl);
            }

            return mView;
        }
    }



    // Json odgovor za lokalne fajlove mapa
    private WebResourceResponse jsonResponse(InputStream inputStream) {
        // Served as "text/json" in UTF-8; the wildcard origin header lets the page's scripts read
        // these locally answered hosts, and setResponseHeaders exists only from Lollipop, hence
        // the guard.
        WebResourceResponse response = new WebResourceResponse("text/json", "UTF-8", inputStream);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Access-Control-Allow-Origin", "*");
            response.setResponseHeaders(headers);
        }
        return response;
    }

    // SetUp dugmadi, i logike dugme
    private void btnSetUp() {

        btnMaps = (TextView) mView.findViewById(R.id.maps_type_map);
        btnMaps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBtnMapsClick();
            }
        });

        btnSatelite = (TextView) mView.findViewById(R.id.maps_type_satellite);
        btnSatelite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBtnSateliteClick();
            }
        });

        btnHibrid = (TextView) mView.findViewById(R.id.maps_type_hybrid);
        btnHibrid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBtnHibridClick();
            }
        });

        // Bar holding the three type buttons; setHiddenMapsType toggles it.
        mapsNavigation = (LinearLayout) mView.findViewById(R.id.maps_navigation);

    }

    //Metoda za prikaz mapa
    private void onBtnMapsClick() {

        // Each type button first resets all three to the unselected style, then highlights itself,
        // so exactly one looks selected; the letter sent to changeTileSource is 'm' here, 'h' for
        // hybrid and 's' for satellite.
        btnReset();
        btnMaps.setTextColor(getResources().getColor(R.color.colorMapsBtnWith));
        btnMaps.setBackground(getResources().getDrawable(R.drawable.maps_btn_left_b_active));
        // changeTileSource
        mWebView.loadUrl("javascript:changeTileSource('m');");
    }

    //Metoda za prikaz hibrid prikaza
    private void onBtnHibridClick() {
        btnReset();
        btnHibrid.setTextColor(getResources().getColor(R.color.colorMapsBtnWith));
        btnHibrid.setBackground(getResources().getDrawable(R.drawable.maps_btn_right_active));
        //changeTileSource
        mWebView.loadUrl("javascript:changeTileSource('h');");
    }

    //Metoda za prikaz satelit prikaza
    private void onBtnSateliteClick() {
        btnReset();
        btnSatelite.setTextColor(getResources().getColor(R.color.colorMapsBtnWith));
        btnSatelite.setBackground(getResources().getDrawable(R.drawable.maps_btn_center_b_active));
        //changeTileSource
        mWebView.loadUrl("javascript:changeTileSource('s');");
    }

    //Metoda za sakrivanje donjeg bara u kalsi
    public void setHiddenMapsType(Boolean tip) {

        // True hides the bar and switches the page to source 'o'. False only shows the bar and
        // leaves the source as it is, so the page stays on 'o' until a type button is tapped.
        if (tip) {
            mapsNavigation.setVisibility(View.GONE);
            mWebView.loadUrl("javascript:changeTileSource('o');");
        } else {
            mapsNavigation.setVisibility(View.VISIBLE);
        }
    }

    //resetovanje dugmadi
    private void btnReset() {
        // Restores all three buttons to the accent-colored, unselected background.
        btnHibrid.setTextColor(getResources().getColor(R.color.colorAccent));
        btnHibrid.setBackground(getResources().getDrawable(R.drawable.maps_btn_right_b));

        btnMaps.setTextColor(getResources().getColor(R.color.colorAccent));
        btnMaps.setBackground(getResources().getDrawable(R.drawable.maps_btn_left_b));

        btnSatelite.setTextColor(getResources().getColor(R.color.colorAccent));
        btnSatelite.setBackground(getResources().getDrawable(R.drawable.maps_btn_center_b));
    }

    /**
     * Registration happens in onStart, after onCreateView, so mWebView exists when the sticky
     * status is replayed. Any status other than 4 hides the bar and forces source 'o'; status 4
     * shows the bar.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onDeviceStatusOnline (EventDeviceOnlineStatus status){
        Log.d("Maps Event","event "+status.getStatus());
        if(status.getStatus()!=4){
            isOnline = false;
            setHiddenMapsType(true);
            if (showMenu != null) {
                showMenu.setText(getString(R.string.map_btn_text_offline));
            }
            mWebView.loadUrl("javascript:changeTileSource('o');");
        }else {
            setHiddenMapsType(false);
            isOnline = true;
        }
    }


    /**
     * Splits on "&" and then "=" with no URL decoding. Duplicate keys keep the last value, and a
     * value containing "=" is cut at its first "=". A parameter without "=", including an empty
     * query, throws ArrayIndexOutOfBoundsException.
     */
    public static Map<String, String> getQueryMap(String query)  {

        String[] params = query.split("&");
        Map<String, String> map = new HashMap<String, String>();

        for (String param : params) {
            String name = param.split("=")[0];
            String value = param.split("=")[1];
            map.put(name, value);
        }

        return map;
    }

    /**
     * Stores the WebView's history in the bundle that onCreateView later passes to restoreState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Save the state of the WebView
        mWebView.saveState(outState);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Unlike HomeFragment, events are received from onStart to onStop, so status changes also
        // reach this fragment while it is started but paused.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
    @Override
    public void onPause() {
        // Pauses and resumes the WebView together with the fragment.
        mWebView.onPause();
        super.onPause();

    }

    @Override
    public void onResume() {
        mWebView.onResume();
        super.onResume();

    }
}
