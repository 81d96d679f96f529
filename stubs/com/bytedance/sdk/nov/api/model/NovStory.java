// Stand-in for the ByteDance novel SDK (com.bytedance.sdk.nov): a story as the service answers it (index is the last chapter read).
package com.bytedance.sdk.nov.api.model;

import java.util.ArrayList;
import java.util.List;

public class NovStory {
    private int id;
    private String title;
    private String author;
    private String desc;
    private String coverImage;
    private int imageType;
    private int categoryId;
    private String categoryName;
    private int total;
    private int index;
    private float progress;
    private int statsCount;
    private long favoriteTime;
    private boolean favorite;
    private final List<String> chapterTitles = new ArrayList<>();
    private final List<List<String>> chapterPages = new ArrayList<>();

    public NovStory(int id, String title, String author, String desc, String coverImage, int imageType,
                    int categoryId, String categoryName, int statsCount) {
        this.id = id;
        this.title = title;
        this.author = author;
        this.desc = desc;
        this.coverImage = coverImage;
        this.imageType = imageType;
        this.categoryId = categoryId;
        this.categoryName = categoryName;
        this.statsCount = statsCount;
    }

    public NovStory copy() {
        NovStory c = new NovStory(id, title, author, desc, coverImage, imageType, categoryId, categoryName, statsCount);
        c.total = total;
        c.index = index;
        c.progress = progress;
        c.favoriteTime = favoriteTime;
        c.favorite = favorite;
        c.chapterTitles.addAll(chapterTitles);
        c.chapterPages.addAll(chapterPages);
        return c;
    }

    public void addChapter(String chapterTitle, List<String> pages) {
        chapterTitles.add(chapterTitle);
        chapterPages.add(pages);
        total = chapterTitles.size();
    }

    public List<String> getChapterTitles() {
        return chapterTitles;
    }

    public List<List<String>> getChapterPages() {
        return chapterPages;
    }

    public void setReadState(int index, float progress, boolean favorite, long favoriteTime) {
        this.index = index;
        this.progress = progress;
        this.favorite = favorite;
        this.favoriteTime = favoriteTime;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public String getDesc() {
        return desc;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public int getImageType() {
        return imageType;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public int getTotal() {
        return total;
    }

    public int getIndex() {
        return index;
    }

    public float getProgress() {
        return progress;
    }

    public int getStatsCount() {
        return statsCount;
    }

    public long getFavoriteTime() {
        return favoriteTime;
    }

    public boolean isFavorite() {
        return favorite;
    }

    @Override
    public String toString() {
        return "NovStory{id=" + id + ", title=" + title + "}";
    }
}
