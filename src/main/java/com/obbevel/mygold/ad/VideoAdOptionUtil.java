package com.obbevel.mygold.ad;

import com.baidu.mobads.sdk.api.RequestParameters;
import com.qq.e.ads.cfg.VideoOption;

/**
 * The per-network video options a rewarded or full-screen video slot passes as mediation extras.
 */
public class VideoAdOptionUtil {

    /** GDT: the video plays with sound and starts on any network. */
    public static VideoOption getSlotGDTOption() {
        return new VideoOption.Builder()
                .setAutoPlayMuted(false)
                .setAutoPlayPolicy(1)
                .build();
    }

    /** Baidu: the same download-confirm policy as the app's other Baidu requests. */
    public static RequestParameters getSlotBaiduOption() {
        return new RequestParameters.Builder().downloadAppConfirmPolicy(2).build();
    }
}
