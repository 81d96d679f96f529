package lottery;

import android.app.Activity;

import com.obbevel.kdvideo.answer.model.LotteryConfigModel;

/**
 * The wheel draw's result: the server's message for the draw, closed with one button.
 */
public class LotteryResultDialog extends LotteryDialog {

    public LotteryResultDialog(Activity activity, LotteryConfigModel result) {
        super(activity, result, "抽奖结果");
    }
}
