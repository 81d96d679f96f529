// Stand-in for the ByteDance novel SDK (com.bytedance.sdk.nov): reader options: listeners, providers of custom views and the unlock mode.
package com.bytedance.sdk.nov.api.params;

import com.bytedance.sdk.nov.api.iface.INovBannerAdProvider;
import com.bytedance.sdk.nov.api.iface.INovLockerInterceptor;
import com.bytedance.sdk.nov.api.iface.INovMiddleLineAdProvider;
import com.bytedance.sdk.nov.api.iface.INovMiddlePageAdProvider;
import com.bytedance.sdk.nov.api.iface.INovReaderListener;
import com.bytedance.sdk.nov.api.iface.INovUnlockListener;
import com.bytedance.sdk.nov.api.widget.AbsNovLockerView;
import com.bytedance.sdk.nov.api.widget.AbsNovMenuDialogView;

public class NovReaderConfig {
    public enum NovRewardAdMode {
        MODE_CUSTOM
    }

    public interface LockerViewProvider {
        AbsNovLockerView get();
    }

    public interface MenuDialogViewProvider {
        AbsNovMenuDialogView get();
    }

    public NovRewardAdMode rewardAdMode;
    public LockerViewProvider lockerViewProvider;
    public MenuDialogViewProvider menuDialogViewProvider;
    public INovReaderListener readerListener;
    public INovMiddlePageAdProvider middlePageAdProvider;
    public INovBannerAdProvider bannerAdProvider;
    public INovMiddleLineAdProvider middleLineAdProvider;
    public INovLockerInterceptor lockerInterceptor;
    public INovUnlockListener unlockListener;

    public void setRewardAdMode(NovRewardAdMode mode) {
        rewardAdMode = mode;
    }

    public void setCustomLockerViewProvider(LockerViewProvider provider) {
        lockerViewProvider = provider;
    }

    public void setCustomMenuDialogViewProvider(MenuDialogViewProvider provider) {
        menuDialogViewProvider = provider;
    }

    public void setReaderListener(INovReaderListener listener) {
        readerListener = listener;
    }

    public void setMiddlePageAdProvider(INovMiddlePageAdProvider provider) {
        middlePageAdProvider = provider;
    }

    public void setBannerViewAdProvider(INovBannerAdProvider provider) {
        bannerAdProvider = provider;
    }

    public void setMiddleLineAdProvider(INovMiddleLineAdProvider provider) {
        middleLineAdProvider = provider;
    }

    public void setLockerInterceptor(INovLockerInterceptor interceptor) {
        lockerInterceptor = interceptor;
    }

    public void setUnlockListener(INovUnlockListener listener) {
        unlockListener = listener;
    }
}
