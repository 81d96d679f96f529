/*
 * A centered popup with one button that loads a Baidu reward video and plays it as soon as loading
 * completes. Apart from two log lines, every other ad callback is left empty.
 */
package com.obbevel.mygold.dialog;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.baidu.mobads.sdk.api.RewardVideoAd;
import com.obbevel.mygold.databinding.DialogTestAdBinding;
import com.obbevel.mygold.utils.ClickBinder;
import com.obbevel.mygold.utils.Logger;
import com.obbevel.mygold.utils.Refreshable;
import com.obbevel.spdq.R;

public class TestAdDialog extends BaseCenterPopupView implements Refreshable {
    public RewardVideoAd rewardAd;
    /**
     * Bound in onCreate and set to null on dismiss.
     */
    public DialogTestAdBinding binding;

    public TestAdDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        binding = null;
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.dialog_test_ad;
    }

    @Override
    public void onClick(View v) {
        // Only the load button is handled.
        if (v == binding.btnLoadAd) {
            this.loadRewardAd();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        binding = DialogTestAdBinding.bind(getPopupImplView());

        // ClickBinder receives this dialog as the handler, and onClick compares the clicked view
        // against the load button.
        setClickListeners(binding.btnLoadAd);
    }


    //加载激励广告
    public final void loadRewardAd() {
        // Each call builds a new listener and a new RewardVideoAd, replacing whatever rewardAd
        // held before.
        RewardVideoAd.RewardVideoAdListener rewardVideoAdListener = new RewardVideoAd.RewardVideoAdListener() {
            //视频缓存成功，加载完成后立即播放
            @Override
            public void onAdLoaded() {
                Logger.info("xxq", "onAdLoaded: 百度加载成功");
                // rewardAd is assigned before load() is called, so when loading completes it
                // refers to the ad being loaded, which is played at once.
                if (rewardAd != null) {
                    rewardAd.show();
                }
            }

            //广告曝光
            @Override
            public void onAdShow() {

            }

            //广告点击
            @Override
            public void onAdClick() {

            }

            //广告关闭
            @Override
            public void onAdClose(float playScale) {
            }

            //视频缓存完成
            @Override
            public void onVideoDownloadSuccess() {

            }

            //视频缓存失败
            @Override
            public void onVideoDownloadFailed() {

            }

            //视频播放完成回调
            @Override
            public void playCompletion() {

            }

            //广告跳过
            @Override
            public void onAdSkip(float playScale) {

            }

            //广告加载失败，message 失败原因
            @Override
            public void onAdFailed(String message) {
                // Failures are only logged; nothing is retried and the dialog stays open.
                Logger.info("xxq", "onAdFailed: 百度加载失败 = "+message);
            }

            //达到激励条件回调
            @Override
            public void onRewardVerify(boolean rewardVerify) {

            }
        };
        //创建激励视频对象
        rewardAd = new RewardVideoAd(getContext(), "YOUR_REWARD_AD_PLACEMENT_ID", rewardVideoAdListener, false);
        //加载广告
        rewardAd.load();
    }

    public void setClickListeners(View... views) {
        ClickBinder.bind(this, views);
    }
}
