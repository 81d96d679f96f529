/*
 * Shows a non-cancelable dialog that collects a phone number, SMS code, name and ID-card number
 * and submits them for real-name verification. The constructor shows the dialog, and onBind wires
 * the views and starts an info request whose result renderInfo uses to fill the title, description
 * and policy link. renderInfo also resumes a code countdown saved in MMKV. Asking for a code saves
 * the phone and start time, locks the code button through an RxJava countdown and sends the SMS
 * request. A submit that returns status 0 opens a success dialog whose button calls the
 * SuccessListener and closes both dialogs; reportEvent logs each step.
 */
package app.bindphone;

import android.content.Intent;
import android.text.Editable;
import android.text.Html;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import api.GongmaoService;

import com.obbevel.mygold.WebviewActivityPlus;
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
import com.obbevel.mygold.withdraw.GongmaoInfoModel;
import com.obbevel.spdq.R;
import com.tencent.mmkv.MMKV;

import dialogs.DialogBuilder;

import com.kongzue.dialog.interfaces.OnDismissListener;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Response;

import spans.MessageBuilder;

/**
 * Acts as the layout-bind callback, the click handler for its three buttons, the dismiss callback,
 * and the DisposableHost whose CompositeDisposable DisposableUtils adds to and removes from.
 */
public class RealNameDialog implements DialogBuilder.ShareDialogListener,
        View.OnClickListener, OnDismissListener, DisposableHost {

    private AppCompatActivity activity;
    private DialogBuilder dialog;

    private TextView titleView;
    private TextView descView;
    private EditText phoneInput;
    private EditText codeInput;
    private EditText nameInput;
    private EditText idCardInput;
    private TextView errorTips;

    private ShapeTextView getCodeButton;
    private ShapeTextView bindButton;
    private TextView policyView;

    /**
     * Null until loadGongmaoInfo gets a successful body; renderInfo, the policy link and
     * submitRealName (for templateId) all read it.
     */
    GongmaoInfoModel info;

    /**
     * The one running countdown subscription; startCountdown replaces it and onDismiss removes it.
     */
    private Disposable countdownDisposable;
    private CompositeDisposable disposables;

    /**
     * Holds 0 until the show listener sets it to TimeUtils.now(); every reportEvent call passes
     * its current value.
     */
    private long userId;

    private SuccessListener successListener;

    public interface SuccessListener {
        void success();
    }

    /**
     * Shows the dialog straight away, so views are bound and the info request starts during
     * construction; the dismiss listener is attached only after show().
     */
    public RealNameDialog(AppCompatActivity activity) {
        this.activity = activity;
        // Cancelable and touch-outside are both off, so only the back handler, the close button or
        // a success can dismiss it.
        dialog = DialogBuilder.show(activity, R.layout.dialog_gongmao_real_name, this)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false);
        dialog.setOnShowListener((dialog) -> {
            userId = TimeUtils.now();
            reportEvent("showing", null);
        });
        // Dismisses and returns true for every back press, logging the press first.
        dialog.setOnBackClickListener(() -> {
            reportEvent("onBackClick", null);
            if (dialog != null) {
                dialog.dismiss();
            }
            return true;
        });
        dialog.show();
        reportEvent("doShow", null);
        dialog.setOnDismissListener(this);
    }

    /**
     * Finds the views, wires listeners and starts the info load; the bind button begins
     * unclickable and stays so until refreshBindButton enables it.
     */
    @Override
    public void onBind(DialogBuilder dialog, View view) {
        titleView = view.findViewById(R.id.tv_dialog_title);
        descView = view.findViewById(R.id.tv_desc);
        errorTips = view.findViewById(R.id.tv_error_tips);
        phoneInput = view.findViewById(R.id.et_input_phone);
        codeInput = view.findViewById(R.id.et_verification_code);
        nameInput = view.findViewById(R.id.et_input_name);
        idCardInput = view.findViewById(R.id.et_input_id_card);

        getCodeButton = view.findViewById(R.id.tv_get_code);
        getCodeButton.setOnClickListener(this);

        bindButton = view.findViewById(R.id.tv_bind);
        bindButton.setOnClickListener(this);
        bindButton.setClickable(false);

        // The request is asynchronous, so renderInfo runs later on success, after policyView below
        // has been found.
        loadGongmaoInfo();

        view.findViewById(R.id.img_close).setOnClickListener(this);
        policyView = view.findViewById(R.id.tv_policy);

        // Editing the phone also hides the error tip, since a phone-format error or server message
        // no longer applies.
        phoneInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                errorTips.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshBindButton();
            }
        });

        codeInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                refreshBindButton();
            }
        });

        nameInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                refreshBindButton();
            }
        });

        idCardInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                refreshBindButton();
            }
        });

        // Forces the phone, code and get-code views visible whatever the layout sets.
        phoneInput.setVisibility(View.VISIBLE);
        codeInput.setVisibility(View.VISIBLE);
        getCodeButton.setVisibility(View.VISIBLE);
    }

    /**
     * Created lazily on first use, so add and remove work even before any disposable exists.
     */
    @Override
    public CompositeDisposable getCompositeDisposable() {
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }
        return disposables;
    }

    @Override
    public void onClick(View v) {

        // Read before branching but used only by the get-code branch.
        String tel = phoneInput.getText().toString();

        int id = v.getId();
        if (id == R.id.tv_bind) {
            KeyboardUtils.hideKeyboard(bindButton);
            submitRealName();
            reportEvent("clickRealName", null);
        } else if (id == R.id.tv_get_code) {
            reportEvent("clickGetCode", null);
            // With a valid phone, the model and its start time are saved under the MMKV key that
            // renderInfo reads back. The countdown also starts before the request, so the button
            // stays locked even if the request fails.
            if (PhoneUtils.isValidPhone(tel)) {
                BindPhoneModel model = new BindPhoneModel();
                model.phoneString = tel;
                model.lastStartTime = System.currentTimeMillis();
                MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).encode("key_bind_phone_gongmao", model);
                startCountdown(60);

                requestGongmaoCode(tel);

            } else {
                // An invalid phone shows an inline error and sends nothing.
                errorTips.setText("手机号填写错误，请检查");
                errorTips.setVisibility(View.VISIBLE);
            }
        } else if (id == R.id.img_close) {
            reportEvent("clickClose", null);
            if (dialog != null && dialog.isShow()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Stops only the countdown; other disposables in the composite are left as they are.
     */
    @Override
    public void onDismiss() {
        reportEvent("onDismiss", null);
        removeDisposable(countdownDisposable);
    }

    public void addDisposable(Disposable disposable) {
        DisposableUtils.add(this, disposable);
    }

    public void removeDisposable(Disposable disposable) {
        DisposableUtils.remove(this, disposable);
    }

    /**
     * Enables the button only when the phone is valid and the code, name and ID card are
     * non-empty. For example, a valid phone with an empty ID card gives the faded colour and an
     * unclickable button. Every input watcher calls this.
     */
    public final void refreshBindButton() {
        String tel = phoneInput.getText().toString();
        if (PhoneUtils.isValidPhone(tel) && codeInput.getText().length() > 0
                && nameInput.getText().length() > 0 && idCardInput.getText().length() > 0) {
            bindButton.getHelper().setSolidColor(activity.getResources().getColor(R.color.color_FF4C01)).apply();
            bindButton.setClickable(true);
        } else {
            bindButton.getHelper().setSolidColor(activity.getResources().getColor(R.color.color_FF4C01_30)).apply();
            bindButton.setClickable(false);
        }
    }

    /**
     * Removes any earlier countdown first so two timers never drive the button. intervalRange(1,
     * countdownTime + 1, 0, 1s) emits immediately and then once a second. For 60, ticks 1..61 map
     * to 60..0, and the final 0 restores the button.
     */
    public final void startCountdown(int countdownTime) {
        Log.i("xxq", "startCountdown: countDownTime = " + countdownTime);
        removeDisposable(countdownDisposable);

        countdownDisposable = Flowable.intervalRange(1, countdownTime + 1, 0, 1, TimeUnit.SECONDS)
                .map(value -> computeCountdownValue(countdownTime, value))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(value -> updateCountdownButton(value));

        addDisposable(countdownDisposable);
    }

    // Turns the tick (1..countdownTime + 1) into the seconds left (countdownTime..0).
    public static Long computeCountdownValue(int countdownTime, Long tick) throws Exception {
        return countdownTime + 1 - tick;
    }

    /**
     * Runs on the main thread because of observeOn. A non-zero value greys out and locks the
     * button with a seconds-left label; zero makes it orange, clickable and restores its default
     * text.
     */
    private void updateCountdownButton(Long time) throws Exception {
        if (time.longValue() != 0L) {
            getCodeButton.getHelper().setSolidColor(activity.getResources().getColor(R.color.color_DDDDDD)).apply();
            getCodeButton.setClickable(false);
            getCodeButton.setText(String.format("%d秒后重试", time));
            getCodeButton.setTextColor(activity.getResources().getColor(R.color.color_C6C6C6));
        } else {
            getCodeButton.getHelper().setSolidColor(activity.getResources().getColor(R.color.color_FF4C01)).apply();
            getCodeButton.setClickable(true);
            getCodeButton.setText("获取验证码");
            getCodeButton.setTextColor(activity.getResources().getColor(R.color.white));
        }
    }

    /**
     * Here dialog is the success dialog and this.dialog the real-name dialog. It closes the
     * success dialog, notifies the listener, then closes the form, whose onDismiss stops the
     * countdown.
     */
    private void setupSureButton(DialogBuilder dialog, View view) {
        View sureButton = view.findViewById(R.id.tv_sure);
        sureButton.setOnClickListener(view1 -> {
            dialog.dismiss();
            if (successListener != null) {
                successListener.success();
            }
            this.dialog.dismiss();
        });
    }

    /**
     * The success dialog cannot be cancelled, so its sure button is the only way out and the
     * listener always runs before the form closes.
     */
    public final void showRealNameSuccessDialog() {
        DialogBuilder.show(activity,
                R.layout.dialog_real_name_success,
                (dialog, view) -> setupSureButton(dialog, view)
        ).setCancelable(false).show();
    }

    /**
     * Does nothing until info is loaded. The title is set only when titleView exists, and both
     * title and description are parsed as HTML.
     */
    public final void renderInfo() {
        if (info == null) {
            return;
        }

        if (titleView != null && !TextUtils.isEmpty(info.title)) {
            titleView.setText(Html.fromHtml(info.title));
        }

        if (!TextUtils.isEmpty(info.desc)) {
            descView.setText(Html.fromHtml(info.desc.trim()));
        }

        BindPhoneModel model = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null)
                .decodeParcelable("key_bind_phone_gongmao", BindPhoneModel.class, null);
        if (model != null && model.lastStartTime > 0) {
            // A code request locks the button for 60 seconds; resume what is left of it.
            long time = 60000L + model.lastStartTime - System.currentTimeMillis();
            Log.i("xxq", "onBind: time1 = " + time);
            // For example, a code requested 20000 ms ago gives time 40000 and startCountdown(40).
            // With 999 ms left, integer division gives 0, which emits a single 0 and leaves the
            // button enabled. Setting the phone text also fires its watcher.
            if (time > 0) {
                phoneInput.setText(model.phoneString);
                startCountdown((int) (time / 1000));
            }
        }

        // Builds a grey lead-in followed by the bracketed template name. The clickable span on
        // policyView opens WebviewActivityPlus with contractAddr as url and templateName as title,
        // and its underline is removed.
        MessageBuilder builder = MessageBuilder.create()
                .text("继续表示同意").color(R.color.color_999999)
                .text(String.format("「%s」", info.templateName)).color(R.color.color_181818)
                .span(policyView, new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        reportEvent("click_gongmao_policy_btn", null);

                        Intent intent = new Intent(widget.getContext(), WebviewActivityPlus.class);
                        intent.putExtra("url", info.contractAddr);
                        intent.putExtra("title", info.templateName);
                        widget.getContext().startActivity(intent);
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        ds.setUnderlineText(false);
                    }
                })
                .build();

        policyView.setText(builder);
    }

    /**
     * Clears the error tip, then shows a toast for every outcome. A failed HTTP status, an empty
     * body or a transport failure gives the network-error toast; a body with success false shows
     * the server's message. A failure does not cancel the countdown.
     */
    public void requestGongmaoCode(String phoneString) {
        errorTips.setVisibility(View.GONE);

        ApiClient.getInstance()
                .create(UsersServiceBackend.class)
                .sendGongmaoCode(phoneString)
                .enqueue(new ActivityCallback<UsersServiceBackend.BindMobileResponse>(activity) {
                    @Override
                    public void handleResponse(Call<UsersServiceBackend.BindMobileResponse> call,
                                               Response<UsersServiceBackend.BindMobileResponse> httpResponse) {
                        if (!httpResponse.isSuccessful() || httpResponse.body() == null) {
                            ToastUtils.showToast(RealNameDialog.this.activity, "网络异常, 请稍后再试");
                        } else {
                            if (httpResponse.body().success) {
                                ToastUtils.showToast(RealNameDialog.this.activity, "获取验证码成功，请查看手机短信");
                            } else {
                                ToastUtils.showToast(RealNameDialog.this.activity, httpResponse.body().message);
                            }
                        }
                    }

                    @Override
                    public void handleFailure(Call<UsersServiceBackend.BindMobileResponse> call, Throwable t) {
                        ToastUtils.showToast(RealNameDialog.this.activity, "网络异常, 请稍后再试");
                    }
                });
    }

    /**
     * On success it stores the body and renders it. Any failed status, empty body or transport
     * failure dismisses the dialog instead, so the form never stays open without the info that
     * submitRealName needs.
     */
    public final void loadGongmaoInfo() {
        ApiClient.getInstance()
                .create(GongmaoService.class)
                .getGongmaoInfo()
                .enqueue(new ActivityCallback<GongmaoInfoModel>(activity) {
                    @Override
                    public void handleResponse(Call<GongmaoInfoModel> call, Response<GongmaoInfoModel> httpResponse) {
                        if (httpResponse.isSuccessful() && httpResponse.body() != null) {
                            info = httpResponse.body();
                            renderInfo();
                        } else {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    }

                    @Override
                    public void handleFailure(Call<GongmaoInfoModel> call, Throwable t) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });
    }

    /**
     * Tags every event with "RealNameDialog", userId and the current time; each call here passes
     * null params.
     */
    public final void reportEvent(String event, Map<String, String> params) {
        Reporter.report("", "", userId, TimeUtils.now(), event, "RealNameDialog", params);
    }

    /**
     * Reachable only through the bind button, after refreshBindButton has confirmed the inputs. It
     * clears any old error, then sends the four field values with info.templateId. Status 0 opens
     * the success dialog, another status puts the server message in the inline error tip, and
     * transport or HTTP failures give a toast.
     */
    public final void submitRealName() {
        errorTips.setText("");
        errorTips.setVisibility(View.GONE);

        String name = nameInput.getText().toString();
        String idCard = idCardInput.getText().toString();
        String mobile = phoneInput.getText().toString();
        String code = codeInput.getText().toString();

        ApiClient.getInstance()
                .create(UsersServiceBackend.class)
                .realNameGongmaoRequest(code, info.templateId, idCard, name, mobile)
                .enqueue(new ActivityCallback<UsersServiceBackend.RealNameResponse>(activity) {
                    @Override
                    public void handleResponse(Call<UsersServiceBackend.RealNameResponse> call,
                                               Response<UsersServiceBackend.RealNameResponse> httpResponse) {
                        if (!httpResponse.isSuccessful() || httpResponse.body() == null) {
                            ToastUtils.showToast(RealNameDialog.this.activity, "网络异常, 请稍后再试");
                        } else {
                            UsersServiceBackend.RealNameResponse res = httpResponse.body();
                            if (res.status == 0) {
                                showRealNameSuccessDialog();
                            } else {
                                errorTips.setVisibility(View.VISIBLE);
                                errorTips.setText(res.message);
                            }
                        }
                    }

                    @Override
                    public void handleFailure(Call<UsersServiceBackend.RealNameResponse> call, Throwable t) {
                        ToastUtils.showToast(RealNameDialog.this.activity, "网络异常, 请稍后再试");
                    }
                });
    }

    /**
     * Optional: setupSureButton checks it for null before calling it.
     */
    public void setSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
    }
}
