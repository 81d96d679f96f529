/*
 * Shows a short-video feed widget from a third-party SDK full-window and turns its playback and ad
 * callbacks into EventBus events and analytics reports. onCreate finishes at once unless the SDK
 * manager is initialised. Otherwise initDrawWidget builds the widget once with a feed listener and
 * an ad listener, and attachDrawWidget places its fragment in the container. Each successful feed
 * request appends its items to videolist. The video-play callback then looks items up there to get
 * their durations and to track which group is current. onDestroy releases the widget.
 */
package com.obbevel.mygold.chat;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.bytedance.sdk.dp.DPWidgetDrawParams;
import com.bytedance.sdk.dp.IDPAdListener;
import com.bytedance.sdk.dp.IDPDrawListener;
import com.bytedance.sdk.dp.IDPWidget;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;
import com.obbevel.mygold.BaseActivity;
import com.obbevel.mygold.utils.StatusBarUtils;
import com.obbevel.mygold.utils.DPWidgetManager;
import com.obbevel.spdq.R;

import events.VideoPauseEvent;
import events.VideoPlayEvent;
import events.VideoResumeEvent;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class TTVideoActivity extends BaseActivity {
    /**
     * Null until initDrawWidget succeeds and again after onDestroy; attachDrawWidget does nothing
     * while it is null.
     */
    public IDPWidget drawWidget;
    /**
     * Group id and list duration of the last newly started video; onDPVideoPlay compares each play
     * against it to tell a new video from the current one.
     */
    public String currentGroupId;
    /**
     * Created lazily by the first successful request and shared with onDPVideoPlay, which only
     * searches it for matching group ids.
     */
    public List<Map<String, Object>> videolist;
    public int currentDuration;
    public boolean m_bFlag = false;

    /**
     * Returns early when a widget already exists, so repeated calls never create a second one, and
     * when the manager is not initialised, leaving drawWidget null.
     */
    public final void initDrawWidget() {
        if (drawWidget != null) {
            return;
        }
        if (!DPWidgetManager.getInstance().isInited()) {
            return;
        }

        drawWidget = DPWidgetManager.getInstance().createDraw(DPWidgetDrawParams.obtain()
                .hideClose(true, null).showGuide(false).titleTopMargin(36)
                .listener(new IDPDrawListener() {

                    @Override
                    public void onDPReportResult(boolean result) {

                    }

                    @Override
                    public void onDPReportResult(boolean result, Map<String, Object> params) {

                    }

                    @Override
                    public void onDPRefreshFinish() {
                    }

                    @Override
                    public void onDPRequestStart(@Nullable Map<String, Object> params) {
                    }

                    @Override
                    public void onDPRequestSuccess(List<Map<String, Object>> data) {
                        if (data == null) {
                            return;
                        }

                        if (TTVideoActivity.this.videolist == null) {
                            TTVideoActivity.this.videolist = new LinkedList<>();
                        }

                        // The oldest entries are dropped until fewer than 100 remain, then the
                        // whole batch is appended.
                        while (TTVideoActivity.this.videolist.size() >= 100) {
                            TTVideoActivity.this.videolist.remove(0);
                        }

                        // The cap is applied before the append, so the list can exceed 100: with
                        // 100 entries and a batch of 20, one is removed and the size becomes 119.
                        TTVideoActivity.this.videolist.addAll(data);
                    }

                    @Override
                    public void onDPRequestFail(int code, String msg, @Nullable Map<String, Object> params) {

                    }

                    @Override
                    public void onDPVideoPlay(final Map<String, Object> map) {
                        // Stays 0 when the key is absent or not an integer; it is multiplied by
                        // 1000 for the event below, while the ad path passes its duration
                        // unscaled.
                        int duration = 0;
                        Object object = map.get("video_duration");
                        if (object != null) {
                            try {
                                duration = Integer.parseInt(object.toString());
                            } catch (Exception e) {
                            }
                        }
                        try {
                            String itemId = map.get("group_id").toString();
                            // Posted for every play before the list lookup; a map without group_id
                            // throws here and the catch below skips every remaining step.
                            EventBus.getDefault().post(new VideoPlayEvent("", "video", new Gson().toJson(map), itemId, duration * 1000));
                            boolean bFind = false;
                            int count = 0;
                            // Finds the first list entry with the same group id; a matching entry
                            // without a numeric video_duration throws, and the catch skips the
                            // later event and report.
                            for (int n = 0; n < TTVideoActivity.this.videolist.size(); n++) {
                                String key = TTVideoActivity.this.videolist.get(n).get("group_id").toString();
                                if (key.equals(itemId)) {
                                    // Assigned before the current-group check, so a repeat of the
                                    // current video still reports its listed duration.
                                    count = Integer.valueOf(TTVideoActivity.this.videolist.get(n).get("video_duration").toString());
                                    bFind = true;
                                    if (!key.equals(TTVideoActivity.this.currentGroupId)) {
                                        TTVideoActivity.this.currentGroupId = key;
                                        TTVideoActivity.this.currentDuration = count;
                                    } else {
                                        bFind = false;
                                    }
                                    break;
                                }
                            }
                            // Reached both when the id is missing from the list and when it equals
                            // currentGroupId. Example: list holds group A with duration 15, so the
                            // first play of A sets current to A, posts no second event and reports
                            // 15000. Playing A again posts a second event with a fixed 20000 and
                            // still reports 15000. An unlisted id posts the 20000 event and
                            // reports 0.
                            if (!bFind) {
                                itemId = map.get("group_id").toString();
                                EventBus.getDefault().post(new VideoPlayEvent(getClass().getName(), "ttvideo", new Gson().toJson(map), itemId, 20 * 1000));
                            }
                            TTVideoActivity.this.report("view", "video", (new ImmutableMap.Builder())
                                    .put("key", Strings.nullToEmpty(itemId))
                                    .put("src", Strings.nullToEmpty(itemId))
                                    .put("rid", Strings.nullToEmpty(""))
                                    .put("pos", Long.toString(0))
                                    .put("duration", Long.toString(count * 1000))
                                    .build());


                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onDPVideoPause(Map<String, Object> map) {
                        // Two pause events go out, the first carrying the whole map as JSON and
                        // the second only its group id.
                        EventBus.getDefault().post(new VideoPauseEvent(new Gson().toJson(map)));
                        EventBus.getDefault().post(new VideoPauseEvent(map.get("group_id").toString()));
                    }

                    @Override
                    public void onDPVideoContinue(Map<String, Object> map) {
                        EventBus.getDefault().post(new VideoResumeEvent(map.get("group_id").toString()));
                    }

                    @Override
                    public void onDPVideoCompletion(Map<String, Object> map) {
                    }

                    @Override
                    public void onDPPageChange(int position) {
                    }

                    @Override
                    public void onDPVideoOver(Map<String, Object> map) {
                        try {
                            String itemId = map.get("group_id").toString();
                            int duration = Integer.valueOf(map.get("duration").toString());
                            int percent = Integer.valueOf(map.get("percent").toString());
                            // Integer arithmetic truncates: duration 30 at 40 percent gives pos
                            // 12, and at 33 percent gives 990 / 100 = 9.
                            int pos = duration * percent / 100;
                            TTVideoActivity.this.report("stopplay", "video", (new ImmutableMap.Builder())
                                    .put("key", Strings.nullToEmpty(itemId))
                                    .put("src", Strings.nullToEmpty(itemId))
                                    .put("rid", Strings.nullToEmpty(""))
                                    .put("pos", Long.toString(pos))
                                    .put("duration", Long.toString(duration))
                                    .build());

                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onDPClickLike(boolean isLike, Map<String, Object> map) {
                    }

                    @Override
                    public void onDPClickComment(Map<String, Object> map) {
                    }

                    @Override
                    public void onDPClickAvatar(Map<String, Object> map) {
                    }

                    @Override
                    public void onDPClickAuthorName(Map<String, Object> map) {
                    }

                    @Override
                    public void onDPClose() {
                    }
                })
                .adListener(new IDPAdListener() {
                    @Override
                    public void onDPAdRequest(Map<String, Object> map) {
                        // Most ad callbacks forward their event name and the map with every value
                        // turned into a string; pause, continue and play start post EventBus
                        // events instead.
                        TTVideoActivity.this.report("onDPAdRequest", "ttad", toStringParams(map));
                    }

                    @Override
                    public void onDPAdRequestSuccess(Map<String, Object> map) {
                        TTVideoActivity.this.report("onDPAdRequestSuccess", "ttad", toStringParams(map));
                    }

                    @Override
                    public void onDPAdRequestFail(int i, String s, Map<String, Object> map) {
                        TTVideoActivity.this.report("onDPAdRequestFail", "ttad", toStringParams(map));
                    }

                    @Override
                    public void onDPAdShow(Map<String, Object> map) {
                        TTVideoActivity.this.report("onDPAdShow", "ttad", toStringParams(map));
                    }

                    @Override
                    public void onDPAdClicked(Map<String, Object> map) {
                        TTVideoActivity.this.report("onDPAdClicked", "ttad", toStringParams(map));
                    }

                    @Override
                    public void onDPAdFillFail(Map<String, Object> map) {
                        TTVideoActivity.this.report("onDPAdFillFail", "ttad", toStringParams(map));
                    }

                    @Override
                    public void onDPAdPlayPause(Map<String, Object> map) {
                        EventBus.getDefault().post(new VideoPauseEvent(new Gson().toJson(map)));
                    }

                    @Override
                    public void onDPAdPlayContinue(Map<String, Object> map) {
                        EventBus.getDefault().post(new VideoResumeEvent(new Gson().toJson(map)));
                    }

                    @Override
                    public void onDPAdPlayStart(Map<String, Object> map) {
                        int duration = 0;
                        Object object = map.get("total_duration");
                        if (object != null) {
                            try {
                                duration = Integer.parseInt(object.toString());
                            } catch (Exception e) {
                            }
                        }
                        try {
                            String itemId = map.get("ad_id").toString();
                            // Uses the ad id in place of a group id and passes total_duration as
                            // read, without the 1000 factor used for feed videos.
                            EventBus.getDefault().post(new VideoPlayEvent("", "drawAd", new Gson().toJson(map), itemId, duration));
                            TTVideoActivity.this.report("view", "ttad", (new ImmutableMap.Builder())
                                    .put("key", Strings.nullToEmpty(itemId))
                                    .put("src", Strings.nullToEmpty(itemId))
                                    .put("rid", Strings.nullToEmpty(""))
                                    .put("pos", Long.toString(0))
                                    .put("duration", Long.toString(60 * 1000))//先写假的总时长
                                    .build());
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onDPAdPlayComplete(Map<String, Object> map) {
                        TTVideoActivity.this.report("onDPAdPlayComplete", "ttad", toStringParams(map));
                    }
                }));

        attachDrawWidget();
    }

    public final void attachDrawWidget() {
        if (drawWidget == null) {
            return;
        }

        // Replace swaps out any fragment already in the container, and commitAllowingStateLoss
        // lets the commit go ahead even after the activity state has been saved, at the cost of
        // that change not being kept in it.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, drawWidget.getFragment()).commitAllowingStateLoss();

    }

    /**
     * Null values and a null map are skipped, so {"a": 1, "b": null} gives {"a": "1"} and null
     * gives an empty map.
     */
    public static Map<String, String> toStringParams(Map<String, Object> map) {
        Map<String, String> newMap = new HashMap<>();
        if (map != null) {
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                if (entry.getValue() != null) {
                    newMap.put(entry.getKey(), entry.getValue().toString());
                }
            }
        }
        return newMap;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.needStatusBarSetup = true;
        // Clearing the bundle before super.onCreate means no saved state, fragments included, is
        // restored; the widget fragment is instead created fresh by initDrawWidget.
        if (savedInstanceState != null) {
            savedInstanceState.clear();
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ttvideo);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        //设置透明
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        StatusBarUtils.setStatusBarDarkMode(this, false);

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Checked before initDrawWidget, which would otherwise return silently and leave an empty
        // container on screen.
        if (!DPWidgetManager.getInstance().isInited()) {
            finish();
            return;
        }
        initDrawWidget();

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                TTVideoActivity.this.finish();
            }
        });


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroyed and nulled so a later initDrawWidget call on this instance would build a new
        // widget rather than reuse a released one.
        if (drawWidget != null) {
            drawWidget.destroy();
            drawWidget = null;
        }
    }

}
