/*
 * Plays a drama's episodes in a player view and handles the per-episode like button, the episode
 * picker sheet and the unlock and ad-preload flow. Player callbacks keep currentEpisode and
 * drama.current in sync, refresh the like state and post an unlock request on EventBus for each
 * selected episode. They also report view and completion events and save history. A
 * DramaUnlockMessage delivered on the main thread stores preload-ad settings and unlocks a
 * position in the player. A one-second ticker counts played seconds and preloads that ad once,
 * when the end of the episode is near. Handler, binding and ticker are shared state, and each
 * lifecycle callback cancels, restarts or nulls them.
 */
package com.obbevel.mygold.drama.rongliang;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbevel.mygold.drama.DramaVideoListener;

import com.airbnb.lottie.LottieAnimationView;
import com.google.common.base.Strings;
import com.obbevel.mygold.BaseActivity;
import com.obbevel.mygold.RewardMainCoverView;
import com.obbevel.mygold.ad.DialogAdManager;
import com.obbevel.mygold.ad.RewardAdManager;
import com.obbevel.mygold.chat.AdReportHelper;
import com.obbevel.mygold.databinding.ActivityRonglaingDramaPlayerBinding;
import com.obbevel.mygold.drama.DramaHistoryCache;
import com.obbevel.mygold.drama.DramaItem;
import com.obbevel.mygold.drama.DramaLikeStore;
import com.obbevel.mygold.message.DramaUnlockMessage;
import com.obbevel.mygold.service.ReadTimerBackend;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.mygold.utils.Logger;
import com.obbevel.mygold.utils.Reporter;
import com.obbevel.mygold.utils.StatusBarUtils;
import com.obbevel.mygold.utils.TimeUtils;
import com.obbevel.spdq.R;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RongLiangDramaPlayerActivity extends BaseActivity {
    public ActivityRonglaingDramaPlayerBinding binding;
    public ImageView starImage1, starImage2;
    public LottieAnimationView starLottie;
    public TextView heartsView;
    /**
     * This is a 1-based episode number, copied into drama.current wherever it changes.
     */
    public int currentEpisode;
    public DramaItem drama;

    public Handler handler;
    public Runnable progressTicker;

    /**
     * durationSeconds is the truncated video duration. playedSeconds counts ticker runs and is
     * reset to 0 at each video start.
     */
    public int durationSeconds = 0, playedSeconds = 0;

    /**
     * These three fields hold the last DramaUnlockMessage. preloadTadvType is the number of
     * seconds before the end at which to preload. preloadAdType 0 selects RewardAdManager, and any
     * other value selects DialogAdManager.
     */
    public String preloadAdId;
    public int preloadTadvType;
    public int preloadAdType;

    public RongLiangDramaListDialog episodeDialog;
    public boolean unlockAll;
    public RewardMainCoverView coverView;
    /**
     * This flag limits the preload to at most once per video start.
     */
    public boolean adShown = false;

    private void applyVideoInfo(ReadTimerBackend.VideoHomeInfoRes info) {
        if (info != null) {
            // A null info keeps the previous unlockAll value.
            unlockAll = info.unlockAll;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        needStatusBarSetup = true;

        if(savedInstanceState != null) {
            // The bundle is emptied before super.onCreate, so the base class restores nothing from
            // it.
            savedInstanceState.clear();
        }
        super.onCreate(savedInstanceState);

        binding = ActivityRonglaingDramaPlayerBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        StatusBarUtils.setStatusBarDarkMode(this, false);

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // One sheet instance is reused for every press of the select button.
        episodeDialog = new RongLiangDramaListDialog();

        // 初始化按钮
        starLottie = findViewById(R.id.starLottie);
        starImage1 = findViewById(R.id.starImage1);
        starImage2 = findViewById(R.id.starImage2);
        heartsView = findViewById(R.id.hearts);
        coverView = findViewById(R.id.cover);
        coverView.setFloatButtonsBottom(125);
        String from;
        if (getIntent().hasExtra("from")) {
            from = getIntent().getStringExtra("from");
        } else {
            from = "drama_player";
        }
        // The scene comes from the "from" extra and defaults to "drama_player".
        coverView.setScene(from);
        coverView.setHomeCallback(this::applyVideoInfo);

        // 设置剧集选择监听器
        episodeDialog.setOnEpisodeSelectListener(this::onEpisodeSelected);

        // 点赞按钮点击事件
        findViewById(R.id.star_box).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle follows the stored like state of the current episode, not the icon
                // that is currently shown.
                if (DramaLikeStore.isLiked(drama.id + "", currentEpisode + "")) {
                    unlikeDrama();
                } else {
                    likeDrama();
                }
            }
        });


        // 选集按钮点击事件
        findViewById(R.id.select_drama).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = "《" + drama.title + "》" + "·";
                String content = title + " 已完结共" + drama.totalOfEpisodes + "集";
                // The current unlockAll is passed on each open, so lock icons reflect the latest
                // home info.
                episodeDialog.setDramaData(content, drama, unlockAll);
                episodeDialog.show(getSupportFragmentManager(), "select_drama");
            }
        });

        // Without a drama or its id the activity finishes. The click listeners set above read
        // drama only when clicked, so they never run with it missing.
        drama = getIntent().getParcelableExtra("drama");
        if (drama == null || TextUtils.isEmpty(drama.id)) {
            finish();
            return;
        }
        // The "pos" extra defaults to 1 and sets both the activity's episode and drama.current.
        drama.current = currentEpisode = getIntent().getIntExtra("pos", 1);
        updateLikeState(DramaLikeStore.isLiked(drama.id + "", currentEpisode + ""));
        // 返回元素
        findViewById(R.id.back_btn).setOnClickListener(view -> onBackClick(view));

        handler = new Handler();
        progressTicker = this::onProgressTick;
        binding.playerView.setDrama(drama, aBoolean -> onPlayStateChanged(aBoolean));
        binding.playerView.setVideoPlayListener(new DramaVideoListener() {
            @Override
            public void onVideoSelected(DramaItem dramaVideo) {
                if (dramaVideo != null) {
                    // After currentEpisode is updated, the like icon and count are refreshed for
                    // the new episode. An unlock request is then posted for it.
                    currentEpisode = dramaVideo.pos;
                    drama.current = currentEpisode;

                    boolean isLiked = DramaLikeStore.isLiked(drama.id + "", dramaVideo.pos + "");
                    updateLikeState(isLiked);

                    requestUnlockAd(dramaVideo);
                }

                if (coverView != null) {
                    coverView.refreshHome();
                }
            }

            @Override
            public void onNeedUnlock(DramaItem dramaVideo) {
                requestUnlockAd(dramaVideo);
            }

            @Override
            public void onVideoComplete(DramaItem dramaVideo) {
                // 上报播放完成
                report("stopplay", "rldrama", dramaVideo.toMap());

                // Completion is sent to the backend. Both success and failure flush the logs and
                // notify AdReportHelper, so that step runs whatever the network result.
                Call<Void> req = ApiClient.getInstance().create(ReadTimerBackend.class).dramaVideoCompleted(drama.src, drama.id + "", currentEpisode, drama.totalOfEpisodes, drama.title, drama.classifyId,
                        "player", drama.scene);
                req.enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        Reporter.flushLogs();
                        AdReportHelper.onDramaCompleted(RongLiangDramaPlayerActivity.this);
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        Reporter.flushLogs();
                        AdReportHelper.onDramaCompleted(RongLiangDramaPlayerActivity.this);
                    }
                });
            }

            @Override
            public void onVideoStart(DramaItem dramaVideo) {
                // Pending ticks are cleared before one is posted, so only one ticker chain runs at
                // a time.
                handler.removeCallbacksAndMessages(null);
                playedSeconds = 0;
                adShown = false;

                // The duration string is parsed as seconds and truncated, so "95.7" gives 95. A
                // null or non-numeric string makes parseFloat throw.
                float sec = Float.parseFloat(dramaVideo.duration);
                durationSeconds = (int) (sec);
                handler.postDelayed(progressTicker, 1000);

                // 上报播放
                report("view", "rldrama", dramaVideo.toMap());

                DramaHistoryCache.saveDramaPosition(dramaVideo.src, dramaVideo.id, currentEpisode);
            }

            @Override
            public void onVideoPause(DramaItem bcVideo) {
                if (handler != null) {
                    // Pausing stops the ticker, and resume reposts it, so playedSeconds counts
                    // only playing time.
                    handler.removeCallbacksAndMessages(null);
                }
                setVideoState(false);
            }

            @Override
            public void onVideoResume(DramaItem bcVideo) {
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                    handler.postDelayed(progressTicker, 1000);
                }
                setVideoState(true);
            }
        });

        updateSelectDramaTitle();

        if (drama != null) {
            // referrer is set to the drama's scene and is passed to every report call.
            referrer = drama.scene;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The player is released, then binding is cleared so later callbacks such as
        // onMessageEvent and setVideoState skip their work.
        binding.playerView.release();
        binding = null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DramaUnlockMessage message) {
        // The preload settings are replaced even when binding is gone. Only the unlock needs the
        // player.
        preloadAdId = message.preloadAd;
        preloadTadvType = message.preloadTADV;
        preloadAdType = message.preloadAdType;
        if (binding != null) {
            binding.playerView.unlockPosition(message.dramaPosition);
        }
    }

    private void onPlayStateChanged(Boolean aBoolean) {
        if (aBoolean) {
            updateSelectDramaTitle();
        }
    }

    public final void updateSelectDramaTitle() {
        TextView selectDramaTitle = findViewById(R.id.select_drama_title);
        String title = "《" + drama.title + "》" + "·";
        // This builds the same title text that the select button passes to the sheet.
        title = title + " 已完结共" + drama.totalOfEpisodes + "集";
        selectDramaTitle.setText(title);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (binding != null) {
            // The player is paused and the UI is switched to its paused look. onResume only
            // resumes the player.
            binding.playerView.pause(false);
            setVideoState(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (binding != null) {
            binding.playerView.resume();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // The ticker stops along with playback, so no ticks run while the activity is stopped.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (binding != null) {
            binding.playerView.stop(false);
        }
    }


    // 返回键点击事件处理方法
    private void onBackClick(View view) {
        finish();
    }

    /**
     * Builds an unlock request from the episode and posts it on EventBus. refer comes from the
     * activity's drama scene, not from the episode. The UI is then switched to its paused look.
     */
    public final void requestUnlockAd(DramaItem dramaVideo) {
        Logger.info("xxq", "needShowAd: 判断是否需要显示广告 " + dramaVideo.title);

        ReadTimerBackend.UnlockDramaReq req = new ReadTimerBackend.UnlockDramaReq();
        req.dramaId = dramaVideo.id;
        req.dramaPos = dramaVideo.pos + "";
        req.name = dramaVideo.title;
        req.image = dramaVideo.coverImgUrl;
        req.dramaSrc = dramaVideo.src;
        req.refer = drama.scene;

        EventBus.getDefault().post(req);

        setVideoState(false);
    }

    public final void likeDrama() {
        // The stored state and the icon change before the server call, and both server callbacks
        // are empty. A failed request therefore leaves the local like in place.
        DramaLikeStore.setLiked(drama.id + "", currentEpisode + "", true);
        updateLikeState(true);

        starLottie.playAnimation();

        ApiClient.getInstance().create(ReadTimerBackend.class).like(drama.src, drama.id + "", currentEpisode + "", drama.title).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {

            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {

            }
        });
    }

    public final void updateLikeState(boolean isLiked) {
        if (isLiked) {
            starImage1.setVisibility(View.INVISIBLE);
            starImage2.setVisibility(View.VISIBLE);
            starLottie.setVisibility(View.VISIBLE);
        } else {
            starImage1.setVisibility(View.VISIBLE);
            starImage2.setVisibility(View.INVISIBLE);
            starLottie.setVisibility(View.INVISIBLE);
        }

        // The count is shortened with at most one decimal, always rounded down. 12345 gives "1.2w"
        // and 1500 gives "1.5k". 10000 is not above 10000, so it becomes 10000 / 1000.0 and shows
        // "10k". 999 stays "999".
        int like = DramaLikeStore.getLikeCount(drama.id + "", currentEpisode + "");
        DecimalFormat decimalFormat = new DecimalFormat();
        decimalFormat.setMaximumFractionDigits(1);
        decimalFormat.setRoundingMode(RoundingMode.DOWN);

        if (like > 10000) {
            heartsView.setText(decimalFormat.format(like / 10000.0) + "w");
        } else if (like > 1000) {
            heartsView.setText(decimalFormat.format(like / 1000.0) + "k");
        } else {
            heartsView.setText(like + "");
        }
    }

    public final void unlikeDrama() {
        // The stored state changes first and the server result is ignored, as in likeDrama.
        DramaLikeStore.setLiked(drama.id + "", currentEpisode + "", false);

        updateLikeState(false);

        ApiClient.getInstance().create(ReadTimerBackend.class).unLike(drama.src, drama.id + "", currentEpisode + "", drama.title).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {

            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {

            }
        });
    }

    @Override
    public void report(String event, String screen, Map<String, String> map) {
        long endTime = TimeUtils.now();
        // The event spans from the base class's startTime to now.
        Reporter.logEventNoDuration("RLDramaPlayerActivity", referrer, startTime,
                endTime, event, screen, map);
    }

    private void onEpisodeSelected(int episodeNumber) {
        // 当选择剧集时更新UI
        if (binding != null) {
            // The episode the user picked is forwarded to the player, which starts it through its
            // own callbacks.
            binding.playerView.setSelectNum(episodeNumber);
        }
    }

    public void setVideoState(boolean playing) {
        if (binding == null) {
            return;
        }

        // The action layout and the hearts count go to the cover animation together with the info
        // layout.
        List<View> views = new ArrayList<>();
        views.add(binding.actionLayout);
        views.add(heartsView);

        if (coverView != null) {
            coverView.animateCoverTransition(playing, views, binding.infoLayout);
        }
    }

    public final void onProgressTick() {
        // Each tick reschedules itself first, so the one-second chain continues until something
        // clears the handler.
        handler.postDelayed(progressTicker, 1000);
        playedSeconds = playedSeconds + 1;
        if ((preloadTadvType > 0) && (!adShown) && (!Strings.isNullOrEmpty(preloadAdId))) {
            // The preload fires once the remaining time is at most preloadTadvType seconds. With a
            // 60-second video and a value of 5, the check at playedSeconds 55 gives 55 + 5 >= 60
            // and preloads. It needs a positive value, a non-empty ad id and no earlier preload
            // for this video.
            if ((playedSeconds + preloadTadvType) >= durationSeconds) {
                adShown = true;
                if (preloadAdType == 0) {
                    RewardAdManager.preloadAd(this, preloadAdId);
                } else {
                    DialogAdManager.preload(this, preloadAdId);
                }
            }
        }
    }
}
