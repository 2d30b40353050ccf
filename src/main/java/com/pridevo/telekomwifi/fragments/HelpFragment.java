/*
 * Builds the help screen: inflates screen_help, gives its ViewPager a HelpPageAdapter of slides,
 * binds the circle indicator to that pager and sets the activity title.
 */
package com.pridevo.telekomwifi.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pridevo.telekomwifi.R;
import com.pridevo.telekomwifi.tools.HelpPageAdapter;

import me.relex.circleindicator.CircleIndicator;

/**
 * Shows the help slides in a pager with its circle indicator.
 */
public class HelpFragment extends Fragment {

    /**
     * The framework re-creates fragments through this public no-argument constructor, so it has to
     * stay.
     */
    public HelpFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View rootView = inflater.inflate(R.layout.screen_help, container, false);

        ViewPager viewpager = (ViewPager) rootView.findViewById(R.id.help_screen_viewpager);
        CircleIndicator indicator = (CircleIndicator) rootView.findViewById(R.id.help_screen_Circle);
        viewpager.setAdapter(new HelpPageAdapter());
        indicator.setViewPager(viewpager);

        getActivity().setTitle(R.string.app_title_help);

        return rootView;
    }
}
