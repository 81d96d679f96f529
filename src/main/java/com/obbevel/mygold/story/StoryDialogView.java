/*
 * Builds the body of the story settings menu dialog by filling it with a reward cover view. It
 * sends analytics events named StorySettingDialog each time the dialog is shown or hidden.
 */
package com.obbevel.mygold.story;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.bytedance.sdk.nov.api.widget.AbsNovMenuDialogView;
import com.obbevel.mygold.RewardMainCoverView;
import com.obbevel.mygold.utils.AdCacheProvider;
import com.obbevel.mygold.utils.EventTracker2;

import java.util.Map;

public class StoryDialogView extends AbsNovMenuDialogView implements AdCacheProvider {

    /**
     * The context is cast to Activity, so this view can only be built from an Activity context.
     * The cover view fills the whole dialog, with its float buttons raised by 150 and no top
     * margin.
     */
    public StoryDialogView(@NonNull Context context) {
        super(context);
        RewardMainCoverView rewardMainCoverView = new RewardMainCoverView(context);
        rewardMainCoverView.setActivity((Activity) context);
        rewardMainCoverView.setFloatButtonsBottom(150);
        rewardMainCoverView.setMarginTop(0);
        rewardMainCoverView.setScene("StorySettingDialog");
        addView(rewardMainCoverView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }


    /**
     * Forwards to EventTracker2 with this view as the source. The show and hide hooks pass the
     * dialog name first and the action second.
     */
    @Override
    public void trackEvent(String eventName, String group, Map ext) {
        EventTracker2.track(this, eventName, group, ext);
    }

    @Override
    public void onMenuDialogHide() {
        super.onMenuDialogHide();
        trackEvent("StorySettingDialog", "hide", null);
    }

    @Override
    public void onMenuDialogShow() {
        super.onMenuDialogShow();
        trackEvent("StorySettingDialog", "show", null);
    }
}
