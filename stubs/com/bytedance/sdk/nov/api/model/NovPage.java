// Stand-in for the ByteDance novel SDK (com.bytedance.sdk.nov): one reader page: its chapter (numbered from 1) and its index inside the chapter.
package com.bytedance.sdk.nov.api.model;

public class NovPage {
    private final String chapterId;
    private final int pageIndex;

    public NovPage(String chapterId, int pageIndex) {
        this.chapterId = chapterId;
        this.pageIndex = pageIndex;
    }

    public String getChapterId() {
        return chapterId;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    @Override
    public String toString() {
        return "NovPage{chapterId=" + chapterId + ", pageIndex=" + pageIndex + "}";
    }
}
