// Stand-in for the ByteDance short-video SDK (com.bytedance.sdk.dp): options of the user profile widget (followed users or favourite videos).
package com.bytedance.sdk.dp;

public class DPWidgetUserProfileParam {
    public enum PageType {
        USER_FOCUS_PAGE,
        USER_FAVORITE_VIDEO_PAGE
    }

    public PageType pageType;

    public static DPWidgetUserProfileParam get() {
        return new DPWidgetUserProfileParam();
    }

    public DPWidgetUserProfileParam pageType(PageType type) {
        pageType = type;
        return this;
    }
}
