/*
 * Adapts the lottery requester's callback to a BaseActivity. It keeps the activity and the need
 * and type strings given at construction. On a response it casts the untyped result to
 * LotteryConfigModel and hands all four to BaseActivity.showLotteryReward.
 */
package com.obbevel.mygold;

import com.obbevel.kdvideo.answer.model.LotteryConfigModel;

import lottery.LotteryRequester;

public final class LotteryResponseHandler implements LotteryRequester.LotteryCallback {
    public final BaseActivity activity;
    public final String need;
    public final String type;

    public LotteryResponseHandler(BaseActivity activity, String need, String type) {
        this.activity = activity;
        this.need = need;
        this.type = type;
    }

    @Override
    public final void onResponse(Object obj) {
        BaseActivity.showLotteryReward(activity, this.need, this.type, (LotteryConfigModel) obj);
    }
}
