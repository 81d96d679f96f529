// Stand-in for the ByteDance novel SDK (com.bytedance.sdk.nov): reader callbacks (extra maps carry storyInfo, pageInfo, pageCount, isContentPage, chapterId).
package com.bytedance.sdk.nov.api.iface;

import android.app.Activity;

import com.bytedance.sdk.nov.api.model.NovStory;

import java.util.Map;

import kotlin.Pair;

public interface INovReaderListener {
    interface INovBackCallback {
    }

    void onEnter(Map<String, ?> extraInfo);

    void onExit(Map<String, ?> extraInfo);

    void onPageSelected(Map<String, ?> extraInfo);

    Pair<Boolean, String> onChapterSelected(Map<String, ?> extraInfo);

    void onBookEnd(Map<String, ?> extraInfo);

    void onBackPressed(Activity activity, NovStory story, INovBackCallback callback);

    boolean isDelegateBackPressed();
}
