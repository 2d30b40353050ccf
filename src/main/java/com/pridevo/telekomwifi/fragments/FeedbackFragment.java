/*
 * Feedback form that collects a comment, a star rating and a spinner choice, then posts them as
 * one EventFeedBack on the default EventBus. A submission needs a comment of at least two
 * characters; shorter input only shows an error toast. After posting, the comment text is cleared
 * and a confirmation toast is shown.
 */
package com.pridevo.telekomwifi.fragments;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.pridevo.telekomwifi.R;
import com.pridevo.telekomwifi.events.EventFeedBack;

import org.greenrobot.eventbus.EventBus;

public class FeedbackFragment extends Fragment {

    private EditText comment;
    private RatingBar ocjena;
    private Button submit;
    private LinearLayout forma,poruka;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getActivity().setTitle(R.string.app_title_feedback);
        View view = inflater.inflate(R.layout.fragment_feedback, container, false);

        comment = (EditText) view.findViewById(R.id.feedback_msg_text);
        ocjena = (RatingBar) view.findViewById(R.id.feedback_rating);
        submit = (Button) view.findViewById(R.id.feedback_btn_submit);
        final Spinner fideOut = (Spinner) view.findViewById(R.id.spinner);

        // The cast requires the rating bar's progress drawable to be a LayerDrawable with at least
        // three layers; the third layer is tinted with the given colour.
        LayerDrawable stars = (LayerDrawable) ocjena.getProgressDrawable();
        stars.getDrawable(2).setColorFilter(Color.parseColor("#e30074"), PorterDuff.Mode.SRC_ATOP);


        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // length > 1 means at least two characters, so "ok" passes and "k" fails. The
                // rating is cast to int, so a 3.5-star rating is sent as 3.
                if(comment.getText().length() > 1){
                    //send event
                    EventBus.getDefault().post(new EventFeedBack(comment.getText().toString(),(int) ocjena.getRating(),fideOut.getSelectedItem().toString()));

                    //Disable controlls
                    comment.setEnabled(false);
                    submit.setEnabled(false);
                    ocjena.setEnabled(false);

                    Toast.makeText(getActivity(), "Hvala na ocjeni!", Toast.LENGTH_SHORT).show();
                    // Clearing the text means a second click without new input falls into the
                    // too-short branch.
                    comment.setText("");
                    submit.setEnabled(true);
                    ocjena.setEnabled(true);
                }else {
                    Toast.makeText(getActivity(), "Greska, komentar suvise kratak", Toast.LENGTH_SHORT).show();
                }

            }
        });
        return view;
    }
}
