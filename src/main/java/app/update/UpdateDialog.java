/*
 * Shows the update prompt for an UpdateModel and starts the download from it. bindView fills the
 * views from the model and builds a DownloadListener that maps download events onto the progress
 * bar and buttons. It also makes this dialog the click handler. Clicking update swaps the button
 * for the progress bar and hands the model's URL and that listener to UpdateManager. Later
 * callbacks move the bar, close the dialog on completion, or restore the update button on error.
 */
package app.update;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obbevel.mygold.Application;
import com.obbevel.mygold.update.NumberProgressBar;
import com.obbevel.mygold.update.UpdateModel;
import com.obbevel.mygold.utils.Logger;
import com.obbevel.mygold.utils.MathUtils;
import com.obbevel.mygold.utils.ToastUtils;
import com.obbevel.spdq.R;

import base.LayoutDialog;
import dialogs.DialogBuilder;

public class UpdateDialog extends LayoutDialog {

    public UpdateModel updateModel;
    public TextView updateButton;
    public NumberProgressBar progressBar;
    public DownloadListener listener;
    public TextView backgroundUpdateButton;

    public UpdateDialog(AppCompatActivity activity, UpdateModel updateModel) {
        super(activity, R.layout.dialog_update);
        this.updateModel = updateModel;
        show();
    }

    private void clearListener() {
        listener = null;
    }

    @Override
    public void bindView(final DialogBuilder builder, View view) {
        // Without a model there is no content or URL to show, so the dialog closes before any view
        // is looked up.
        if (updateModel == null) {
            builder.dismiss();
            return;
        }
        updateButton = view.findViewById(R.id.btn_update);
        backgroundUpdateButton = view.findViewById(R.id.btn_background_update);
        TextView contentTextView = view.findViewById(R.id.tv_update_info);
        contentTextView.setText(Html.fromHtml(updateModel.modifyContent));
        View btnClose = view.findViewById(R.id.img_close);
        View viewLine = view.findViewById(R.id.view_line);
        // Only status 1 shows the close control and divider; any other nonzero status hides both.
        if (updateModel.updateStatus == 1) {
            btnClose.setVisibility(View.VISIBLE);
            viewLine.setVisibility(View.VISIBLE);
        } else {
            btnClose.setVisibility(View.GONE);
            viewLine.setVisibility(View.GONE);
        }
        progressBar = view.findViewById(R.id.npb_progress);
        // The bar runs from 0 to 100 because onProgress turns the byte counts into a whole
        // percentage.
        progressBar.setMax(100);
        progressBar.setProgress(0);
        listener = new DownloadListener() {
            @Override
            public void onProgress(int soFarBytes, int totalBytes) {
                if (getProgressBar(UpdateDialog.this) != null) {
                    // For 450 of 1000 bytes the quotient is 0.45; times 100 and cast to int, the
                    // bar reads 45.
                    double percent = MathUtils.divide(soFarBytes, totalBytes, 2);
                    int value = (int) (percent * 100);
                    Logger.info("xxq", "onProgress: 当前下载进度 value = " + value);
                    getProgressBar(UpdateDialog.this).setProgress(value);
                }
            }

            @Override
            public void onComplete() {
                // Completion fills the bar and closes the dialog; the install itself is started by
                // UpdateManager, not here.
                if (getProgressBar(UpdateDialog.this) != null) {
                    getProgressBar(UpdateDialog.this).setProgress(100);
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onError(String msg) {
                ToastUtils.showLongToast(Application.get(), msg);
                // 恢复更新按钮和进度提示
                if (getUpdateButton(UpdateDialog.this) != null) {
                    getUpdateButton(UpdateDialog.this).setVisibility(View.VISIBLE);
                    getBackgroundUpdateButton(UpdateDialog.this).setVisibility(View.GONE);
                    getProgressBar(UpdateDialog.this).setVisibility(View.GONE);
                }
            }
        };
        updateButton.setOnClickListener(this);
        btnClose.setOnClickListener(this);
        backgroundUpdateButton.setOnClickListener(this);
        // Dismissal clears the listener field; a download already started keeps the listener it
        // was handed.
        builder.setOnDismissListener(() -> clearListener());
    }

    /**
     * Static accessors the anonymous listener uses to reach the views of the dialog it belongs to.
     */
    public static TextView getUpdateButton(UpdateDialog dialog) {
        return dialog.updateButton;
    }

    public static NumberProgressBar getProgressBar(UpdateDialog dialog) {
        return dialog.progressBar;
    }

    public static TextView getBackgroundUpdateButton(UpdateDialog dialog) {
        return dialog.backgroundUpdateButton;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_close) {
            // 关闭
            if (dialog != null) {
                dialog.dismiss();
            }
            report("clickClose", null);
        } else if (id == R.id.btn_background_update) {
            // 后台更新
            report("clickBackground", null);
            if (dialog != null) {
                dialog.dismiss();
            }
        } else if (id == R.id.btn_update) {
            // 更新
            report("clickUpdate", null);
            // With no model or an empty download URL, the click does nothing beyond the report.
            if (updateModel != null && !TextUtils.isEmpty(updateModel.downloadUrl)) {
                if (updateModel.updateStatus == 1) {
                    // Under status 1 the background button appears, so the dialog can be dismissed
                    // while the download keeps running.
                    backgroundUpdateButton.setVisibility(View.VISIBLE);
                }
                updateButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                // The bar is reset before each start, so a retry after an error begins again from
                // zero.
                progressBar.setMax(100);
                progressBar.setProgress(0);
                UpdateManager.getInstance().downloadAndInstall(updateModel.downloadUrl, listener);
            }
        }
    }

}
