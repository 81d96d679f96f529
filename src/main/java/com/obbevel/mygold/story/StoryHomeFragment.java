/*
 * Shows the novel SDK's story home widget inside this fragment, under a reward cover header that
 * carries a search entry. The widget is built only by addStoryData, which does nothing until the
 * SDK reports a successful start and stops building after the first success. It is first tried
 * when the view is created, then retried on a later visibility if no widget exists, and on an init
 * event with status 1. Once a widget exists, pause, resume, hidden, user-visible and destroy
 * callbacks are passed on to its fragment. After the view is destroyed, binding is null, so
 * callbacks that can run later check it first.
 */
package com.obbevel.mygold.story;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.sdk.djx.EMBaseSdk;
import com.bytedance.sdk.djx.IDJXWidget;
import com.bytedance.sdk.nov.api.NovSdk;
import com.bytedance.sdk.nov.api.iface.INovHomeListener;
import com.bytedance.sdk.nov.api.model.NovStory;
import com.bytedance.sdk.nov.api.params.NovWidgetHomeParams;
import com.google.common.collect.ImmutableMap;
import com.obbevel.mygold.ad.RewardAdManager;
import com.obbevel.mygold.databinding.FragmnetNovelBinding;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.service.AppServerBackend;
import com.obbevel.mygold.service.ReadTimerBackend;
import com.obbevel.mygold.ui.BaseFragment;
import com.obbevel.mygold.utils.ClickBinder;
import com.obbevel.mygold.utils.DisplayUtils;
import com.obbevel.mygold.utils.Logger;
import com.obbevel.mygold.utils.Refreshable;
import com.obbevel.mygold.utils.Refreshable2;
import com.obbevel.mygold.utils.StatusBarUtils;
import com.obbevel.mygold.utils.ViewUtils;
import com.obbevel.spdq.R;
import com.tencent.mmkv.MMKV;

import events.InitEvent;

import java.util.Map;

import spans.FontStyle;
import spans.MessageBuilder;

import app.feed.StoryAdCache;
import app.feed.StoryReaderManager;
import app.feed.StoryUtil;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.Subscribe;

public class StoryHomeFragment extends BaseFragment implements Refreshable, Refreshable2 {
    /**
     * Set in onCreateView and cleared in onDestroyView.
     */
    public FragmnetNovelBinding binding;
    /**
     * Stays null until addStoryData succeeds; lifecycle forwarding and refresh do nothing while it
     * is null.
     */
    public IDJXWidget storyWidget;
    /**
     * Set at the end of a successful addStoryData and never reset here, so any later call returns
     * early.
     */
    public boolean storyDataAdded;

    @Override
    public void onVisible() {
        super.onVisible();
        StatusBarUtils.setStatusBarDarkMode(getActivity(), true);
        // Refreshes the header on every visibility; binding is null once the view has been
        // destroyed.
        if (binding != null) binding.rewardCover.refreshHome();
    }

    @Override
    public void onVisibleExceptFirst() {
        super.onVisibleExceptFirst();
        // Retries a creation that failed earlier because the SDK had not started yet.
        if(storyWidget == null) addStoryData();
    }

    @Override
    public void onVisibleFirst() {
        super.onVisibleFirst();
        // Reads a multi-process MMKV flag; the ad cache is set up only when the flag is true, the
        // config exists and at least one of the two ad codes is non-empty.
        if(MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).decodeBool("story_detail_show_reward", false)) {
            AppServerBackend.Config config = AppServer.getConfig(getContext());
            if(config == null) return;
            if (!TextUtils.isEmpty(config.storyMiddlePageCode) || !TextUtils.isEmpty(config.storyInsertAdCode)) {
                StoryAdCache.getInstance().initialize();
            }
        }
    }

    @Override
    public void onClick(View view) {
        if(binding == null) return;
        // The top search button and the search layout inside the reward cover both open the search
        // screen.
        if(view == binding.search || view == binding.rewardCover.binding.searchLayout) {
            this.reportState("search", "click", null);
            Intent intent = new Intent(this.getContext(), StorySearchActivity.class);
            this.getContext().startActivity(intent);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmnetNovelBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (storyWidget != null) storyWidget.getFragment().onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (storyWidget != null) storyWidget.getFragment().onHiddenChanged(hidden);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInited(InitEvent event) {
        // Status 1 is handled as a successful SDK init; the null check skips the event once a
        // widget already exists.
        if (event.status == 1 && storyWidget == null) {
            reportState("dramaSdk_success", "showStoryData", null);
            addStoryData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (storyWidget != null) storyWidget.getFragment().onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (storyWidget != null) storyWidget.getFragment().onResume();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.fitStatusBarHeight(binding.statusBar);
        // The first attempt can fail if the SDK has not started; onInited or onVisibleExceptFirst
        // retries it later.
        addStoryData();

        binding.rewardCover.setScene("story_home");
        binding.rewardCover.refreshHome();
        if(binding.rewardCover.binding != null) {
            binding.rewardCover.binding.searchText.setText("搜索热门小说");
        }
        // When the home info says withdraw is shown, the top search button is hidden; otherwise it
        // is shown.
        binding.rewardCover.setHomeCallback(this::updateWithdrawVisibility);
        bindClickListeners(binding.search, binding.rewardCover.binding.searchLayout);
    }

    private void updateWithdrawVisibility(ReadTimerBackend.VideoHomeInfoRes res) {
        if (binding == null) return;
        binding.search.setVisibility(res.showWithdraw ? View.GONE : View.VISIBLE);
    }

    public final void addStoryData() {
        // The SDK check runs before the duplicate guard, so a not-started SDK is reported as a
        // failure even on repeated calls.
        if(!EMBaseSdk.isStartSuccess()) {
            Logger.info("xxq", "addStoryData: sdk 初始化还没完成");
            this.reportState("addStoryData_fail", "showStoryData", ImmutableMap.of("failReason", "sdk 初始化还没完成"));
            return;
        }
        if(storyDataAdded) {
            Logger.info("xxq","addStoryData: 已经添加过数据了");
            return;
        }
        this.reportState("addStoryData_success", "showStoryData", null);
        // The reader config is built for the home tab.
        NovWidgetHomeParams novWidgetHomeParams = new NovWidgetHomeParams(StoryReaderManager.getInstance().createReaderConfig(StoryUtil.homeTab));
        novWidgetHomeParams.setCanPullRefresh(true);
        // A 4dp top offset, converted to pixels.
        novWidgetHomeParams.setTopOffset(DisplayUtils.dpToPx(4.0F));
        novWidgetHomeParams.setHomeListener(new INovHomeListener() {
            @Override
            public void onItemClick(@NonNull NovStory item, @Nullable Map<String, ?> map) {
                // Preloads a reward ad for the current activity and reports the clicked story as a
                // map.
                RewardAdManager.preload(getActivity());
                reportState("story_home_item", "click", StoryUtil.storyToMap(item));
            }
        });
        storyWidget = NovSdk.factory().createStoryHome(novWidgetHomeParams);
        // The widget's fragment is attached as a child into storyContainer, whose id is the
        // target.
        addChildFragment(storyWidget.getFragment(), binding.storyContainer.getId());
        // Once the SDK's home view is laid out, bold the first tab and move the tab bar's padding into margins
        binding.storyContainer.post(new Runnable() {
            @Override
            public void run() {
                // Posting defers this until after layout; it returns if the widget fragment or its
                // view does not exist yet.
                if (getStoryWidget(StoryHomeFragment.this).getFragment() == null || getStoryWidget(StoryHomeFragment.this).getFragment().getView() == null) return;
                ViewGroup viewParent = (ViewGroup) getStoryWidget(StoryHomeFragment.this).getFragment().getView().findViewById(R.id.nov_home_scroller_layout);
                if (viewParent == null) return;
                // Only child index 1 is checked, and only if it is a TextView whose text exactly
                // matches the label is it replaced with a bold copy.
                if(viewParent.getChildAt(1) instanceof TextView) {
                    TextView textView = (TextView) viewParent.getChildAt(1);
                    if (TextUtils.equals(textView.getText(), "推荐榜")) {
                        textView.setText(MessageBuilder.create().append("推荐榜").setStyle(FontStyle.BOLD).build());
                    }
                }
                // The tab bar's parent must be a HorizontalScrollView; otherwise the padding is
                // left alone.
                viewParent = (ViewGroup) viewParent.findViewById(R.id.nov_home_tabs_layout).getParent();
                if (viewParent == null || !(viewParent instanceof HorizontalScrollView)) return;
                // Example: a left padding of 16 becomes padding 0 with left and right margins of
                // 16, so the right side takes the left value.
                int paddingLeft = viewParent.getPaddingLeft();
                viewParent.setPadding(0, 0, 0, 0);
                ViewUtils.setMargins(viewParent, paddingLeft, 0, paddingLeft, 0);
            }
        });
        // Set after the widget is built and the layout tweak is posted, so later calls stop at the
        // guard.
        storyDataAdded = true;
    }

    /**
     * Static accessor that the posted Runnable uses to read the current widget.
     */
    public static IDJXWidget getStoryWidget(StoryHomeFragment fragment) {
        return fragment.storyWidget;
    }

    @Override
    public void refresh() {
        if (storyWidget != null) {
            // Refresh scrolls the widget to the top and does nothing before the widget exists.
            storyWidget.scrollToTop();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (storyWidget != null) {
            storyWidget.getFragment().setUserVisibleHint(isVisibleToUser);
        }
    }

    public void bindClickListeners(View... views) {
        ClickBinder.bind(this, views);
    }
}
