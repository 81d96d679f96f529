// Stand-in for the Baidu content SDK (com.baidu.mobads.cpu): a drama (content id, sub-video id, title, cover, episode current/total, tabs); plain fields so Gson can store it.
package com.baidu.mobads.cpu.api;

import java.util.ArrayList;
import java.util.List;

public class CPUDramaResponse {
    private String contentId;
    private String subVideoId;
    private String title;
    private String coverImageUrl;
    private int current;
    private int total;
    private int represent;
    private List<String> tabs = new ArrayList<>();

    public String getDramaContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getDramaSubVideoId() {
        return subVideoId;
    }

    public void setSubVideoId(String subVideoId) {
        this.subVideoId = subVideoId;
    }

    public String getDramaTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDramaCoverImage() {
        return coverImageUrl;
    }

    public void setCoverImageUrl(String url) {
        this.coverImageUrl = url;
    }

    public int getCurrent() {
        return current;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getRepresent() {
        return represent;
    }

    public void setRepresent(int represent) {
        this.represent = represent;
    }

    public List<String> getTabs() {
        return tabs;
    }

    public void setTabs(List<String> tabs) {
        this.tabs = tabs;
    }
}
