/*
 * Shows a banner image and, every 10 seconds, swaps it for a drawable picked at random by name.
 * onCreateView keeps the ImageView and starts the timer; the runnable calls changeBaner and
 * reposts itself on the same Handler.
 */
package com.pridevo.telekomwifi;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class MainActivityFragment extends Fragment {
    private ImageView mImage;
    private Handler mHandler;

    /**
     * Reschedules itself, so the banner changes every 10 s until onDestroyView removes it.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            changeBaner();
            mHandler.postDelayed(mRunnable, 10000);
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_baner, container, false);
        mImage = (ImageView) view.findViewById(R.id.baner);
        useHandler();
        return view;
    }

    /**
     * Creates the Handler on the calling thread, the main thread when called from onCreateView, so
     * each run may touch mImage; the first swap comes 10 s after the view is built.
     */
    public void useHandler() {
        mHandler = new Handler();
        mHandler.postDelayed(mRunnable, 10000);
    }

    @Override
    public void onDestroyView() {
        // The view that onCreateView started the loop for is gone; a new view starts its own.
        mHandler.removeCallbacks(mRunnable);
        super.onDestroyView();
    }

    private void changeBaner() {
        try {
            String filename = String.format("banner%d_2x1", getRandom());

            // getIdentifier returns 0 when no drawable has that name.
            int id = getResources().getIdentifier(filename, "drawable", getActivity().getPackageName());

            mImage.setImageResource(id);
        } catch ( Exception rMes ) {
            Log.d ( "change Baner", rMes.getMessage() );
        }
    }

    private int getRandom() {
        // upperbound is 3, 4 or 5 and the result runs from 1 to upperbound, so low numbers come up
        // more often: with upperbound 4 and a draw of 0.6, 2.4 + 1 truncates to 3.
        int upperbound = (int)((Math.random() * 3) + 3);

        return ((int) ((Math.random() * upperbound) + 1));
    }

}
