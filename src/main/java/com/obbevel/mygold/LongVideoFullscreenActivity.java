/*
 * Plays a long feed video full screen and shows dialog ads around it. onCreate reads room, message
 * and ad identifiers, JSON room info and a JSON video item from the launching intent. It then
 * builds a LongVideoView whose listener may show the stop ad when playback completes, pauses or
 * asks for it. Only the first onStart either shows the start ad or resumes playback after 500 ms.
 * Lifecycle callbacks and voice events pause or stop the video. The adShown and adShowing flags
 * are shared by the listener, the ad callback, onResume and finishWithResult, which reports them
 * back to the caller.
 */
package com.obbevel.mygold;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;
import com.obbevel.mygold.ad.DialogAdManager;
import com.obbevel.mygold.chat.AdReportHelper;
import com.obbevel.mygold.chat.VoiceEvent;
import com.obbevel.mygold.chat.ChatNoticeHelper;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;
import com.obbevel.mygold.service.FeedVideoItem;
import com.obbevel.mygold.ui.LongVideoView;
import com.obbevel.mygold.ui.ActivityStyler;
import com.obbevel.mygold.utils.StatusBarUtils;
import com.obbevel.mygold.utils.ToastUtils;
import com.obbevel.spdq.R;
import com.tencent.mmkv.MMKV;

import compat.CutoutHelper;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.Subscribe;

import app.ads.AdEventReporter;
import ads.AdInfo;
import cache.VideoPreloader;

public class LongVideoFullscreenActivity extends BaseActivity {
    public LongVideoView videoView;
    public String roomType;
    public String roomId;
    /**
     * Message id from the intent, 0 when absent; it is sent to reports and the result as a decimal
     * string.
     */
    public int msgId;
    public String msgUid;
    /**
     * Ad identifiers from the intent; a null or empty value turns off the matching ad path.
     */
    public String videoStopAd;
    public String videoStartAd;
    /**
     * Cleared on the first onStart, so the start ad or the initial resume runs once per instance
     * and not on each return from the background.
     */
    public boolean firstStart = true;
    public ChatsServiceBackend.GetInfoRes roomInfo;
    /**
     * Set once the start ad reports it is showing; from then on onResume resumes the video.
     */
    public boolean adShowing;

    /**
     * Once true, completion and pause no longer try the stop ad; the value is returned to the
     * caller as isAdShow.
     */
    public boolean adShown;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        needStatusBarSetup = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_long_video_fullscreen);
        ActivityStyler.apply(this);
        StatusBarUtils.setStatusBarDarkMode(this, false);
         roomType = getIntent().getStringExtra("roomType");
         roomId = getIntent().getStringExtra("roomId");
         msgId = getIntent().getIntExtra("msgId", 0);
         msgUid = getIntent().getStringExtra("msgUid");
         videoStartAd = getIntent().getStringExtra("videoStartAd");
         videoStopAd = getIntent().getStringExtra("videoStopAd");
         String info = getIntent().getStringExtra("roomInfo");
         // roomInfo stays null when the extra is missing or empty, and the view is then built with
         // null.
         if (!Strings.isNullOrEmpty(info)) {
             roomInfo = new Gson().fromJson(info, ChatsServiceBackend.GetInfoRes.class);
         }
         videoView = new LongVideoView(this, roomType, roomId, "" + msgId, roomInfo);
        videoView.setVideoListener(new LongVideoView.VideoListener() {
            @Override
            public AdInfo.Info getAdInfo() {
                return null;
            }

            @Override
            public void onPlayComplete(LongVideoView myVideoView) {
                // Runs only if no ad is marked shown, a stop ad id exists and the activity is
                // still alive, so no dialog opens on a closing window.
                if (!adShown && !Strings.isNullOrEmpty(videoStopAd) && !isFinishing() && !isDestroyed()) {
                    AdReportHelper.report(ImmutableMap.of("roomType", Strings.nullToEmpty(roomType), "roomId", Strings.nullToEmpty(roomId), "msgId", "" + msgId, "msgUid", Strings.nullToEmpty(msgUid), "adPos", "1"));
                    // The flag is set before the skip check, so a skipped stop ad still counts as
                    // shown and completion will not try again.
                    setAdShown(LongVideoFullscreenActivity.this, true);
                    if (!AdReportHelper.shouldSkipAd(Strings.nullToEmpty(roomType), Strings.nullToEmpty(roomId), "" + msgId, "1", 1)) {
                        DialogAdManager.show(LongVideoFullscreenActivity.this,
                                "", videoStopAd);
                    }
                }
            }

            @Override
            public void onPauseRequest(LongVideoView myVideoView) {
                if (!adShown && !Strings.isNullOrEmpty(videoStopAd) && !isFinishing() && !isDestroyed()) {
                    AdReportHelper.report(ImmutableMap.of("roomType", Strings.nullToEmpty(roomType), "roomId", Strings.nullToEmpty(roomId), "msgId", "" + msgId, "msgUid", Strings.nullToEmpty(msgUid), "adPos", "1"));
                    if (!AdReportHelper.shouldSkipAd(Strings.nullToEmpty(roomType), Strings.nullToEmpty(roomId), "" + msgId, "1", 1)) {
                        // Here the flag is set only when the ad is actually shown, so a skipped
                        // pause ad lets a later pause or completion try again.
                        setAdShown(LongVideoFullscreenActivity.this, true);
                        DialogAdManager.show(LongVideoFullscreenActivity.this,
                                "", videoStopAd);
                    }
                }
            }

            @Override
            public void onStopAdRequest(LongVideoView myVideoView) {
                // Ignores adShown and the activity state, so each request may report and show the
                // stop ad again.
                if (!Strings.isNullOrEmpty(videoStopAd)) {
                    AdReportHelper.report(ImmutableMap.of("roomType", Strings.nullToEmpty(roomType), "roomId", Strings.nullToEmpty(roomId), "msgId", "" + msgId, "msgUid", Strings.nullToEmpty(msgUid), "adPos", "1"));
                    if (!AdReportHelper.shouldSkipAd(Strings.nullToEmpty(roomType), Strings.nullToEmpty(roomId), "" + msgId, "1", 1)) {
                        DialogAdManager.show(LongVideoFullscreenActivity.this, "",
                                videoStopAd);
                    }
                }
            }

        });
        videoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        // The video view fills the root frame of the layout.
        FrameLayout frameLayout = findViewById(com.kwad.sdk.R.id.root);
        frameLayout.addView(videoView);
        videoView.setGoBackCallback(this::finishWithResult);//设置返回按键功能
        String itemJson = getIntent().getStringExtra("info");
        // The item arrives as JSON under info; its video goes to the preloader before setUp
        // receives the item with the pos extra, default 0.
        FeedVideoItem item = new Gson().fromJson(itemJson, FeedVideoItem.class);
        VideoPreloader.getInstance(this).preload(item.video, 0);
        videoView.setUp(item, getIntent().getIntExtra("pos", 0));
    }

    /**
     * Static accessors over the instance flags, used from the anonymous listener and ad callback.
     */
    public static boolean isAdShown(LongVideoFullscreenActivity activity) {
        return activity.adShown;
    }

    public static void setAdShown(LongVideoFullscreenActivity activity, boolean val) {
        activity.adShown = val;
    }

    public static void setAdShowing(LongVideoFullscreenActivity activity, boolean val) {
        activity.adShowing = val;
    }

    @Override
    public void onDestroy() {
        // The null check covers onCreate failing before videoView was assigned.
        if (videoView != null) {
            videoView.release();
        }
        super.onDestroy();
    }

    @Override
    public void onPostCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        super.onPostCreate(savedInstanceState, persistentState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses unless the view reports state 7, in which case it is left as it is.
        if (videoView.getCurState() != 7) {
            videoView.pauseVideo(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayVoice(VoiceEvent event) {
        if (videoView.getCurState() != 7) {
            videoView.pauseVideo(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ChatNoticeHelper.onActivityResume();
        // Playback resumes here only after the start ad has shown; before that, onStart's delayed
        // resume or the ad's onClose handles it.
        if (adShowing) {
            videoView.onVideoResume();
        }
    }

    private void resumeVideoOnStart() {
        videoView.onVideoResume();
    }

    private void resumeVideo() {
        videoView.onVideoResume();
    }

    /**
     * Hands playback state back to the caller and closes. For example, a started video at 42000
     * puts pos 42000. The result code ends as 7001 either way, because the second setResult
     * replaces 2, and the same intent carries pos when it was put.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        if (videoView.hasStarted()) {
            intent.putExtra("pos", videoView.getVideoPosition());
            setResult(2, intent);
        }
        intent.putExtra("isAdShow", adShown);
        intent.putExtra("roomType", Strings.nullToEmpty(roomType));
        intent.putExtra("roomId", Strings.nullToEmpty(roomId));
        intent.putExtra("msgUid", Strings.nullToEmpty(msgUid));
        intent.putExtra("msgId", "" + msgId);
        intent.putExtra("adPos", "1");
        setResult(7001, intent);
        finish();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (firstStart) {
            firstStart = false;
            if (!Strings.isNullOrEmpty(videoStartAd)) {
                AdReportHelper.report(ImmutableMap.of("roomType", Strings.nullToEmpty(roomType), "roomId", Strings.nullToEmpty(roomId), "msgId", "" + msgId, "msgUid", Strings.nullToEmpty(msgUid), "adPos", "0"));
                if (!AdReportHelper.shouldSkipAd(Strings.nullToEmpty(roomType), Strings.nullToEmpty(roomId), "" + msgId, "0", 1)) {
                    // Counts the skip hint in the MMKV default store opened with mode 2. Counts 0
                    // and 1 show the toast and store 1 and 2, so the hint appears at most twice
                    // across launches.
                    int count = MMKV.defaultMMKV(2, null).getInt("skiptips", 0);
                    if (count < 2) {
                        MMKV.defaultMMKV(2, null).putInt("skiptips", count + 1);
                        ToastUtils.showTopToast(this, "\u70b9\u53f3\u4e0a\u89d2\uff0c\u53ef\u8df3\u8fc7\u5e7f\u544a");
                    }
                    // The video is not resumed here; onClose resumes it only if this activity is
                    // on top.
                    DialogAdManager.showAd(LongVideoFullscreenActivity.this, "", videoStartAd, new DialogAdManager.AdCallback() {
                        @Override
                        public void onLoad(boolean b) {
                        }

                        @Override
                        public void onMessage(String msg) {
                            AdEventReporter.logAdEvent(this, msg);
                        }

                        @Override
                        public void onClose() {
                            if (isTopShowing()) {
                                videoView.onVideoResume();
                            }
                        }

                        @Override
                        public void onShow(String type) {
                            // Both flags are set when the ad appears, so later stop ads from
                            // completion or pause are suppressed and onResume resumes the video.
                            setAdShowing(LongVideoFullscreenActivity.this, true);
                            setAdShown(LongVideoFullscreenActivity.this, true);
                        }
                    });
                } else {
                    // With the start ad skipped, playback resumes after 500 ms, posted on the
                    // view; the branch without a start ad does the same.
                    videoView.postDelayed((Runnable) this::resumeVideo, 500);
                }
            } else {
                videoView.postDelayed((Runnable) this::resumeVideoOnStart, 500);
            }

        }
    }

    @Override
    public void onStop() {
        super.onStop();
        ChatNoticeHelper.onActivityStop();
        // Stops unless the view reports state 7, in which case it is left untouched.
        if (videoView.getCurState() == 7) {
            return;
        }
        videoView.stopVideo(true);
    }

    /**
     * On Android P and later this sets cutout mode 1 and hides navigation with a stable
     * full-screen layout. The full-screen window flag is added on every version, and passing false
     * does nothing.
     */
    public void fullScreen(boolean enable) {
        if (enable) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                CutoutHelper.setCutoutMode(lp, 1);
                getWindow().setAttributes(lp);
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
