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
}
