/*
 * Builds an alert dialog around a single text field that already holds the given code. Confirming
 * trims the entry and, when it is not empty, sends it through the bind call of
 * DUserInfoServiceBackend. The asynchronous answer is then reported as a toast: bound, not bound,
 * or a network problem.
 */
package invite;

import android.app.Activity;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.obbevel.mygold.service.duoduo.DUserInfoServiceBackend;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.mygold.utils.ToastUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Asks for an invite code (pre-filled with code) and binds it to the user
 * (POST /invite-v3/bind). It shows itself when created.
 */
public class InviteCodeDialog {
    /**
     * Kept so the click handler and the asynchronous request callbacks, which run after the
     * constructor returns, can show toasts on the same activity.
     */
    public final Activity activity;

    public InviteCodeDialog(Activity activity, String code) {
        this.activity = activity;
        EditText input = new EditText(activity);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setHint("请输入邀请码");
        input.setText(code);
        // show() is called here, so constructing the object is all a caller does. The cancel
        // button has a null listener, so it only closes the dialog.
        new AlertDialog.Builder(activity)
                .setTitle("填写邀请码")
                .setView(input)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", (dialog, which) -> bind(input.getText().toString().trim()))
                .show();
    }

    private void bind(String code) {
        // The check runs on the trimmed text, so an entry of only spaces counts as empty and no
        // request is sent.
        if (TextUtils.isEmpty(code)) {
            ToastUtils.showShortToast(activity, "请输入邀请码");
            return;
        }
        // enqueue returns at once, and the result arrives later in one of the two callbacks below.
        ApiClient.getInstance().create(DUserInfoServiceBackend.class).bind(code).enqueue(new Callback<DUserInfoServiceBackend.bindres>() {
            @Override
            public void onResponse(Call<DUserInfoServiceBackend.bindres> call, Response<DUserInfoServiceBackend.bindres> response) {
                // All three conditions must hold: a 2xx status, a non-null body, and status 1. For
                // example, HTTP 200 with status 0 still shows the failure toast.
                boolean ok = response.isSuccessful() && response.body() != null && response.body().status == 1;
                ToastUtils.showShortToast(activity, ok ? "邀请码绑定成功" : "邀请码绑定失败");
            }

            @Override
            public void onFailure(Call<DUserInfoServiceBackend.bindres> call, Throwable t) {
                // This is reached only when the request itself fails; an HTTP error code goes to
                // onResponse and shows the failure toast there.
                ToastUtils.showShortToast(activity, "网络异常，请稍后再试");
            }
        });
    }
}
