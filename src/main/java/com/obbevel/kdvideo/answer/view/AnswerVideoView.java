/*
 * Shows one feed video's thumbnail with a two-option question and a streak panel, and submits the
 * chosen answer over HTTP. A host binds a FeedVideoItem with bindItem, which resets per-item
 * state, restores option highlights and sets the texts; option taps go through onClick to
 * requestAnswer. The item's clickAnswerItem field is the shared answer state: -1 unanswered, 100 a
 * request in flight, 1 correct, 2 wrong. After a correct answer with a positive streak the streak
 * panel slides in, and results go to EventBus, AnswerManager and the optional AnswerVideoListener.
 */
package com.obbevel.kdvideo.answer.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.obbevel.kdvideo.LianduiAdapter;
import com.obbevel.kdvideo.answer.model.AnswerQuestionsResultModel;
import com.obbevel.mygold.service.FeedVideoItem;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.ui.ResizableImageView;
import com.obbevel.mygold.utils.ActivityCallback;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.mygold.utils.DisplayUtils;
import com.obbevel.mygold.utils.Reporter;
import com.obbevel.mygold.utils.SafeClickListener;
import com.obbevel.mygold.utils.ToastUtils;
import com.obbevel.mygold.view.imageview.view.LoadImageView;
import com.obbevel.spdq.R;
import com.tencent.mmkv.MMKV;

import events.LoginRequestEvent;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import cache.VideoPreloader;

import answer.AnswerApi;
import answer.AnswerManager;
import events.AnswerSuccessEvent;
import answer.AnswerVideoListener;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 答题播放器View
 */

public class AnswerVideoView extends ConstraintLayout implements View.OnClickListener {

    /**
     * 答题控件
     */
    public ConstraintLayout answerContainer;
    public AppCompatTextView questionView;
    public AnswerItemView answerItemOne;
    public AnswerItemView answerItemTwo;
    public LoadImageView fingerGuideView;
    public View loadingView;
    public ImageView playIcon;
    public ResizableImageView thumbView;

    /**
     * 连对相关
     */
    public TextView lianduIncome;
    public RecyclerView lianduRecyclerView;
    public ConstraintLayout lianduContent;

    /**
     * 其他
     */
    public Runnable guideRunnable;
    public AnimatorSet activeAnimatorSet;
    public Runnable hideRunnable;  // 待取消的延时任务
    public ObjectAnimator slideAnimator;  // 连对item动画
    public AnswerVideoListener videoPlayListener;
    public LianduiAdapter lianduAdapter;

    public int position = 0;
    public int loadCount = 0;
    public boolean isPlaying = false;
    /**
     * When true and AppServer.hasBaseLogged() is false, onClick posts a LoginRequestEvent instead
     * of answering.
     */
    public boolean requireLogin;
    /**
     * bindItem swaps a null argument for an empty FeedVideoItem, so code that reads item.guideIdx
     * or item.clickAnswerItem does not null-check it.
     */
    public FeedVideoItem item = new FeedVideoItem();

    public AnswerVideoView(Context context) {
        this(context, null);
    }

    public AnswerVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other two constructors chain here, so initViews runs once per instance.
     */
    public AnswerVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public int getPosition() {
        return position;
    }

    public String getSrc() {
        return item == null ? "" : item.video;
    }

    public final void initViews() {
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflating with this view as root attaches the layout's children directly into this
        // ConstraintLayout.
        final View rootView = inflater.inflate(R.layout.view_video_answer, this);
        loadCount = 0;
        loadingView = rootView.findViewById(R.id.loading);

        playIcon = rootView.findViewById(R.id.img_play);
        thumbView = rootView.findViewById(R.id.img_thumb);

        questionView = rootView.findViewById(R.id.tv_question);
        // Uniform auto-sizing lets a long question shrink from 15 dip down to 9 dip in 1 dip
        // steps.
        TextViewCompat.setAutoSizeTextTypeWithDefaults(questionView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                questionView,
                9, // 最小尺寸（dp）
                15, // 最大尺寸（dp）
                1, // 增长步长
                TypedValue.COMPLEX_UNIT_DIP
        );
        answerContainer = rootView.findViewById(R.id.item_cl_answer_content);
        answerItemOne = rootView.findViewById(R.id.answer_item_1);
        answerItemTwo = rootView.findViewById(R.id.answer_item_2);
        // Both option views route through onClick, which tells them apart by view id.
        answerItemOne.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                AnswerVideoView.this.onClick(v);
            }
        });
        answerItemTwo.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                AnswerVideoView.this.onClick(v);
            }
        });
        fingerGuideView = rootView.findViewById(R.id.img_finger_click_guide);

        // The play icon and the whole view get separate DebouncedClickListener instances, so each
        // keeps its own pending flag.
        playIcon.setOnClickListener(new DebouncedClickListener(this));
        setOnClickListener(new DebouncedClickListener(this));

        // 连对
        lianduRecyclerView = (RecyclerView) rootView.findViewById(R.id.rcv_ld);
        lianduContent = (ConstraintLayout) rootView.findViewById(R.id.cl_ld_content);
        lianduIncome = (TextView) rootView.findViewById(R.id.tv_ld_income);

        lianduRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        lianduAdapter = new LianduiAdapter();
        lianduRecyclerView.setAdapter(lianduAdapter);
    }

    /**
     * 区分单击与双击：50ms 内的第二次点击视为双击
     */
    public static class DebouncedClickListener implements View.OnClickListener {

        private static final long DOUBLE_TAP_TIMEOUT = 50;
        /**
         * A weak reference lets the view be collected even while a delayed click task is still
         * queued.
         */
        public WeakReference<AnswerVideoView> viewRef;
        public boolean pending;

        public DebouncedClickListener(AnswerVideoView videoView) {
            this.pending = false;
            this.viewRef = new WeakReference<>(videoView);
        }

        /**
         * Example: a tap at 0 ms sets pending and posts a task for 50 ms; a second tap at 30 ms
         * clears pending and calls onThumbClick, so the task at 50 ms finds pending false and does
         * nothing. A lone tap leaves pending true, and the task calls onPlayIconClick.
         */
        @Override
        public void onClick(View v) {
            AnswerVideoView videoView = viewRef.get();
            if (videoView == null) return;
            if (!pending) {
                pending = true;
                videoView.postDelayed(() -> DebouncedClickListener.this.performDelayedClick(videoView, v), DOUBLE_TAP_TIMEOUT);
            } else {
                pending = false;
                videoView.onThumbClick(v);
            }
        }

        private void performDelayedClick(AnswerVideoView videoView, View v) {
            if (pending) {
                pending = false;
                videoView.onPlayIconClick(v);
            }
        }
    }

    public final void onPlayIconClick(View v) {
    }

    public final void onThumbClick(View view) {
    }

    /**
     * Logs under the fixed tag "FullScreenVideoView" with zero durations; extra may be null.
     */
    public final void reportEvent(String act, String state, Map<String, String> extra) {
        Reporter.logEventNoDuration("FullScreenVideoView", "", 0, 0, act, state, extra);
    }

    @Override
    public void onClick(View v) {
        if (requireLogin && !AppServer.hasBaseLogged()) {
            EventBus.getDefault().post(new LoginRequestEvent(false));
            return;
        }
        switch (v.getId()) {
            case R.id.answer_item_1:
                // answer_item_1 submits option id 2 and answer_item_2 option id 1, matching
                // bindItem, which puts options.get(1) on item one and options.get(0) on item two.
                reportEvent("answer_item_down", "click" + item.guideIdx, null);

                // 做了引导的情况
                hideGuide();

                // Setting 100 before the request marks it in flight. Further taps then get the
                // slow-network toast instead of a second submission, until the callback writes -1,
                // 1 or 2.
                if (item.clickAnswerItem == -1) {
                    item.clickAnswerItem = 100;
                    requestAnswer(v, 2);
                } else if (item.clickAnswerItem == 1 || item.clickAnswerItem == 2) {
                    ToastUtils.showContextToast(getContext(), "本题答过了，滑动下一个视频继续吧", Toast.LENGTH_SHORT);
                } else if (item.clickAnswerItem == 100) {
                    ToastUtils.showThrottledToast(getContext(), "网络慢，请稍后");
                }
                break;
            case R.id.answer_item_2:
                reportEvent("answer_item_up", "click" + item.guideIdx, null);

                // 做了引导的情况
                hideGuide();

                if (item.clickAnswerItem == -1) {
                    item.clickAnswerItem = 100;
                    requestAnswer(v, 1);
                } else if (item.clickAnswerItem == 1 || item.clickAnswerItem == 2) {
                    ToastUtils.showContextToast(getContext(), "本题答过了，滑动下一个视频继续吧", Toast.LENGTH_SHORT);
                } else if (item.clickAnswerItem == 100) {
                    ToastUtils.showThrottledToast(getContext(), "网络慢，请稍后");
                }
                break;
        }
    }

    @Override
    public void onDetachedFromWindow() {

        // Resets playback counters so a reattached view starts from a fresh load state.
        isPlaying = false;
        loadCount = 0;

        // 保持显示缩略图
        thumbView.setAlpha(1.f);

        // The preloader is released only when the item has a video URL.
        if (!Strings.isNullOrEmpty(item.video)) {
            VideoPreloader.getInstance(getContext()).release(item.video);
        }

        hideGuide();

        lianduContent.setVisibility(GONE);

        super.onDetachedFromWindow();
    }

    /**
     * Rebinds this recycled view to a new item. Per-item state is reset first, then the option
     * states, texts and ad icon are derived from the item.
     */
    public void bindItem(FeedVideoItem item, int position, boolean requireLogin) {
        // 清理可能残留的延时任务
        if (hideRunnable != null) {
            removeCallbacks(hideRunnable);
            hideRunnable = null;
        }

        this.requireLogin = requireLogin;
        isPlaying = false;
        if (item == null) {
            item = new FeedVideoItem();
        }
        this.position = position;
        loadCount = 0;
        this.item = item;

        // A 1 ms fade hides the play icon almost at once while still going through the view
        // animator.
        playIcon.animate().alpha(0).setDuration(1).start();

        if (!Strings.isNullOrEmpty(item.img)) {
            thumbView.setAlpha(1.0f);
            ApiClient.images().load(item.img).into(thumbView);
        }

        int guideIdx = this.item.guideIdx;
        // clickAnswerItem 100 matches no branch, so option states and container visibility stay as
        // they were. Only -1 hides the answer container. Example: with clickAnswerItem 1, guideIdx
        // 1 marks item two as state 1; any other guideIdx marks item one.
        if (item.clickAnswerItem == -1) {
            // 未作答，清除选项状态
            answerItemOne.setState(0);
            answerItemTwo.setState(0);
            answerContainer.setVisibility(View.INVISIBLE);

        } else if (item.clickAnswerItem == 1) {
            if (guideIdx == 1) {
                answerItemTwo.setState(1);
                answerItemOne.setState(0);
            } else {
                answerItemTwo.setState(0);
                answerItemOne.setState(1);
            }

        } else if (item.clickAnswerItem == 2) {
            if (guideIdx == 1) {
                answerItemTwo.setState(0);
                answerItemOne.setState(2);
            } else {
                answerItemTwo.setState(2);
                answerItemOne.setState(0);
            }
        }

        fingerGuideView.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(item.question)) {
            if (TextUtils.equals("mi", "dev")) {
                questionView.setText(Html.fromHtml(item.question) + " " + item.guideIdx);
            } else {
                questionView.setText(Html.fromHtml(item.question));
            }
        }

        // 设置选项文字
        List<String> options = item.options;
        // Texts are applied only for exactly two options; otherwise the option views keep their
        // current text.
        if (options != null && options.size() == 2) {
            answerItemTwo.setText(item.options.get(0));
            answerItemOne.setText(item.options.get(1));
        }

        // INVISIBLE rather than GONE keeps the panel laid out, so slideInContent can read a real
        // width.
        lianduContent.setVisibility(INVISIBLE);

        setVideoIconState(this.item.showAdIcon);

    }

    public void onAutoStart() {
        // Shows the loading view at 0.8 alpha and reports an auto start, with null src and rid
        // sent as empty strings.
        loadingView.animate().alpha(0.8f).setDuration(1).start();
        reportEvent("start", "auto", ImmutableMap.of("src", Strings.nullToEmpty(item.video), "rid", Strings.nullToEmpty(item.rid)));
    }

    // 连对item滑入
    public final void slideInContent() {

        // The panel starts one panel width plus 15 dp to the right of its current translation and
        // returns there over 180 ms. Example: width 300 px, 15 dp as 45 px, translation 0, so x
        // runs from 345 to 0.
        slideAnimator = ObjectAnimator.ofFloat(lianduContent, View.TRANSLATION_X.getName(), lianduContent.getTranslationX() + lianduContent.getWidth() + DisplayUtils.dpToPx(15), lianduContent.getTranslationX());
        slideAnimator.setDuration(180);
        slideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The panel becomes visible only when the animation starts, so it shows up at the
                // offset start position.
                lianduContent.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Clearing the field on end leaves slideAnimator non-null only while a slide is
                // running.
                slideAnimator = null;
            }
        });
        slideAnimator.start();
    }

    public void showThumb(boolean isLandscape) {
        // Only the landscape case restores the thumbnail and play icon; portrait calls change
        // nothing.
        if (isLandscape) {
            thumbView.animate().alpha(1.0f).setDuration(1).start();
            playIcon.animate().alpha(0.8f).setDuration(1).start();
        }
    }


    public final void hideGuide() {
        // 清除定时任务
        removeCallbacks(guideRunnable);

        // 隐藏手指引导并结束正在执行的动画
        fingerGuideView.setVisibility(GONE);
        if (activeAnimatorSet != null) {
            activeAnimatorSet.end();
            activeAnimatorSet = null;
        }
    }


    /**
     * Clears the ad badge on both options, then shows it on at most one: guideIdx 1 picks item
     * two, 2 picks item one, and any other value shows none.
     */
    public void setVideoIconState(boolean showAdVideoIcon) {

        answerItemTwo.setAdVideoVisibility(View.GONE);
        answerItemOne.setAdVideoVisibility(View.GONE);

        if (showAdVideoIcon) {
            int guideIdx = item.guideIdx;
            if (guideIdx == 1) {
                answerItemTwo.setAdVideoVisibility(View.VISIBLE);
            } else if (guideIdx == 2) {
                answerItemOne.setAdVideoVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * id is the option id sent to the server, and view is the tapped AnswerItemView that gets
     * restyled with the result.
     */
    public final void requestAnswer(View view, int id) {
        if (item == null) {
            return;
        }

        Reporter.flushLogs();
        // The callback updates the item that was answered, even if bindItem has since bound this
        // view to another item.
        final FeedVideoItem answeredItem = item;
        // The view's Context must be an Activity for this cast to succeed.
        ApiClient.http().create(AnswerApi.class).submitAnswer(id, item.vid).enqueue(new ActivityCallback<AnswerQuestionsResultModel>((Activity) getContext()) {

            @Override
            public void handleFailure(Call<AnswerQuestionsResultModel> call, Throwable t) {
                // A failed request returns the item to unanswered so the user can tap again.
                answeredItem.clickAnswerItem = -1;
            }

            @Override
            public void handleResponse(Call<AnswerQuestionsResultModel> call, Response<AnswerQuestionsResultModel> response) {
                AnswerQuestionsResultModel data = response.body();
                // Reset first: with a null body or a login error, the item stays unanswered and
                // can be retried.
                answeredItem.clickAnswerItem = -1;
                if (data == null) {
                    return;
                }

                // error 2 means the server wants a login, so an optional server message is shown
                // and a LoginRequestEvent is posted.
                if (data.error == 2) {
                    reportEvent("answerLogin", "answer", null);

                    // 请先登录
                    answeredItem.clickAnswerItem = -1;
                    if (!TextUtils.isEmpty(data.message)) {
                        ToastUtils.showShortToast(getContext(), data.message);
                    }
                    EventBus.getDefault().post(new LoginRequestEvent());
                    return;
                }

                if (item != null) {
                    // The result is stored on the answered item, so a later bindItem restores the
                    // highlight even if this view moved on.
                    answeredItem.clickAnswerItem = data.success ? 1 : 2;
                    if (data.success) {
                        reportEvent("answerSuccess", "answer", null);
                        AnswerManager.getInstance().onAnswerCorrect();
                        MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).encode("key_has_answer_success", true);
                    } else {
                        reportEvent("answerFail", "answer", null);
                        AnswerManager.getInstance().onAnswerWrong();
                    }

                    AnswerItemView answerItemView = (AnswerItemView) view;
                    // The option view is restyled only while this view still shows the answered
                    // item.
                    if (item == answeredItem) {
                        answerItemView.setState(data.success ? 1 : 2);
                    }

                    if (data.success) {
                        // 答对了，展示连对
                        if (data.consecutiveNumber > 0 && item == answeredItem) {
                            lianduAdapter.setConsecutiveNumber(data.consecutiveNumber);
                            // The percent sign is appended outside String.format so it is not read
                            // as a format specifier; increment 5 gives "收益 +5%".
                            lianduIncome.setText(String.format("收益 +%d", data.increment) + "%");
                            // slideInContent reads the panel's width and translation when the
                            // posted task runs.
                            lianduContent.post(() -> slideInContent());
                        }

                        // 通知答题成功
                        EventBus.getDefault().post(new AnswerSuccessEvent(data));
                    }

                    // 上报答题完成
                    reportEvent("answerCompleteShowAd", data.adMode + "", ImmutableMap.of("adId", Strings.nullToEmpty(data.adCode)));

                    if (videoPlayListener != null) {
                        // The listener receives the answered item, which may differ from the one
                        // now bound.
                        videoPlayListener.onAnswerResult(answeredItem, data);
                    }
                }
            }
        });
    }

    /**
     * Holds a single listener; a new call replaces the previous one, and null stops result
     * callbacks.
     */
    public void setVideoPlayListener(AnswerVideoListener l) {
        videoPlayListener = l;
    }
}
