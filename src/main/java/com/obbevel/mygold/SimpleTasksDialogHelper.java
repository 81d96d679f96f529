/*
 * Fetches a list of simple tasks from the backend and shows them in a dialog. showSimpleTasks
 * closes any dialog still open, logs a show event and enqueues the request. SimpleTasksCallback
 * shows the dialog on success, or toasts a network error on a failure, an error status or a null
 * body. TasksDialogBinder fills in the title, the main button and up to four task rows, and its
 * listeners log events, dismiss the dialog and may post a login request or an action event on the
 * EventBus. The static currentDialog is the only state shared between calls.
 */
package com.obbevel.mygold;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.common.base.Strings;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.service.TasksServiceBackend;
import com.obbevel.mygold.utils.ActivityCallback;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.mygold.utils.Reporter;
import com.obbevel.mygold.utils.SafeClickListener;
import com.obbevel.mygold.utils.ToastUtils;
import com.obbevel.spdq.R;

import dialogs.DialogBuilder;
import events.ActionEvent;
import events.LoginRequestEvent;
import org.greenrobot.eventbus.EventBus;
import retrofit2.Call;
import retrofit2.Response;

public class SimpleTasksDialogHelper {
    /**
     * Holds the last dialog the callback showed, so the next showSimpleTasks call can dismiss it.
     * It is cleared only there; closing the dialog through its own buttons leaves the reference
     * set.
     */
    public static DialogBuilder currentDialog;

    public static void showSimpleTasks(AppCompatActivity activity) {
        // Dismissing first keeps a repeated call from stacking a second tasks dialog over the
        // first one.
        if (currentDialog != null) {
            currentDialog.dismiss();
            currentDialog = null;
        }
        Reporter.logEventNoDuration(activity.getClass().getName(), "", 0L, 0L, "show", "SimpleTasksDialog", null);
        // The activity is passed twice: once to ActivityCallback's constructor, and once kept as
        // host for toasts, lifecycle checks and event names.
        ApiClient.getInstance().create(TasksServiceBackend.class).getSimpleTasks().enqueue(new SimpleTasksCallback(activity, activity));
    }

    private static final class SimpleTasksCallback extends ActivityCallback<TasksServiceBackend.SimpleTasksResponse> {
        private final AppCompatActivity host;

        public SimpleTasksCallback(Activity clientActivity, AppCompatActivity host) {
            super(clientActivity);
            this.host = host;
        }

        @Override
        public void handleResponse(Call<TasksServiceBackend.SimpleTasksResponse> call, Response<TasksServiceBackend.SimpleTasksResponse> response) {
            // An error status and a missing body both end here, with the same toast as a transport
            // failure, and no dialog is shown.
            if (!response.isSuccessful() || response.body() == null) {
                ToastUtils.showToast(host, "网络异常，请稍后再试");
                return;
            }
            final TasksServiceBackend.SimpleTasksResponse responseModal = response.body();

            // The reply arrives asynchronously, so the host may have finished in the meantime; in
            // that case the dialog is not shown and currentDialog is left unchanged.
            if (!host.isFinishing() && !host.isDestroyed()) {
                // The back handler is canCancel, which always returns true, and the dialog is also
                // marked cancelable.
                currentDialog = DialogBuilder.show(host, R.layout.dialog_tasks, new TasksDialogBinder(responseModal))
                        .setOnBackClickListener(SimpleTasksDialogHelper.SimpleTasksCallback::canCancel)
                        .setCancelable(true);
                currentDialog.setCustomDialogStyleId(R.style.Theme2_Dialog);
            }
        }

        private static boolean canCancel() {
            return true;
        }

        @Override
        public void handleFailure(Call<TasksServiceBackend.SimpleTasksResponse> call, Throwable t) {
            ToastUtils.showToast(host, "网络异常，请稍后再试");
        }

        /**
         * Inner class, so its click listeners can reach host to build the event names they log.
         */
        private final class TasksDialogBinder implements DialogBuilder.ShareDialogListener {
            private final TasksServiceBackend.SimpleTasksResponse response;

            private TasksDialogBinder(TasksServiceBackend.SimpleTasksResponse response) {
                this.response = response;
            }

            @Override
            public void onBind(DialogBuilder dialog, View view) {
                view.findViewById(R.id.close).setOnClickListener(new CloseClickListener(dialog));
                final TextView button = view.findViewById(R.id.button_main);
                button.setText(response.button);
                button.setOnClickListener(new LoginOrOkClickListener(dialog));
                ((TextView) view.findViewById(R.id.dialog_title)).setText(response.title);

                // Only four row views exist, so the loop stops at the smaller of four and
                // tasks.size(). With six tasks, rows 1 to 4 are filled and the rest are dropped.
                // With two tasks, only task_1 and task_2 are made visible. tasks must be non-null.
                final int[] taskIds = new int[]{R.id.task_1, R.id.task_2, R.id.task_3, R.id.task_4};
                for (int i = 0; i < taskIds.length && i < response.tasks.size(); ++i) {
                    ViewGroup task = view.findViewById(taskIds[i]);
                    task.setVisibility(View.VISIBLE);
                    TasksServiceBackend.SimpleTask simpleTask = response.tasks.get(i);
                    ((TextView) task.findViewById(com.kwad.sdk.R.id.title)).setText(simpleTask.title);
                    ((TextView) task.findViewById(R.id.progress_text)).setText(simpleTask.desc);
                    ((ProgressBar) task.findViewById(R.id.progress)).setProgress(simpleTask.progress);
                    final TextView action = task.findViewById(R.id.button);
                    action.setText(simpleTask.button);
                    action.setOnClickListener(new TaskClickListener(simpleTask, dialog));
                    // Coin takes precedence over money: a task with both shows only the coin note.
                    // With neither, both views keep their layout visibility.
                    if (!Strings.isNullOrEmpty(simpleTask.coin)) {
                        task.findViewById(R.id.money).setVisibility(View.GONE);
                        task.findViewById(R.id.coin).setVisibility(View.VISIBLE);
                        ((TextView) task.findViewById(R.id.coin_note)).setText(simpleTask.coin);
                    } else if (!Strings.isNullOrEmpty(simpleTask.money)) {
                        task.findViewById(R.id.money).setVisibility(View.VISIBLE);
                        task.findViewById(R.id.coin).setVisibility(View.GONE);
                        ((TextView) task.findViewById(R.id.money_note)).setText(simpleTask.money);
                    }
                }
            }

            /**
             * Handles the close icon: logs clickClose under the host's class name, then dismisses.
             */
            private final class CloseClickListener implements View.OnClickListener {
                private final DialogBuilder dialog;

                private CloseClickListener(DialogBuilder dialog) {
                    this.dialog = dialog;
                }

                @Override
                public void onClick(View view) {
                    Reporter.logEventNoDuration(host.getClass().getName(), "", 0L, 0L, "clickClose", "SimpleTasksDialog", null);
                    dialog.dismiss();
                }
            }

            private final class LoginOrOkClickListener extends SafeClickListener {
                private final DialogBuilder dialog;

                private LoginOrOkClickListener(DialogBuilder dialog) {
                    this.dialog = dialog;
                }

                @Override
                public void onSafeClick(View view) {
                    // The dialog is dismissed in both branches. A user without a base login also
                    // gets a LoginRequestEvent posted; a logged-in user only has clickOk logged.
                    dialog.dismiss();
                    if (!AppServer.hasBaseLogged()) {
                        Reporter.logEventNoDuration(host.getClass().getName(), "", 0L, 0L, "clickLogin", "SimpleTasksDialog", null);
                        EventBus.getDefault().post(new LoginRequestEvent(true));
                    } else {
                        Reporter.logEventNoDuration(host.getClass().getName(), "", 0L, 0L, "clickOk", "SimpleTasksDialog", null);
                    }
                }
            }

            private final class TaskClickListener extends SafeClickListener {
                private final TasksServiceBackend.SimpleTask simpleTask;
                private final DialogBuilder dialog;

                private TaskClickListener(TasksServiceBackend.SimpleTask simpleTask, DialogBuilder dialog) {
                    this.simpleTask = simpleTask;
                    this.dialog = dialog;
                }

                @Override
                public void onSafeClick(View view) {
                    // Task buttons require a base login. Without it, the dialog stays open and a
                    // login request is posted instead of the task's action.
                    if (!AppServer.hasBaseLogged()) {
                        Reporter.logEventNoDuration(host.getClass().getName(), "", 0L, 0L, "clickLogin2", "SimpleTasksDialog", null);
                        EventBus.getDefault().post(new LoginRequestEvent(true));
                        return;
                    }

                    // The task's action string doubles as the logged event name.
                    Reporter.logEventNoDuration(host.getClass().getName(), "", 0L, 0L, simpleTask.action, "SimpleTasksDialog", null);
                    // A "video" action only dismisses the dialog. Every other action also posts an
                    // ActionEvent carrying the action and param0.
                    if ("video".equals(simpleTask.action)) {
                        dialog.dismiss();
                    } else {
                        dialog.dismiss();
                        EventBus.getDefault().post(new ActionEvent(simpleTask.action, simpleTask.param0));
                    }
                }
            }
        }
    }
}
