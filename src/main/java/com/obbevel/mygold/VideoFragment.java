/*
 * Hosts the video feed view and keeps its playback in step with fragment visibility, lifecycle
 * callbacks and event-bus messages. onCreateView binds views and click handlers. onHook chooses
 * which video list to show from a map whose keys match those createExtraData writes, so a saved
 * feed position can be restored. Playback is started, resumed, paused and stopped from lifecycle
 * callbacks, ad pause and resume events, and hidden changes, each guarded against a null
 * videoView. A touch-up guide is scheduled once on the handler from video-play events and
 * cancelled when the video key changes. A tapped egg animation requests a reward from the backend.
 */
package com.obbevel.mygold;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.obbevel.kdvideo.answer.view.NativeVideoMainView;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.service.ReadTimerBackend;
import com.obbevel.mygold.ui.BaseFragment;
import com.obbevel.mygold.utils.ActivityCallback;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.mygold.utils.Refreshable;
import com.obbevel.mygold.utils.SafeClickListener;
import com.obbevel.mygold.utils.StatusBarUtils;
import com.obbevel.spdq.R;
import com.tencent.mmkv.MMKV;

import events.ActionEvent;
import events.AdPauseEvent;
import events.AdResumeEvent;
import events.EggMessageEvent;
import events.LoginEvent;
import events.LoginRequestEvent;
import events.VideoPlayEvent;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Response;

public class VideoFragment extends BaseFragment implements Refreshable {
    public @Nullable
    NativeVideoMainView videoView;
    public TextView noteView;
    public View goldsView;
    public LottieAnimationView eggView;

    public boolean isStatusBarShown = false;
    public View statusBarView;
    public View touchUpView;
    /**
     * Pending task that fades in the touch-up guide; it is set when scheduled and cleared when a
     * video change cancels it or the view is destroyed.
     */
    public Runnable touchUpRunnable;

    /**
     * Key of the video from the last VideoPlayEvent, used to tell whether a new event is for a
     * different video.
     */
    public String currentVideoKey;

    private void hideEgg() {
        eggView.setVisibility(View.INVISIBLE);
    }

    private void showTouchUpGuide() {
        touchUpView.animate().alpha(1).setDuration(200).start();
    }

    /**
     * Skipped while hidden so a hidden fragment leaves the activity's window alone; otherwise
     * clears fullscreen and sets status bar dark mode to false.
     */
    public void restoreWindowFlags() {
        if (isHidden()) {
            return;
        }
        StatusBarUtils.setStatusBarDarkMode(getActivity(), false);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void postVideoEvent() {
        EventBus.getDefault().post(new VideoPlayEvent(getActivity().getClass().getName(), "video", currentVideoKey, currentVideoKey, 21000));
    }

    /**
     * Created with the no-argument constructor in onCreateView, so it is bound to the main
     * thread's Looper, and delayed guide tasks run there.
     */
    public static class CallbackHandler extends Handler {
    }

    public CallbackHandler handler;

    /**
     * Asks the backend for the egg reward. The reward is shown only when the reply succeeds, has a
     * body with a non-zero amount, and eggView still exists, since onDestroyView clears it;
     * failures are ignored.
     */
    public final void requestEggReward() {
        ApiClient.getRetrofit().create(ReadTimerBackend.class).reportEggReward().enqueue(new ActivityCallback<ReadTimerBackend.EggRewardResponse>(getActivity()) {
            @Override
            public void handleResponse(Call<ReadTimerBackend.EggRewardResponse> call, Response<ReadTimerBackend.EggRewardResponse> response) {
                if (response.isSuccessful() && response.body() != null && response.body().amount != 0 && eggView != null) {
                    EggAnimator.showReward(VideoFragment.this.getActivity(), "" + (response.body().amount), eggView, R.drawable.bonus_icon_small);
                }
            }

            @Override
            public void handleFailure(Call<ReadTimerBackend.EggRewardResponse> call, Throwable t) {

            }
        });
    }

    /**
     * Stores the flag even before the view exists; onCreateView applies isStatusBarShown when it
     * binds statusBarView.
     */
    public void setStatusBarVisible(boolean visible) {
        isStatusBarShown = visible;
        if (statusBarView != null) {
            statusBarView.setVisibility(isStatusBarShown ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Chooses the feed from a map: source 0 shows a user's videos, 1 liked videos, 2 recommended,
     * 3 search results using "search", and 4 a given list. For 4, "list" and "pos" go to
     * setVideos; for the others, restoreVideos gets them. The map must hold an Integer "source".
     * Example: {source=4, uid=u, list=L, pos=2} calls showListVideos(u), then setVideos(L, 2).
     * With no map, recommended videos are loaded only if nothing is loaded yet.
     */
    @Override
    public void onHook(Object data, Object second, Object third) {
        if (videoView == null) {
            return;
        }
        Map<String, Object> args = (Map<String, Object>) data;
        if (args != null) {
            Integer type = ((Integer) args.get("source"));
            if (type.intValue() == 0) {
                videoView.showUserVideos((String) args.get("uid"));
            } else if (type.intValue() == 1) {
                videoView.showLikedVideos((String) args.get("uid"));
            } else if (type.intValue() == 2) {
                videoView.showRecommendVideos();
            } else if (type.intValue() == 3) {
                videoView.showSearchVideos((String) args.get("uid"), (String) args.get("search"));
            } else if (type.intValue() == 4) {
                videoView.showListVideos((String) args.get("uid"));
                videoView.setVideos((List) args.get("list"), (Integer) args.get("pos"));
            }
            if (type.intValue() != 4) {
                videoView.restoreVideos((List) args.get("list"), (Integer) args.get("pos"));
            }
        } else {
            if (!videoView.isLoaded()) {
                videoView.showRecommendVideos();
                videoView.reload();
            }
        }
    }

    @androidx.annotation.Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup container,
                             @androidx.annotation.Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video, container, false);
        statusBarView = view.findViewById(R.id.head_statusbar);
        statusBarView.setVisibility(isStatusBarShown ? View.VISIBLE : View.INVISIBLE);
        videoView = view.findViewById(R.id.videoMainView);
        noteView = view.findViewById(R.id.note2);
        goldsView = view.findViewById(R.id.golds);
        if (AppConstants.defaultFlag) {
        }
        handler = new CallbackHandler();
        touchUpView = view.findViewById(R.id.touch_up);
        touchUpView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Fades the guide out on the first touch and returns false, so the touch is not
                // consumed here.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.animate().alpha(0).setDuration(200).start();
                }
                return false;
            }
        });
        // Withdrawing needs a base login; without it, a login request event is posted instead.
        goldsView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                if (!AppServer.hasBaseLogged()) {
                    EventBus.getDefault().post(new LoginRequestEvent());
                    return;
                }
                EventBus.getDefault().post(new ActionEvent("withdraw"));
            }
        });
        eggView = view.findViewById(R.id.easter_egg);
        // Tapping the egg requests the reward and hides the egg at once, before the reply arrives.
        eggView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                requestEggReward();
                eggView.setVisibility(View.INVISIBLE);
            }
        });
        View imgBackBtn = view.findViewById(R.id.img_back2);
        imgBackBtn.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                AppServer.isDuoduoVersion();
                notifyClose();
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        if (videoView != null) {
            videoView.release();
        }
        // Removing handler callbacks drops any pending guide task so it cannot run against a
        // destroyed view; clearing eggView makes late egg replies and events skip their UI work.
        touchUpRunnable = null;
        handler.removeCallbacksAndMessages(null);
        eggView = null;
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding stops playback with argument true, while onStop passes false; showing again
        // resumes only if still visible and reapplies the window flags.
        if (hidden) {
            if (videoView != null) {
                videoView.stop(true);
            }
        } else {
            if (videoView != null && !this.isHidden()) {
                videoView.resume();
            }
            restoreWindowFlags();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginEvent event) {
        if (event.isSuccess()) {
            postVideoEvent();
        }
    }

    @Override
    public void onPause() {
        if (videoView != null) {
            // Pausing happens before the superclass call, and onResume resumes before it; an ad
            // pause event uses the same pause(false).
            videoView.pause(false);
        }
        super.onPause();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPauseByAd(AdPauseEvent event) {
        if (videoView != null) {
            videoView.pause(false);
        }
    }

    @Override
    public void onResume() {
        if (videoView != null && !this.isHidden()) {
            videoView.resume();
        }
        super.onResume();
        restoreWindowFlags();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResumeFromAd(AdResumeEvent event) {
        if (videoView != null) {
            videoView.resume();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowEggMessage(EggMessageEvent event) {
        reportState("show", "showEgg", null);
        if (eggView != null && eggView.getVisibility() != View.VISIBLE) {
            eggView.setRepeatCount(1);
            eggView.setVisibility(View.VISIBLE);
            eggView.playAnimation();
            Runnable hideEggRunnable = () -> hideEgg();
            throw null;
        }
    }

    @Override
    public void onStart() {
        // Playback does not start here while hidden or when isDuoduoVersion returns true.
        if (videoView != null && !this.isHidden() && !AppServer.isDuoduoVersion()) {
            videoView.start();
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        if (videoView != null) {
            videoView.stop(false);
        }
        super.onStop();
    }

    /**
     * Saves the current source, uid, video list and position under the same keys onHook reads, so
     * a later onHook can reopen the feed where it was.
     */
    @Override
    public ExtraData createExtraData() {
        ExtraData extra = new ExtraData();
        if (videoView == null) {
            return extra;
        }
        extra.first = ImmutableMap.of("source", videoView.getVideoSource(), "uid", videoView.getSourceUid(), "list",
                videoView.getVideos(), "pos", videoView.getCurrentVideoPos());
        return extra;
    }

    @Override
    public void refresh() {
        if (videoView != null) {
            videoView.reload();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoPlayMessage(VideoPlayEvent event) {
        // The flag lives in multi-process MMKV and is set to 1 and committed before scheduling, so
        // the guide is not scheduled again while the stored flag stays 1, even after this fragment
        // is recreated. The delay comes from the event's duration.
        if (MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getInt("touch_up_guide_showed", 0) == 0) {
            MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).putInt("touch_up_guide_showed", 1).commit();
            if (!AppServer.isDuoduoVersion()) {
                touchUpRunnable = () -> showTouchUpGuide();
                handler.postDelayed(touchUpRunnable, event.duration);
            }
        }
        // A pending guide is cancelled when a play event arrives for a different video than the
        // last one. The first event leaves it alone because currentVideoKey is still null or empty
        // then. Example: the guide is scheduled during video A, then an event for B arrives, so
        // the task is removed and cleared.
        if (touchUpRunnable != null) {
            if (!Strings.isNullOrEmpty(currentVideoKey) && !currentVideoKey.equals(event.videoKey)) {
                handler.removeCallbacks(touchUpRunnable);
                touchUpRunnable = null;
            }
        }
        // The key is recorded only after the check above, so that comparison always uses the
        // previous event's key.
        if (Strings.isNullOrEmpty(currentVideoKey) || !currentVideoKey.equals(event.videoKey)) {
            currentVideoKey = event.videoKey;
        }
    }
}
