/*
 * Shows the settings screen from R.xml.preference_settings and reacts to a language change.
 * onCreate loads the XML preferences and attaches one shared listener to four keys. The listener
 * posts EventChangeLang(true) when "settings_lang" changes and always returns true, so every new
 * value is accepted and stored.
 */
package com.pridevo.telekomwifi.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.pridevo.telekomwifi.R;
import com.pridevo.telekomwifi.events.EventChangeLang;

import org.greenrobot.eventbus.EventBus;

/*
*   Prefence fragment in charge fo settin gonly while app is runig
*
*
* */

public class SettingFragment extends PreferenceFragmentCompat  {

    public SettingFragment() {

    }
    SharedPreferences sharedPref;
    SharedPreferences.Editor editor;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preference_settings);
        getActivity().setTitle(R.string.app_title_settings);

        sharedPref = getActivity().getSharedPreferences("settingsKey", Context.MODE_PRIVATE);
        editor = sharedPref.edit();
        // findPreference returns null for a key absent from the XML, and bindPreferenceChange
        // would then throw NullPointerException, so these four keys must match
        // preference_settings.
        bindPreferenceChange(findPreference("settings_wifi_auto_connect"));
        bindPreferenceChange(findPreference("settings_wifi_force_wifi"));
        bindPreferenceChange(findPreference("settings_wifi_enable"));
        bindPreferenceChange(findPreference("settings_lang"));

    }


    /**
     * Left empty because the preferences are added in onCreate instead.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }


    // Binding preference change listener.
    private static void bindPreferenceChange(Preference preference) {
        // Set the listener to watch for value changes.
        preference.setOnPreferenceChangeListener(savePreferenceChange);

    }

    /**
     * One static listener shared by all four preferences and all instances; returning true tells
     * the framework to keep the new value.
     */
    private static Preference.OnPreferenceChangeListener savePreferenceChange = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {

            // The event is posted from inside the change callback, before the framework stores the
            // new language value.
            if(preference.getKey().equals("settings_lang")){
                EventBus.getDefault().post(new EventChangeLang(true));
            }

            return true;
        }

    };


}
