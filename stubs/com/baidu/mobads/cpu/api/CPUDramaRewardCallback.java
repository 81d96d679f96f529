// Stand-in for the Baidu content SDK (com.baidu.mobads.cpu): reward callback type of showRewardAd (the stand-in unlocks through showRewardAdDialog).
package com.baidu.mobads.cpu.api;

public interface CPUDramaRewardCallback {
}
