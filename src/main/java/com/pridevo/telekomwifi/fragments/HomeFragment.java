/*
 * Shows the hotspot connection state on the home screen and turns button taps into navigation
 * events. onCreateView inflates the layout once and keeps it in mView. It then wires the buttons,
 * the session text views and the two banner WebViews, and starts in the out-of-range state. While
 * resumed, the fragment is registered on the default EventBus and receives sticky
 * EventDeviceOnlineStatus events. onDeviceStatusEvent maps each status code to a setter that first
 * hides the actions through hidenAllStatus or setDeviceOffline, then shows only the views that
 * state needs. Session details arrive only with status 4 and are formatted by getTime and
 * convertBit.
 */
package com.pridevo.telekomwifi.fragments;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.pridevo.telekomwifi.R;
import com.pridevo.telekomwifi.events.EventChangeFragmetn;
import com.pridevo.telekomwifi.events.EventDeviceOnlineStatus;
import com.pridevo.telekomwifi.model.Session;
import com.pridevo.telekomwifi.tools.Banner;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Obrada fragmenta home, on predstavlja centralni dio glavnog prozora applikacije.
 * U home fragmetnu obradjuju se sve informacije o statusu hotspota.
 * Home fragment uz status prikazuje sve dodatne opcije za promjenu status.
 *
 */
public class HomeFragment extends Fragment {

    // Linkovanje sa views i ostalim vanjskim izvorima
    private Banner bannerTools;
    private WebView bannerFooter;
    private WebView bannerHead;

    //widgets
    private TextView btnLogin;
    private TextView btnBayTicket;
    /**
     * Second maps button; its listener posts the same "maps" event as btnGoToMaps, but none of the
     * status setters change its visibility.
     */
    private Button btnGoTOMaps2;

    private Button btnGoToFeedBack;
    private TextView btnGoToMaps;
    private TextView topPanelStatusTitle;
    private TextView topPanelStatusSpeed;
    /**
     * Inflated root kept across onCreateView calls, so the view hierarchy and every view field
     * below are built only once per fragment instance.
     */
    private View mView;
    private TextView sessionTextTraffic;
    private TextView sessionUsername;
    private TextView sessionTextToken;
    private TextView sessionTextTime;
    public HomeFragment() {
        //Buit-in constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Povezivanje fragmeta sa dizajnom
        if(mView != null){
            // Reuse path: the cached view keeps whatever state the last status event left on it;
            // only the activity title is set again.
            getActivity().setTitle(R.string.app_title_home);
            return mView;
        }else{
            bannerTools = new Banner(getContext());
            getActivity().setTitle(R.string.app_title_home);
            mView = inflater.inflate(R.layout.fragment_home, container, false);
            // setUpBtn and setUpSession must run before hidenAllStatus and the status setters,
            // because those dereference the view fields these two methods assign.
            setUpBtn();
            setUpSession();
            setUpBanners();
            // Initial screen: out-of-range title with only the maps action visible, the same as
            // setDeviceOffline gives but without resetting the session texts.
            topPanelStatusTitle.setText(R.string.home_status_title_out_of_range_text);
            hidenAllStatus();
            btnGoToMaps.setVisibility(View.VISIBLE);
            return mView;
        }

    }

    private void setUpBanners() {
        //setUp header Baner

        bannerHead = (WebView) mView.findViewById(R.id.home_banner_header);
        // shouldOverrideUrlLoading returns false, so links clicked in the banner load inside this
        // WebView instead of being handed to another app; shouldInterceptRequest defers to the
        // default, so nothing is served locally.
        bannerHead.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });
        WebSettings webSettings = bannerHead.getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // setAllowUniversalAccessFromFileURLs exists only from API 16, hence the version guard;
        // the footer below repeats the same setup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }

        webSettings.setJavaScriptEnabled(true);

        //setUp footer
        bannerFooter = (WebView) mView.findViewById(R.id.home_banner_footer);
        bannerFooter.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });
        WebSettings webSettingsFooter = bannerFooter.getSettings();
        webSettingsFooter.setAllowFileAccess(true);
        webSettingsFooter.setJavaScriptCanOpenWindowsAutomatically(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettingsFooter.setAllowUniversalAccessFromFileURLs(false);
        }

        webSettingsFooter.setJavaScriptEnabled(true);
         // setBannerUrl sets both banners to GONE, so after this setup neither banner is shown or
         // takes layout space.
         setBannerUrl();
    }

    private void setBannerUrl() {
        bannerHead.setVisibility(View.GONE);
        bannerFooter.setVisibility(View.GONE);
    }


    /**
     * Reads the stream line by line and appends "\n" after each line, so "\r\n" endings become
     * "\n" and non-empty input always ends with a newline; an empty stream gives "". Closing the
     * reader also closes the wrapped stream.
     */
    public static String convertStreamToString(java.io.InputStream is)
            throws Exception {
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
     * Reads a whole file as text through convertStreamToString, using the platform default
     * charset; a missing file or read error propagates to the caller as an exception.
     */
    public static String getStringFromFile (String filePath) throws Exception {
        File fl = new File(filePath);
        FileInputStream fin = new FileInputStream(fl);
        String ret = convertStreamToString(fin);
        //Make sure you close all streams.
        fin.close();
        return ret;
    }

    /**
     * Looks up the four session value views and the two top-panel texts; every status setter
     * writes to these, so this must run first.
     */
    private void setUpSession() {
        sessionTextTime = (TextView) mView.findViewById(R.id.home_session_time_value);
        sessionTextToken = (TextView) mView.findViewById(R.id.home_session_valid_value);
        sessionTextTraffic = (TextView) mView.findViewById(R.id.home_session_byte_in_value);
        sessionUsername = (TextView) mView.findViewById(R.id.home_username_value);
        topPanelStatusTitle = (TextView) mView.findViewById(R.id.home_session_top_panel_status_text);
        topPanelStatusSpeed = (TextView) mView.findViewById(R.id.home_session_top_panel_comand_text);
    }

    /**
     * Each button posts an EventChangeFragmetn with a key ("login", "bayTicket", "feedback" or
     * "maps"); whichever subscriber receives that event performs the navigation.
     */
    private void setUpBtn() {
        btnLogin = (TextView) mView.findViewById(R.id.home_session_btn_login);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                EventBus.getDefault().post(new EventChangeFragmetn("login"));
            }
        });
        btnBayTicket = (TextView) mView.findViewById(R.id.home_session_btn_bayticket);
        btnBayTicket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new EventChangeFragmetn("bayTicket"));
            }
        });

        btnGoToFeedBack = (Button) mView.findViewById(R.id.home_btn_feedback);
        btnGoToFeedBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new EventChangeFragmetn("feedback"));
            }
        });

        btnGoTOMaps2= (Button) mView.findViewById(R.id.home_btn_maps);
        btnGoTOMaps2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new EventChangeFragmetn("maps"));
            }
        });

        btnGoToMaps = (TextView) mView.findViewById(R.id.home_session_btn_maps);
        btnGoToMaps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new EventChangeFragmetn("maps"));
            }
        });

    }


    /**
     * Because the subscription is sticky, the last posted status is delivered as soon as onResume
     * registers, so the screen catches up after a pause. Codes 0 and 1 give the out-of-range
     * screen; 2, 3 and 6 give the not-connected screen; 5 gives not-connected with a login button
     * that depends on the saved username; and 4 fills in the session. Any other value leaves the
     * view unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onDeviceStatusEvent(EventDeviceOnlineStatus status){

        if(status.getStatus()==0){
            setDevicePowerOff();
        }else if(status.getStatus()==1){
            setDeviceOutoffrange();
        }else if(status.getStatus()==2){
           setDeviceInRange();
        }else if(status.getStatus()==3){
            setDeviceInRange();
            // Code 3 produces the same screen as code 2 and only adds this log line.
            Log.d("HomeFragmet", "device restportal problem");
        }else if(status.getStatus() == 4){
            setSessionInfo(status.getSession());
        }else if(status.getStatus() == 5){
            setDeviceNeedLogin();
        }else if(status.getStatus() == 6){
            setDeviceLoginProblem();
        }
    }

    /**
     * Three outcomes: a false result gives not-connected with login, a true result with no time
     * left gives out-of-time with buy-ticket, and otherwise the connected details are shown. Any
     * exception while filling the views is caught and printed, so the screen can be left partly
     * updated.
     */
    private void setSessionInfo(Session session) {
        try {
            if(session.getResult()){
                // Zero or negative time left counts as expired.
                if(session.getTimeLeft()<1){
                    hidenAllStatus();
                    topPanelStatusTitle.setText(R.string.home_status_title_out_time);
                    btnBayTicket.setVisibility(View.VISIBLE);
                    sessionTextToken.setText("-");
                    sessionTextTraffic.setText("-");
                    sessionTextTime.setText("-");
                    sessionUsername.setText("-");
                }else {

                    hidenAllStatus();
                    topPanelStatusTitle.setText(R.string.home_status_title_connected_);
                    topPanelStatusSpeed.setText(R.string.home_title_comment_speed10);
                    topPanelStatusSpeed.setVisibility(View.VISIBLE);
                    sessionTextToken.setText(session.getExpiration());
                    // Expiration strings shorter than five characters, for example "" or "0", are
                    // displayed as "Unlimited".
                    if (session.getExpiration().length()<5){
                        sessionTextToken.setText("Unlimited");
                    }
                    // Outgoing bytes are shown as the traffic value; for example, 1536 becomes
                    // "1.5 kB" through convertBit(double).
                    sessionTextTraffic.setText(convertBit(session.getBytesOut().doubleValue()));
                    // The charged time is a seconds string; a non-numeric value makes getTime
                    // throw NumberFormatException, which the catch below absorbs.
                    sessionTextTime.setText(getTime(session.getTimeCharge()));
                    sessionUsername.setText(session.getUsername());
                    // Both checks test the original username, and the "false" check runs last, so
                    // a name containing "false" ends up blank even if it also contained "%1".
                    if(session.getUsername().contains("%1")){
                        sessionUsername.setText(session.getUsername().replace("%1",""));
                    }
                    if(session.getUsername().contains("false")){
                        sessionUsername.setText("");
                    }

                    // The feedback button is shown only in the connected branch; hidenAllStatus
                    // leaves it alone, so the other two branches keep its previous visibility,
                    // while setDeviceOffline hides it.
                    btnGoToFeedBack.setVisibility(View.VISIBLE);
                }

            }else {
                hidenAllStatus();
                topPanelStatusTitle.setText(R.string.home_status_title_not_connected);
                btnLogin.setVisibility(View.VISIBLE);
                sessionTextToken.setText("-");
                sessionTextTraffic.setText("-");
                sessionTextTime.setText("-");
                sessionUsername.setText("-");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Base screen for every status except 4: session values reset to "-", the maps action shown
     * and feedback hidden; the callers then adjust the title or buttons.
     */
    private void setDeviceOffline(){
        hidenAllStatus();
        topPanelStatusTitle.setText(R.string.home_status_title_out_of_range_text);
        btnGoToMaps.setVisibility(View.VISIBLE);
        sessionTextTraffic.setText("-");
        sessionTextTime.setText("-");
        sessionTextToken.setText("-");
        sessionTextTraffic.setText("-");
        sessionTextTime.setText("-");
        sessionUsername.setText("-");
        btnGoToFeedBack.setVisibility(View.GONE);

    }

    /**
     * Status 0; it produces the same screen as status 1.
     */
    private void setDevicePowerOff(){
        setDeviceOffline();
        topPanelStatusTitle.setText(R.string.home_status_title_out_of_range_text);

    }

    private void setDeviceOutoffrange(){
        setDeviceOffline();
        topPanelStatusTitle.setText(R.string.home_status_title_out_of_range_text);
    }

    /**
     * Used for statuses 2 and 3; keeps setDeviceOffline's maps button but switches the title to
     * not-connected.
     */
    private void setDeviceInRange(){
        setDeviceOffline();
        topPanelStatusTitle.setText(R.string.home_status_title_not_connected);
    }

    /**
     * Status 5: the login button is shown only if the username saved in the default
     * SharedPreferences has at least three characters (for example, "ab" hides it), and unlike the
     * other offline states the maps button is hidden.
     */
    private void setDeviceNeedLogin(){
        setDeviceOffline();
        topPanelStatusTitle.setText(R.string.home_status_title_not_connected);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String check = prefs.getString("settings_username", "");
        if(check.length()<3) {
            btnLogin.setVisibility(View.GONE);
        }else{
            btnLogin.setVisibility(View.VISIBLE);
        }
        btnGoToMaps.setVisibility(View.GONE);
    }

    private void setDeviceLoginProblem(){
        setDeviceOffline();
        topPanelStatusTitle.setText(R.string.home_status_title_not_connected);
    }

    /**
     * Hides the speed text and the maps, login and buy-ticket actions, but not feedback or the
     * second maps button; callers then show only what their state needs.
     */
    private void hidenAllStatus() {
        topPanelStatusSpeed.setVisibility(View.GONE);
        btnGoToMaps.setVisibility(View.GONE);
        btnLogin.setVisibility(View.GONE);
        btnBayTicket.setVisibility(View.GONE);
    }


    /**
     * Splits whole seconds into h:mm:ss with hours unpadded and uncapped: "3725" gives 1, 125 / 60
     * = 2, 125 % 60 = 5, so "1:02:05", and "90000" gives "25:00:00". Non-numeric input throws
     * NumberFormatException.
     */
    public static String getTime(String time) {
        int sec = Integer.parseInt(time);
        int hours = sec / 3600;
        int minutes = (sec % 3600) / 60;
        int seconds = (sec % 3600) % 60;

        return String.format("%d:%02d:%02d", hours, minutes, seconds);
    }

    /**
     * Picks the unit as floor(log base 1024 of bytes). For 1536 the ratio is about 1.06, giving
     * group 1, 1536 / 1024 = 1.5 and "1.5 kB". The output has at most one decimal with thousands
     * grouping, zero or negative gives "0" with no unit, and every value is logged.
     */
    public  static String convertBit (int bytes){
        DecimalFormat df = new DecimalFormat("#,##0.#");
        Log.d("size:",""+bytes );
        if (bytes <= 0) return "0";
        final String[] units = new String[] { "B", "kB", "MB", "GB", "TB" };
        int digitGroups = (int) (Math.log10(bytes)/Math.log10(1024));
        return df.format(bytes/Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * Same rules as the int version, used for session traffic; the unit list ends at TB, so input
     * must stay below 1024^5 bytes.
     */
    public  static String convertBit (double bytes){
        DecimalFormat df = new DecimalFormat("#,##0.#");
        Log.d("size:",""+bytes );
        if (bytes <= 0) return "0";
        final String[] units = new String[] { "B", "kB", "MB", "GB", "TB" };
        int digitGroups = (int) (Math.log10(bytes)/Math.log10(1024));
        return df.format(bytes/Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }



    @Override
    public void onPause() {
        // Registering in onResume and unregistering in onPause limits status updates to the
        // visible fragment; the sticky event replays the latest status on resume.
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        EventBus.getDefault().register(this);
        super.onResume();
    }
}
