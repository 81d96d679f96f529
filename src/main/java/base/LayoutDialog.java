package base;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.obbevel.mygold.utils.Reporter;
import com.obbevel.mygold.utils.TimeUtils;

import java.util.Map;

import dialogs.DialogBuilder;

/**
 * A dialog shown from one layout: show() builds it with DialogBuilder and bindView binds the
 * inflated views; clicks the subclass routes to this come to onClick.
 */
public abstract class LayoutDialog implements View.OnClickListener {

    public final AppCompatActivity activity;
    public final int layoutId;
    public DialogBuilder dialog;
    public long showTime;

    public LayoutDialog(AppCompatActivity activity, int layoutId) {
        this.activity = activity;
        this.layoutId = layoutId;
    }

    public abstract void bindView(DialogBuilder builder, View view);

    public void show() {
        showTime = TimeUtils.now();
        dialog = DialogBuilder.show(activity, layoutId, this::bindView);
    }

    /**
     * Reports a user action on this dialog under the dialog's class name.
     */
    public void report(String action, Map<String, String> params) {
        String page = getClass().getSimpleName();
        Reporter.logEventNoDuration(page, "", showTime, TimeUtils.now(), action, page, params);
    }
}
