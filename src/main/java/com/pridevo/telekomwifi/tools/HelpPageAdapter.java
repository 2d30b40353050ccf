/*
 * Supplies the pages of a ViewPager help slider whose page count is held in mSize and changed
 * through addItem and removeItem. Positions below 6 inflate a help template filled with a drawable
 * and a string looked up by name. Higher positions inflate a terms page with a WebView and a
 * button that posts EventPopup(true) on the EventBus. Each page view is itself the key object
 * returned to the pager, which is why isViewFromObject compares by identity and destroyItem
 * removes the object as a view.
 */
package com.pridevo.telekomwifi.tools;

import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridevo.telekomwifi.R;
import com.pridevo.telekomwifi.events.EventPopup;

import java.util.Random;

import org.greenrobot.eventbus.EventBus;

/**
 * Creates the pages for the help slider.
 */

public class HelpPageAdapter extends PagerAdapter {

    private int mSize;
    private final Random random = new Random();


    public HelpPageAdapter() {

        // The default of 5 pages covers positions 0 to 4, all of which fall in the help-page
        // branch.
        mSize = 5;
    }

    public HelpPageAdapter(int count) {
        mSize = count;

    }


    @Override
    public int getCount() {
        return mSize;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup view, int position, Object object) {
        view.removeView((View) object);
    }

    //Prikazivanje i manipulisanje stranama

    @Override
    public Object instantiateItem(ViewGroup view, int position) {
        View lview = null;
        Log.d("TOS"," position"+ position);
        // Positions 0 to 5 are help pages; the terms page appears only from position 6, so the
        // count must be at least 7 to reach it.
        if(position < 6) {
            lview = LayoutInflater.from(view.getContext())
                    .inflate(R.layout.template_help_screen, null);
            ImageView imageScreen = (ImageView) lview.findViewById(R.id.template_help_image);
            TextView textHelp = (TextView) lview.findViewById(R.id.template_help_text);

            // Resources are found by name with a 1-based index, so position 2 looks up drawable
            // help_image_3 and string help_page_3.
            int ressourceId = view.getContext().getResources().getIdentifier("help_image_" + (position + 1), "drawable", view.getContext().getPackageName());
            int helpTextId = view.getContext().getResources().getIdentifier("help_page_" + (position + 1), "string", view.getContext().getPackageName());

            textHelp.setText(helpTextId);
            imageScreen.setImageResource(ressourceId);
        }else{
            //Prikazi formu
            lview = LayoutInflater.from(view.getContext())
                    .inflate(R.layout.popup_window_tos, null);

            Button cancelButton = (Button) lview.findViewById(R.id.tos_popup_btn_ok);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // EventBus.getDefault() delivers the event to whichever subscribers are
                    // registered for EventPopup.
                    EventBus.getDefault().post(new EventPopup(true));
                }
            });

            WebView mWebViewTos = null;
            //// TOS Screen ///////////////////////////////////////////////////////////////
            mWebViewTos = (WebView) lview.findViewById(R.id.tos_popup_webview);
            WebSettings settings = mWebViewTos.getSettings();

            settings.setAllowFileAccess(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                settings.setAllowUniversalAccessFromFileURLs(true);
            }
            mWebViewTos.setPadding(0, 0, 0, 0);
            settings.setGeolocationEnabled(true);
            // This page loads tac.me.html whatever the language setting is.
            mWebViewTos.loadUrl("file:///android_asset/tac.me.html");
            Log.d("TOS","Stampa tos");

        }
        // The page must be added to the container here before it is returned, since destroyItem
        // later removes that same object from it.
        view.addView(lview, ViewPager.LayoutParams.MATCH_PARENT,ViewPager.LayoutParams.MATCH_PARENT);
        return lview;
    }

    public void addItem() {
        mSize++;
        notifyDataSetChanged();
    }

    /**
     * The count is clamped at 0, so calling this on an empty adapter leaves it empty.
     */
    public void removeItem() {
        mSize--;
        mSize = mSize < 0 ? 0 : mSize;
        notifyDataSetChanged();
    }
}
