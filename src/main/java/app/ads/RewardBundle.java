/*
 * Reads the two reward extras once in the constructor. A null bundle or a missing key gives an
 * empty name and 0, so getName never returns null.
 */
package app.ads;

import android.os.Bundle;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

/**
 * The reward name and amount out of a reward ad's onRewardArrived extras.
 */
public class RewardBundle {
    private final String name;
    private final int amount;

    public RewardBundle(Bundle extraInfo) {
        if (extraInfo == null) {
            name = "";
            amount = 0;
        } else {
            name = extraInfo.getString(TTRewardVideoAd.REWARD_EXTRA_KEY_REWARD_NAME, "");
            amount = extraInfo.getInt(TTRewardVideoAd.REWARD_EXTRA_KEY_REWARD_AMOUNT, 0);
        }
    }

    public String getName() {
        return name;
    }

    public int getAmount() {
        return amount;
    }
}
