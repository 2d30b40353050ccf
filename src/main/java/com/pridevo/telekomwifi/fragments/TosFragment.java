/*
 * Shows the terms-of-service page: the view is inflated, its WebView is set up for local HTML with
 * JavaScript, and one of two bundled HTML assets is loaded according to the saved language
 * preference, after which the host activity's title is changed.
 */
package com.pridevo.telekomwifi.fragments;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.pridevo.telekomwifi.R;

public class TosFragment extends Fragment {

    private WebView mWebView = null;

    public TosFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tos, container, false);

        //// TOS Screen ///////////////////////////////////////////////////////////////
        mWebView = (WebView) rootView.findViewById(R.id.tos_webview);
        // Settings are applied before loadUrl below, so JavaScript and file access are already in
        // force when the asset page starts loading.
        WebSettings settings = mWebView.getSettings();

        settings.setAllowFileAccess(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // setAllowUniversalAccessFromFileURLs exists only from API 16, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowUniversalAccessFromFileURLs(true);
        }
        settings.setJavaScriptEnabled(true);
        mWebView.setPadding(0, 0, 0, 0);
        settings.setGeolocationEnabled(true);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // The language defaults to "sr" when none is saved; the test uses contains, so "en" or
        // "en_US" picks tac.en.html, while "sr" or any other value loads tac.me.html.
        String locale = sharedPreferences.getString("settings_lang", "sr");
        if(locale.contains("en")){
            mWebView.loadUrl("file:///android_asset/tac.en.html");
        }else{
            mWebView.loadUrl("file:///android_asset/tac.me.html");
        }

        // Update the ActionBar title
        getActivity().setTitle(R.string.app_title_tos);

        return rootView;
    }





}
