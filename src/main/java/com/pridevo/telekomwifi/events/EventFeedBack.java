/*
 * Event carrying one feedback submission, with getters only. It holds the comment text, an integer
 * rating and the text of the selected spinner item, as posted by FeedbackFragment.
 */
package com.pridevo.telekomwifi.events;

public class EventFeedBack {

    private String comment;
    private int rating;
    private String findOut;

    public EventFeedBack(String mComment,int mRating,String mFindOut){
        this.comment = mComment;
        this.rating = mRating;
        this.findOut = mFindOut;
    }
    public String getComment(){return comment;}
    public int getRating(){return rating;}
    public String getFindOut(){return  findOut;}
}
