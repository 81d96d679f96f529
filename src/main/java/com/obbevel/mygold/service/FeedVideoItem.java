package com.obbevel.mygold.service;

import java.util.List;

/**
 * A user video or post in feeds, searches and profiles.
 */
public class FeedVideoItem {
    public String uid;
    public String rid;
    public String key;
    public String author;
    public String avatar;
    public String title;
    public String tag;
    public String img;
    public String sImg;
    public String video;
    public String duration;
    public String date;
    public String stars;
    public String comment;
    public int follow;
    public int like;
    public List<UgcVideoServiceBackend.ImageItem> images;

    // Quiz videos (kdvideo answer feed): the question id sent with the answer, the question, its
    // two options, which option the guide points at (1 or 2), whether the ad icon shows, and the
    // answer state: -1 unanswered, 100 a request in flight, 1 correct, 2 wrong.
    public String vid;
    public String question;
    public List<String> options;
    public int guideIdx;
    public boolean showAdIcon;
    public int clickAnswerItem = -1;
}
