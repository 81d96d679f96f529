/*
 * Stores the activity and the draw result, then builds a fresh AlertDialog on each show call. An
 * optional DialogListener is forwarded the dialog's show and dismiss events, and
 * LotteryResultDialog reuses all of this with another title.
 */
package lottery;

import android.app.Activity;
import android.text.Html;

import androidx.appcompat.app.AlertDialog;

import com.google.common.base.Strings;
import com.obbevel.kdvideo.answer.model.LotteryConfigModel;

import dialogevents.DialogListener;

/**
 * The nine-grid draw's prize: the server's message for the draw, closed with one button.
 */
public class LotteryDialog {
    public final Activity activity;
    public final LotteryConfigModel result;
    private final String title;

    public LotteryDialog(Activity activity, LotteryConfigModel result) {
        this(activity, result, "幸运抽奖");
    }

    /**
     * Lets subclasses supply their own title while keeping the same body and button.
     */
    protected LotteryDialog(Activity activity, LotteryConfigModel result, String title) {
        this.activity = activity;
        this.result = result;
        this.title = title;
    }

    public void show(DialogListener listener) {
        // Nothing is shown and the listener is never called if there is no activity, the activity
        // is finishing, or there is no result.
        if (activity == null || activity.isFinishing() || result == null) {
            return;
        }
        // The message is parsed as HTML, and a null message becomes empty text.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(Html.fromHtml(Strings.nullToEmpty(result.message)))
                .setPositiveButton("开心收下", null)
                .create();
        // The listeners are attached before dialog.show(), so onShow is not missed.
        if (listener != null) {
            dialog.setOnShowListener(d -> listener.onShow());
            dialog.setOnDismissListener(d -> listener.onDismiss());
        }
        dialog.show();
    }
}
