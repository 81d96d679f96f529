/*
 * Shows a modal dialog in which the user enters a phone number, requests an SMS code and binds the
 * number to the account through the users backend. The constructor builds and shows the dialog.
 * onBind wires the views once the layout is inflated, and onClick routes the close, get-code and
 * bind buttons. A 60-second resend countdown runs as an Rx interval. Its start time and phone
 * number are saved in multi-process MMKV, so a dialog reopened within that minute resumes the
 * remaining seconds. Each lifecycle step and click is reported under a sessionId taken when the
 * dialog shows, and a successful bind dismisses the dialog and notifies the ResultListener.
 */
package app.bindphone;

import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.util.BaseDialog;
import com.obbevel.mygold.my.BindPhoneModel;
import com.obbevel.mygold.service.UsersServiceBackend;
import com.obbevel.mygold.utils.ActivityCallback;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.mygold.utils.DisposableHost;
import com.obbevel.mygold.utils.DisposableUtils;
import com.obbevel.mygold.utils.KeyboardUtils;
import com.obbevel.mygold.utils.PhoneUtils;
import com.obbevel.mygold.utils.Reporter;
import com.obbevel.mygold.utils.TimeUtils;
import com.obbevel.mygold.utils.ToastUtils;
import com.obbevel.mygold.view.baseView.ShapeTextView;
import com.obbevel.spdq.R;
import com.tencent.mmkv.MMKV;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import com.kongzue.dialog.interfaces.OnDismissListener;
import com.kongzue.dialog.interfaces.OnBackClickListener;
import com.kongzue.dialog.interfaces.OnShowListener;

import retrofit2.Call;
import retrofit2.Response;

import dialogs.DialogBuilder;

/**
 * Serves as its own layout binder, click handler, dismiss listener and disposable host, so every
 * callback works on the same fields below.
 */
public class BindPhoneDialog implements DialogBuilder.ShareDialogListener, View.OnClickListener, OnDismissListener, DisposableHost {
    public AppCompatActivity activity;
    public DialogBuilder dialog;
    public TextView titleView;
    public TextView descView;
    public ShapeTextView bindButton;
    public ShapeTextView getCodeButton;
    public EditText phoneInput;
    public EditText codeInput;
    public TextView errorTipsView;
    /**
     * Holds the running countdown subscription, so a restart or a dismiss can remove it before
     * another one begins.
     */
    public Disposable countdownDisposable;
    public ResultListener resultListener;
    /**
     * Stays 0 until the show listener runs, so any event reported before that carries 0 as its
     * session.
     */
    public long sessionId;

    public String title;

    /**
     * Cancelling and outside touches are turned off. The back handler, the close button and a
     * successful bind are the shown ways the dialog is dismissed.
     */
    public BindPhoneDialog(AppCompatActivity activity, String title) {
        this.activity = activity;
        this.title = title;
        dialog = DialogBuilder.show(activity, R.layout.dialog_bind_phone, this)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false);
        dialog.setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(BaseDialog baseDialog) {
                sessionId = TimeUtils.now();
                reportEvent("showing", null);
            }
        });
        dialog.setOnBackClickListener(new OnBackClickListener() {
            @Override
            public boolean onBackClick() {
                reportEvent("onBackClick", null);
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Returns true to mark the back press as handled once the dialog has been
                // dismissed.
                return true;
            }
        });
        dialog.show();
        reportEvent("doShow", null);
        // The dismiss listener is what stops the countdown when the dialog goes away.
        dialog.setOnDismissListener(this);
    }

    @Override
    public void onBind(DialogBuilder dialog, View rootView) {
        titleView = rootView.findViewById(R.id.tv_dialog_title);
        titleView.setText(title);
        descView = rootView.findViewById(R.id.tv_desc);
        errorTipsView = rootView.findViewById(R.id.tv_error_tips);
        phoneInput = rootView.findViewById(R.id.et_input_phone);
        phoneInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit to the phone number hides an earlier error tip.
                errorTipsView.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateBindButton();
            }
        });
        codeInput = rootView.findViewById(R.id.et_verification_code);
        codeInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                updateBindButton();
            }
        });
        getCodeButton = rootView.findViewById(R.id.tv_get_code);
        getCodeButton.setOnClickListener(this);
        bindButton = rootView.findViewById(R.id.tv_bind);
        bindButton.setOnClickListener(this);
        // Sets the initial bind-button state, which is disabled while both fields are empty.
        updateBindButton();
        View closeBtn = rootView.findViewById(R.id.img_close);
        closeBtn.setOnClickListener(this);

        // Resume a countdown that is still running from an earlier request
        MMKV kv = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null);
        BindPhoneModel bindPhoneModel = kv.decodeParcelable("key_bind_phone", BindPhoneModel.class, null);
        if (bindPhoneModel != null) {
            long last = bindPhoneModel.lastStartTime;
            if (last > 0) {
                // Worked example: if the code was requested 45 s ago, 60000 + last − now = 15000
                // ms and the countdown resumes at 15. With less than 1000 ms left, time / 1000 is
                // 0 and startCountdown(0) just resets the button.
                long time = 60 * 1000 + last - System.currentTimeMillis();
                Log.i("xxq", "onBind: time1 = " + time);
                if (time > 0) {
                    // Restores the number the code was sent to. The text watcher then re-evaluates
                    // the bind button.
                    phoneInput.setText(bindPhoneModel.phoneString);
                    startCountdown((int) (time / 1000));
                }
            }
        }
    }

    /**
     * Enables binding only when PhoneUtils accepts the number and the code field is non-empty.
     * Otherwise it shows the 30% colour and makes the button unclickable.
     */
    public final void updateBindButton() {
        String phoneNum = phoneInput.getText().toString();
        int length = codeInput.getText().length();
        if (PhoneUtils.isValidPhone(phoneNum) && length > 0) {
            bindButton.getHelper().setSolidColor(activity.getResources().getColor(R.color.color_FF4C01)).apply();
            bindButton.setClickable(true);
        } else {
            bindButton.getHelper().setSolidColor(activity.getResources().getColor(R.color.color_FF4C01_30)).apply();
            bindButton.setClickable(false);
        }
    }

    /**
     * The countdown has already been started by onClick before this request, so a failed send does
     * not reset the button.
     */
    public void sendVerificationCode(String phoneNum) {
        errorTipsView.setVisibility(View.GONE);
        UsersServiceBackend usersServiceBackend = ApiClient.getInstance().createService(UsersServiceBackend.class);
        UsersServiceBackend.SendCodeRequest request = new UsersServiceBackend.SendCodeRequest(phoneNum);
        usersServiceBackend.sendCode(request).enqueue(new ActivityCallback<UsersServiceBackend.BindMobileResponse>(activity) {
            @Override
            public void handleFailure(Call<UsersServiceBackend.BindMobileResponse> call, Throwable t) {
                ToastUtils.showToast(activity, "网络异常, 请稍后再试");
            }

            @Override
            public void handleResponse(Call<UsersServiceBackend.BindMobileResponse> call, Response<UsersServiceBackend.BindMobileResponse> response) {
                // An HTTP success with success false shows the server's message as a toast. A
                // non-2xx status or a null body counts as a network error.
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().success) {
                        ToastUtils.showToast(activity, "获取验证码成功，请查看手机短信");
                    } else {
                        ToastUtils.showToast(activity, response.body().message);
                    }
                } else {
                    ToastUtils.showToast(activity, "网络异常, 请稍后再试");
                }
            }
        });
    }

    /**
     * On success the dialog is dismissed and the listener gets true. A rejected code shows the
     * server message inline in errorTipsView, and a transport failure shows a toast while the
     * dialog stays open.
     */
    public final void bindPhone(String phoneNum, String code) {
        errorTipsView.setVisibility(View.GONE);
        UsersServiceBackend usersServiceBackend = ApiClient.getInstance().createService(UsersServiceBackend.class);
        UsersServiceBackend.BindMobileRequest request = new UsersServiceBackend.BindMobileRequest(phoneNum, code);
        usersServiceBackend.bindMobile(request).enqueue(new ActivityCallback<UsersServiceBackend.BindMobileResponse>(activity) {
            @Override
            public void handleFailure(Call<UsersServiceBackend.BindMobileResponse> call, Throwable t) {
                ToastUtils.showToast(activity, "网络异常, 请稍后再试");
            }

            @Override
            public void handleResponse(Call<UsersServiceBackend.BindMobileResponse> call, Response<UsersServiceBackend.BindMobileResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().success) {
                        // dialog消失
                        ToastUtils.showToast(activity, "绑定成功");
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        if (resultListener != null) {
                            resultListener.onResult(true);
                        }
                    } else {
                        errorTipsView.setVisibility(View.VISIBLE);
                        errorTipsView.setText(response.body().message);
                    }
                } else {
                    ToastUtils.showToast(activity, "网络异常, 请稍后再试");
                }
            }
        });
    }

    public CompositeDisposable disposables;

    @Override
    public CompositeDisposable getCompositeDisposable() {
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }
        return disposables;
    }

    public void addDisposable(Disposable disposable) {
        DisposableUtils.add(this, disposable);
    }

    /**
     * Worked example: with 60, intervalRange(1, 61, 0, 1 s) emits 1..61 starting immediately. The
     * map turns these into 60 down to 0, so the button counts 60..1 and the final 0 re-enables it.
     * The old subscription is removed first so two timers never write the button.
     */
    public final void startCountdown(int countDownTime) {
        Log.i("xxq", "startCountdown: countDownTime = " + countDownTime);
        removeDisposable(countdownDisposable);
        Disposable disposable =
                Flowable.intervalRange(1, countDownTime + 1, 0, 1, TimeUnit.SECONDS).map(v -> countDownTime + 1 - v).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(value -> {
                    updateCountdownView(value);
                });
        addDisposable(disposable);
        countdownDisposable = disposable;
    }

    /**
     * A non-zero value locks the button in grey with the seconds left. Zero restores the clickable
     * orange "get code" state.
     */
    private void updateCountdownView(Long value) {
        if (value != 0) {
            getCodeButton.getHelper().setSolidColor(activity.getResources().getColor(R.color.color_DDDDDD)).apply();
            getCodeButton.setClickable(false);
            getCodeButton.setText(String.format("%d秒后重试", value));
            getCodeButton.setTextColor(activity.getResources().getColor(R.color.color_C6C6C6));
        } else {
            getCodeButton.getHelper().setSolidColor(activity.getResources().getColor(R.color.color_FF4C01)).apply();
            getCodeButton.setClickable(true);
            getCodeButton.setText("获取验证码");
            getCodeButton.setTextColor(activity.getResources().getColor(R.color.white));
        }
    }

    @Override
    public void onClick(View view) {
        // Read once for all branches, although only the get-code and bind branches use it.
        String phoneNum = phoneInput.getText().toString();
        if (view.getId() == R.id.img_close) {
            reportEvent("clickClose", null);
            if (dialog != null && dialog.isShow()) {
                dialog.dismiss();
            }
        } else if (view.getId() == R.id.tv_get_code) {
            reportEvent("clickGetCode", null);
            // An invalid number shows the inline error without saving state, starting the
            // countdown or calling the backend.
            if (PhoneUtils.isValidPhone(phoneNum)) {
                BindPhoneModel bindPhoneModel = new BindPhoneModel();
                bindPhoneModel.phoneString = phoneNum;
                // Saving the start time before the request lets onBind resume the countdown if the
                // dialog is reopened within 60 s.
                bindPhoneModel.lastStartTime = System.currentTimeMillis();
                MMKV kv = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null);
                kv.encode("key_bind_phone", bindPhoneModel);
                // 开始倒计时
                startCountdown(60);
                sendVerificationCode(phoneNum);
            } else {
                errorTipsView.setText("手机号填写错误，请检查");
                errorTipsView.setVisibility(View.VISIBLE);
            }
        } else if (view.getId() == R.id.tv_bind) {
            // 隐藏键盘
            KeyboardUtils.hideKeyboard(bindButton);
            // Reachable only when updateBindButton has made the button clickable, so the number
            // has passed PhoneUtils and the code is non-empty.
            bindPhone(phoneNum, codeInput.getText().toString());
            reportEvent("clickBind", null);
        }
    }

    @Override
    public void onDismiss() {
        reportEvent("onDismiss", null);
        // Stops the countdown only. The MMKV entry stays so a later dialog can resume it.
        removeDisposable(countdownDisposable);
    }

    public void removeDisposable(Disposable disposable) {
        DisposableUtils.remove(this, disposable);
    }


    /**
     * Lets the caller learn of a bind. In the shown code onResult is called only with true, after
     * a successful response.
     */
    public interface ResultListener {
        void onResult(boolean bindSuccess);
    }

    public void setResultListener(ResultListener listener) {
        this.resultListener = listener;
    }

    public final void reportEvent(String action, Map<String, String> params) {
        // Tags every event with this dialog's name, the current sessionId and the time of the
        // call. Callers here always pass null params.
        Reporter.logEventNoDuration("", "", sessionId, TimeUtils.now(), action, "BindPhoneDialog", params);
    }
}
