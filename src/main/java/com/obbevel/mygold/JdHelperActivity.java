/*
 * Runs a stepwise task screen. It loads a task from the backend and lays out a phone-binding step
 * and three follow-up buttons according to the task's curStep. Binding takes two requests:
 * onSendCodeClicked asks for an SMS code and starts a 60-second countdown on button_1 through the
 * shared handler, then onBindClicked submits phone and code and refetches the task on success.
 * fetchTask runs on create and on every resume, and onTaskLoaded redraws the steps from each
 * reply. Buttons 2 to 4 open nothing until the task field is set.
 */
package com.obbevel.mygold;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.common.base.Strings;
import com.obbevel.mygold.service.JdCpaServiceBackend;
import com.obbevel.mygold.service.UsersServiceBackend;
import com.obbevel.mygold.utils.ActivityCallback;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.mygold.utils.MarketUtils;
import com.obbevel.mygold.utils.ToastUtils;
import com.obbevel.spdq.R;

import retrofit2.Call;
import retrofit2.Response;

public class JdHelperActivity extends BaseActivity {

    /**
     * Carries the one-second countdown ticks. Every removeCallbacksAndMessages(null) call on it
     * stops a running countdown.
     */
    public Handler handler;
    /**
     * Holds the last non-null task received. It stays null until the first successful load, and
     * onTaskLoaded uses that null to detect the first load.
     */
    public JdCpaServiceBackend.Task task;
    /**
     * Holds the seconds left before button_1 may send again; 0 means no countdown is running.
     * onTaskLoaded enables button_1 only when this is <= 0, so a refresh during a countdown does
     * not unlock it early.
     */
    public int countdown = 0;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jd_helper);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Each click is reported before its action runs.
        findViewById(R.id.button_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                report("button_1", "clickButton", null);
                onSendCodeClicked();
            }
        });

        findViewById(R.id.button_1_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                report("button_1_1", "clickButton", null);
                onBindClicked();
            }
        });

        findViewById(R.id.button_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // task.url is needed, so clicks before the first load are ignored and not
                // reported.
                if (null == task) return;
                report("button_2", "clickButton", null);
                MarketUtils.startMarketOrBrowser(JdHelperActivity.this, task.url);
            }
        });

        findViewById(R.id.button_3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null == task) return;
                report("button_3", "clickButton", null);
                // getLaunchIntentForPackage returns null when the package is not installed or has
                // no launcher activity, so the click then does nothing.
                Intent intent = getPackageManager().getLaunchIntentForPackage(task.pkg);
                if (intent != null) {
                    startActivity(intent);
                }
            }
        });

        findViewById(R.id.button_4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike buttons 2 and 3, this click is reported even when no task has loaded yet.
                report("button_4", "clickButton", null);
                if (null == task) return;
                Intent intent = getPackageManager().getLaunchIntentForPackage(task.pkg);
                if (intent != null) {
                    startActivity(intent);
                }
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report("click", "close", null);
                finish();
            }
        });
        // onResume follows onCreate and calls fetchTask again, so a first show sends two task
        // requests.
        fetchTask();
        this.handler = new Handler();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetching on each resume lets the step display catch up after the user comes back from
        // the store or the launched app.
        fetchTask();
    }

    /**
     * Sends the phone and code exactly as typed, with no local checks. When the reply has success
     * set, it cancels the countdown and refetches the task so onTaskLoaded can advance the screen.
     * When success is false, it shows the server's message. A non-2xx reply, an empty body or a
     * transport failure shows a generic network error.
     */
    public final void onBindClicked() {
        TextView button1 = ((TextView) findViewById(R.id.button_1));
        TextView button1_1 = ((TextView) findViewById(R.id.button_1_1));
        EditText phoneView = (EditText) findViewById(R.id.phone);
        EditText codeView = (EditText) findViewById(R.id.code);
        String phone = String.valueOf(phoneView.getText());
        String code = String.valueOf(codeView.getText());

        ApiClient.getInstance().create(
                JdCpaServiceBackend.class
        ).bindMobile(
                new UsersServiceBackend.BindMobileRequest(phone, code)
        ).enqueue(
                new ActivityCallback<UsersServiceBackend.BindMobileResponse>(this) {

                    @Override
                    public void handleResponse(Call<UsersServiceBackend.BindMobileResponse> call, Response<UsersServiceBackend.BindMobileResponse> response) {

                        if (response.isSuccessful() && null != response.body()) {
                            if (response.body().success) {
                                ToastUtils.showToast(JdHelperActivity.this, "绑定成功");
                                // Cancels the pending countdown ticks before refetching. If
                                // curStep has moved past 0, onTaskLoaded then relabels button_1 as
                                // done.
                                handler.removeCallbacksAndMessages(null);
                                fetchTask();
                            } else {
                                ToastUtils.showToast(JdHelperActivity.this, response.body().message);
                            }
                        } else {
                            ToastUtils.showToast(JdHelperActivity.this, "网络异常, 请稍后再试");
                        }
                    }

                    @Override
                    public void handleFailure(Call<UsersServiceBackend.BindMobileResponse> call, Throwable t) {
                        ToastUtils.showToast(JdHelperActivity.this, "网络异常, 请稍后再试");
                    }
                }
        );
    }

    /**
     * A non-2xx reply shows an error and stops. A 2xx reply with a null body still goes to
     * onTaskLoaded, which shows the error itself.
     */
    public final void fetchTask() {
        ApiClient.getInstance().create(
                JdCpaServiceBackend.class
        ).getTask(
        ).enqueue(
                new ActivityCallback<JdCpaServiceBackend.Task>(this) {
                    @Override
                    public void handleResponse(Call<JdCpaServiceBackend.Task> call, Response<JdCpaServiceBackend.Task> response) {
                        if (!response.isSuccessful()) {
                            ToastUtils.showToast(JdHelperActivity.this, "网络异常, 请稍后再试");
                            return;
                        }
                        onTaskLoaded(response.body());
                    }

                    @Override
                    public void handleFailure(Call<JdCpaServiceBackend.Task> call, Throwable t) {
                        ToastUtils.showToast(JdHelperActivity.this, "网络异常, 请稍后再试");
                    }
                }
        );
    }

    /**
     * Checks only that the phone has at least 11 characters: 7 characters are rejected and 12
     * pass. The countdown starts before the request is sent, so button_1 stays locked while the
     * reply is pending.
     */
    public final void onSendCodeClicked() {
        TextView button1 = ((TextView) findViewById(R.id.button_1));
        TextView button1_1 = ((TextView) findViewById(R.id.button_1_1));
        EditText phoneView = (EditText) findViewById(R.id.phone);
        EditText codeView = (EditText) findViewById(R.id.code);
        String phone = String.valueOf(phoneView.getText());
        if (phone.length() < 11) {
            ToastUtils.showToast(this, "请输入11位手机号码");
            return;
        }

        button1.setEnabled(false);
        // Clears any earlier tick chain so that two chains never both decrement countdown each
        // second.
        handler.removeCallbacksAndMessages(null);
        // With 60, the label counts from 60s down to 1s, and the tick that finds 0 restores the
        // button.
        countdown = 60;
        startCountdown();
        ApiClient.getInstance().create(
                UsersServiceBackend.class
        ).sendCode(
                new UsersServiceBackend.SendCodeRequest(phone)
        ).enqueue(
                new ActivityCallback<UsersServiceBackend.BindMobileResponse>(this) {

                    @Override
                    public void handleResponse(Call<UsersServiceBackend.BindMobileResponse> call, Response<UsersServiceBackend.BindMobileResponse> response) {
                        if (response.isSuccessful() && null != response.body()) {
                            if (response.body().success) {
                                ToastUtils.showToast(JdHelperActivity.this, "验证码已发送");
                                codeView.setEnabled(true);
                                button1.setEnabled(false);
                                button1_1.setEnabled(true);
                            } else {
                                // Re-enables sending after a refused request, but the running
                                // countdown keeps relabelling the button each second until it
                                // reaches 0.
                                codeView.setEnabled(false);
                                button1.setEnabled(true);
                                button1_1.setEnabled(false);
                                ToastUtils.showToast(JdHelperActivity.this, response.body().message);
                            }
                        } else {
                            button1.setEnabled(true);
                            button1_1.setEnabled(false);
                            // response.message() is the HTTP reason phrase of the reply.
                            ToastUtils.showToast(JdHelperActivity.this, "网络异常：" + response.message());
                        }
                    }

                    @Override
                    public void handleFailure(Call<UsersServiceBackend.BindMobileResponse> call, Throwable t) {
                        button1.setEnabled(true);
                        button1_1.setEnabled(false);
                        ToastUtils.showToast(JdHelperActivity.this, "网络异常, 请稍候再试");
                    }
                }
        );
    }

    /**
     * Shows the current value, decrements it and schedules itself again one second later, until
     * countdown reaches 0 and the button is restored. Example: countdown 2 shows 2s and becomes 1;
     * a second later it shows 1s and becomes 0; the next call re-enables the button. Only removing
     * the handler's callbacks stops it sooner.
     */
    public final void startCountdown() {
        TextView button = ((TextView) findViewById(R.id.button_1));
        if (countdown <= 0) {
            button.setEnabled(true);
            button.setText("发送验证码");
            return;
        }
        button.setText("重发(" + countdown + "s)");
        --countdown;
        handler.postDelayed(() -> startCountdown(), 1000L);
    }

    /**
     * Redraws the screen from task.curStep. At 0 the phone is still unbound. From 1 upward binding
     * is done and buttons 2, 3 and 4 unlock in turn, each becoming a green done label once curStep
     * passes its step. It runs on every fetch, and firstLoad keeps later refreshes from overriding
     * enable states set by the send-code reply.
     */
    public final void onTaskLoaded(JdCpaServiceBackend.Task task) {
        if (null == task) {
            ToastUtils.showToast(this, "网络异常, 请稍后再试");
            return;
        }
        // Must be read before this.task is overwritten on the next line.
        boolean firstLoad = null == this.task;
        this.task = task;

        ((TextView) findViewById(R.id.toolbar_title)).setText(Strings.nullToEmpty(task.title));
        ((TextView) findViewById(R.id.readme)).setText(Html.fromHtml(Strings.nullToEmpty(task.readme)));

        EditText phoneEdit = ((EditText) findViewById(R.id.phone));
        TextView button1 = ((TextView) findViewById(R.id.button_1));
        //mobile
        if (task.curStep == 0) {
            //phone
            {
                phoneEdit.setVisibility(View.VISIBLE);
                phoneEdit.setEnabled(true);
                phoneEdit.setFocusable(true);
                phoneEdit.setFocusableInTouchMode(true);
                // Focuses the phone field and shows the keyboard on every load at step 0,
                // including each resume.
                phoneEdit.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(phoneEdit, 0);
            }

            //button1
            {
                TextView button = ((TextView) findViewById(R.id.button_1));
                button.setVisibility(View.VISIBLE);
                // Keeps the send button locked while a countdown is running.
                button.setEnabled(countdown <= 0);
            }

            //code
            {
                // On later refreshes, the code field keeps the enabled state the send-code reply
                // gave it.
                if (firstLoad) {
                    ((EditText) findViewById(R.id.code)).setEnabled(false);
                }
            }

            //button_1-1
            {
                TextView button = ((TextView) findViewById(R.id.button_1_1));
                button.setVisibility(View.VISIBLE);
                if (firstLoad) {
                    button.setEnabled(false);
                }
            }

            //全局
            {
                findViewById(R.id.step1_1).setVisibility(View.VISIBLE);
            }

        } else {
            ((EditText) findViewById(R.id.phone)).setEnabled(false);
            ((EditText) findViewById(R.id.phone)).setVisibility(View.VISIBLE);

            //button
            {
                TextView button = ((TextView) findViewById(R.id.button_1));
                button.setVisibility(View.VISIBLE);
                // Turns the send button into a disabled, green done label.
                button.setBackground(null);
                button.setTextColor(getResources().getColor(R.color.green));
                button.setText("完成");
                button.setEnabled(false);
            }

            ((EditText) findViewById(R.id.phone)).setText(Strings.nullToEmpty(task.phone));

            //globle
            {
                // The step1_1 group is hidden once binding is past step 0.
                findViewById(R.id.step1_1).setVisibility(View.GONE);
                findViewById(R.id.phone).setVisibility(View.VISIBLE);

            }
        }

        //button 2, 3, 4
        {
            TextView button2 = ((TextView) findViewById(R.id.button_2));
            TextView button3 = ((TextView) findViewById(R.id.button_3));
            TextView button4 = ((TextView) findViewById(R.id.button_4));
            // Button 2 opens task.url. From curStep 1 it counts as done as soon as task.pkg is
            // installed, even if the server step is still 1.
            if (task.curStep >= 1) {
                if (MarketUtils.isPackageInstalled(getApplicationContext(), task.pkg)) {
                    button2.setEnabled(false);
                    button2.setBackground(null);
                    button2.setTextColor(getResources().getColor(R.color.green));
                    button2.setText("完成");

                    button3.setEnabled(true);
                    // Binding is finished by now, so any leftover countdown ticks are dropped.
                    handler.removeCallbacksAndMessages(null);
                } else {
                    button2.setEnabled(true);
                }

            } else {
                button2.setEnabled(false);
            }

            // Button 3 launches the app. Below step 2 it is enabled only if the package is
            // installed. Example: curStep 1 with the app installed gives button 2 done and button
            // 3 enabled, and this branch leaves button 4's enabled state as it was.
            if (task.curStep >= 2) {
                button3.setEnabled(false);
                button3.setBackground(null);
                button3.setTextColor(getResources().getColor(R.color.green));
                button3.setText("完成");

                button4.setEnabled(true);
            } else {
                if (MarketUtils.isPackageInstalled(getApplicationContext(), task.pkg)) {
                    button3.setEnabled(true);
                } else {
                    button3.setEnabled(false);
                }

            }

            // At curStep 3 or higher, the last button also becomes a done label.
            if (task.curStep >= 3) {
                button4.setEnabled(false);
                button4.setBackground(null);
                button4.setTextColor(getResources().getColor(R.color.green));
                button4.setText("完成");
            }

        }
    }

}
