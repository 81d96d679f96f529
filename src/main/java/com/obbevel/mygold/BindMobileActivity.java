/*
 * Lets the user bind a mobile number to their account. The get-code button checks the number,
 * starts a 60-second resend countdown and asks the backend to send an SMS code. The login button
 * checks the number and the entered code, then submits both for binding and closes the screen on
 * success. The countdown field is shared between the get-code click handler, which sets it, and
 * onTimer, which decrements it once per second until the button is re-enabled. Each request shows
 * a loading dialog that every callback branch dismisses before showing a toast.
 */
package com.obbevel.mygold;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.obbevel.mygold.service.UsersServiceBackend;
import com.obbevel.mygold.utils.ActivityCallback;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.mygold.utils.PolicyUrls;
import com.obbevel.mygold.utils.SafeClickListener;
import com.obbevel.mygold.utils.ToastUtils;
import com.obbevel.spdq.R;

import retrofit2.Call;
import retrofit2.Response;

import dialogs.Loading;
import dialogs.LoadingHelper;

public class BindMobileActivity extends BaseActivity {

    /**
     * Seconds left before the get-code button can be used again. It is set to 60 on a valid tap
     * and decremented only by onTimer; at 0 or below the countdown is over.
     */
    public int countdown = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_login);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Toolbar back navigation reports a close event and finishes the screen without binding.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report("click","close", null);
                finish();
            }
        });

        // The two policy links open the same web activity and differ only in the URL passed as the
        // "url" extra.
        findViewById(R.id.user_policy).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                report("click","userpolicy", null);
                Intent intent = new Intent(BindMobileActivity.this, PrivacyWebActivity.class);
                intent.putExtra("url", PolicyUrls.getUserPolicyUrl());
                startActivity(intent);
            }
        });
        findViewById(R.id.privacy_policy).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                report("click","privacypolicy", null);
                Intent intent = new Intent(BindMobileActivity.this, PrivacyWebActivity.class);
                intent.putExtra("url", PolicyUrls.getPrivacyPolicyUrl());
                startActivity(intent);
            }
        });

        final TextView getCodeButton = findViewById(R.id.getcode);
        getCodeButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                String mobile = String.valueOf(((EditText) findViewById(R.id.mobile)).getText());
                // Only the length is checked, so any input of 11 or more characters is sent.
                // Shorter input shows a toast and leaves the button and countdown untouched.
                if (mobile.length() < 11) {
                    ToastUtils.showToast(BindMobileActivity.this, "请输入正确的手机号");
                    return;
                }
                // The button is disabled and the countdown started before the request is sent, so
                // the countdown runs whatever the request's outcome. With countdown = 60, the
                // first onTimer call one second later shows 59, and the 60th call resets the
                // label.
                getCodeButton.setEnabled(false);
                getCodeButton.setText("60秒后重试");
                countdown = 60;
                getCodeButton.postDelayed(BindMobileActivity.this::onTimer, 1000);

                LoadingHelper.show(BindMobileActivity.this, "...");
                ApiClient.getInstance().create(UsersServiceBackend.class).sendCode(new UsersServiceBackend.SendCodeRequest(mobile)).enqueue(new ActivityCallback<UsersServiceBackend.BindMobileResponse>(BindMobileActivity.this) {
                    @Override
                    public void handleFailure(Call<UsersServiceBackend.BindMobileResponse> call, Throwable t) {
                        Loading.dismiss();
                        ToastUtils.showToast(BindMobileActivity.this, "网络异常, 请稍后再试");

                    }

                    @Override
                    public void handleResponse(Call<UsersServiceBackend.BindMobileResponse> call, Response<UsersServiceBackend.BindMobileResponse> response) {
                        Loading.dismiss();
                        // A body with success=false carries a server message that is shown as is.
                        // A non-2xx status or an empty body falls back to the generic
                        // network-error toast.
                        if (response.isSuccessful() && response.body() != null) {
                            if (response.body().success) {
                                ToastUtils.showToast(BindMobileActivity.this, "获取验证码成功，请查看手机短信");
                            } else {
                                ToastUtils.showToast(BindMobileActivity.this, response.body().message);
                            }
                        } else {
                            ToastUtils.showToast(BindMobileActivity.this, "网络异常, 请稍后再试");
                        }
                    }
                });
            }
        });

        final TextView loginButton = (TextView) findViewById(R.id.login);
        // The login button takes focus, and the soft keyboard is requested 300 ms after creation
        // rather than immediately.
        loginButton.requestFocus();
        loginButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE
                );
                inputManager.showSoftInput(loginButton, 0);
            }
        }, 300);
        loginButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                String mobile = String.valueOf(((EditText) findViewById(R.id.mobile)).getText());
                // The number is checked before the code, so with both fields invalid only the
                // number error is shown. A code of 4 or more characters passes.
                if (mobile.length() < 11) {
                    ToastUtils.showToast(BindMobileActivity.this, "请输入正确的手机号");
                    return;
                }
                String code = String.valueOf(((EditText) findViewById(R.id.code)).getText());
                if (code.length() < 4) {
                    ToastUtils.showToast(BindMobileActivity.this, "请输入验证码");
                    return;
                }
                LoadingHelper.show(BindMobileActivity.this, "...");
                ApiClient.getInstance().create(UsersServiceBackend.class).bindMobile(new UsersServiceBackend.BindMobileRequest(mobile, code)).enqueue(new ActivityCallback<UsersServiceBackend.BindMobileResponse>(BindMobileActivity.this) {
                    @Override
                    public void handleFailure(Call<UsersServiceBackend.BindMobileResponse> call, Throwable t) {
                        Loading.dismiss();
                        ToastUtils.showToast(BindMobileActivity.this, "网络异常, 请稍后再试");

                    }

                    @Override
                    public void handleResponse(Call<UsersServiceBackend.BindMobileResponse> call, Response<UsersServiceBackend.BindMobileResponse> response) {
                        Loading.dismiss();
                        if (response.isSuccessful() && response.body() != null) {
                            // Only a successful bind closes the screen. Any other outcome leaves
                            // it open so the user can retry.
                            if (response.body().success) {
                                ToastUtils.showToast(BindMobileActivity.this, "绑定成功");
                                finish();
                            } else {
                                ToastUtils.showToast(BindMobileActivity.this, response.body().message);
                            }
                        } else {
                            ToastUtils.showToast(BindMobileActivity.this, "网络异常, 请稍后再试");
                        }
                    }
                });
            }
        });
    }

    // Ticks the resend countdown once per second and re-enables the button when it ends.
    public void onTimer() {
        // Stops the tick chain once the activity is finishing or destroyed, so no further
        // callbacks are posted and the view is not touched.
        if (isFinishing() || isDestroyed())
            return;
        final TextView getCodeButton = (TextView) findViewById(R.id.getcode);
        // Pre-decrement means the label shows 59 down to 1. When countdown reaches 0, the tick
        // chain stops and the button is restored.
        if (--countdown > 0) {
            getCodeButton.setText(countdown + "秒后重试");
            getCodeButton.postDelayed(BindMobileActivity.this::onTimer, 1000);
        } else {
            getCodeButton.setText("获取验证码");
            // The button was disabled by the get-code handler, and this is the only place that
            // enables it again.
            if (!getCodeButton.isEnabled()) {
                getCodeButton.setEnabled(true);
            }
        }

    }
}
