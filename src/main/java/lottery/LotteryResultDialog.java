package lottery;

import android.app.Activity;
import android.text.Html;

import androidx.appcompat.app.AlertDialog;

import com.google.common.base.Strings;
import com.obbevel.kdvideo.answer.model.LotteryConfigModel;

import dialogevents.DialogListener;

/**
 * The wheel draw's result: the server's message for the draw, closed with one button.
 */
public class LotteryResultDialog {
    public final Activity activity;
    public final LotteryConfigModel result;

    public LotteryResultDialog(Activity activity, LotteryConfigModel result) {
        this.activity = activity;
        this.result = result;
    }

    public void show(DialogListener listener) {
        if (activity == null || activity.isFinishing() || result == null) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("抽奖结果")
                .setMessage(Html.fromHtml(Strings.nullToEmpty(result.message)))
                .setPositiveButton("开心收下", null)
                .create();
        if (listener != null) {
            dialog.setOnShowListener(d -> listener.onShow());
            dialog.setOnDismissListener(d -> listener.onDismiss());
        }
        dialog.show();
    }
}
