/*
 * Runs the password screen for the nonage mode in one of four modes, chosen by the "mode" Intent
 * extra: set, confirm, cancel or unlock. In set mode the screen launches a second instance in
 * confirm mode and passes it the first entry. When the confirmation matches, that instance returns
 * ACTIVITY_RESULT_CODE. Each instance that receives this code in onActivityResult sets the same
 * result and finishes, so the whole chain closes back to its caller. Typed text reaches the class
 * through updateConfirmState, which stores inputPassword and enables or disables the confirm
 * button. onClick then checks the stored text against AppInfoUtils.
 */
package com.obbevel.mygold.nonage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Nullable;

import com.obbevel.mygold.BaseActivity;
import com.obbevel.mygold.databinding.ActivityNonageSetPasswordBinding;
import com.obbevel.mygold.utils.AppInfoUtils;
import com.obbevel.mygold.utils.ClickBinder;
import com.obbevel.mygold.utils.KeyboardUtils;
import com.obbevel.mygold.utils.Logger;
import com.obbevel.mygold.utils.Refreshable;
import com.obbevel.mygold.utils.ToastUtils;
import com.obbevel.mygold.utils.ViewUtils;
import com.obbevel.spdq.R;

public class NonagePassWordActivity extends BaseActivity implements Refreshable{
    public static final int MODE_SET_PASSWORD = 1;
    public static final int MODE_SURE_PASSWORD = 2;
    public static final int MODE_CANCEL = 3;
    public static final int MODE_UNLOCK = 4;
    /**
     * Used both to launch this screen and to match its results, here and in NonageProtectActivity.
     */
    public static int ACTIVITY_REQUEST_CODE = 10086;
    public static int ACTIVITY_RESULT_CODE = 1008611;
    public int mode;
    /**
     * Only filled in confirm mode, from the extra; null in every other mode.
     */
    public String lastInputPassword;
    public ActivityNonageSetPasswordBinding binding;
    /**
     * Latest text reported by the input, stored by updateConfirmState; null until the first
     * change.
     */
    public String inputPassword;
    /**
     * Static guard that allows only one unlock screen at a time; goToUnlock sets it and onDestroy
     * clears it, but only for an instance in MODE_UNLOCK.
     */
    public static boolean hasOpenUnlock;
    /**
     * Counts the unlock launches that got past the guard; it is only logged.
     */
    public static int num = 0;

    public static void goToUnlock(Activity activity,String title,String desc) {
        // A second call while an unlock screen is still open is ignored, so no duplicate screens
        // stack up.
        if (hasOpenUnlock){
            return;
        }
        hasOpenUnlock = true;
        num++;
        Logger.info("NonagePwd", "goToUnlock: num = "+num);
        Intent intent = new Intent(activity, NonagePassWordActivity.class);
        intent.putExtra("mode", MODE_UNLOCK);
        intent.putExtra("title", title);
        intent.putExtra("desc", desc);
        activity.startActivityForResult(intent,ACTIVITY_REQUEST_CODE);
    }

    public static void goToNonagePassWordActivity(Activity activity, int mode){
        Intent intent = new Intent(activity, NonagePassWordActivity.class);
        intent.putExtra("mode", mode);
        activity.startActivityForResult(intent,ACTIVITY_REQUEST_CODE);
    }
    public static void goToNonagePassWordActivity(Activity activity, int mode, String lastInputPassword){
        Intent intent = new Intent(activity, NonagePassWordActivity.class);
        intent.putExtra("mode", mode);
        intent.putExtra("lastInputPassword", lastInputPassword);
        activity.startActivityForResult(intent,ACTIVITY_REQUEST_CODE);
    }
    @Override
    public void finish() {
        // binding is null once onDestroy has run, so the keyboard is hidden only while views still
        // exist.
        super.finish();
        if (binding != null){
            KeyboardUtils.hideKeyboard(binding.passwordInput);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes a completed result back up: confirm mode returns it to set mode, and set mode
        // then returns it to its caller, so every screen in the chain closes.
        if (requestCode == ACTIVITY_REQUEST_CODE && resultCode == ACTIVITY_RESULT_CODE){
            setResult(ACTIVITY_RESULT_CODE);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (binding == null){
            return;
        }
        if (v == binding.backButton){
            finish();
        }
        else if ( v == binding.confirmButton){
            if (mode == MODE_SET_PASSWORD){
                // Nothing is saved here; this instance stays open until the confirm instance
                // finishes with a result.
                goToNonagePassWordActivity(this, MODE_SURE_PASSWORD, inputPassword);
            }
            else if (mode == MODE_SURE_PASSWORD) {
                // TextUtils.equals treats two nulls as equal and compares content, not references.
                if (TextUtils.equals(lastInputPassword, inputPassword)) {
                    AppInfoUtils.setPassword(inputPassword);
                    // This result makes the set-mode instance, and then NonageProtectActivity,
                    // finish in turn.
                    setResult(ACTIVITY_RESULT_CODE);
                    ToastUtils.showToast(this, "你已开启青少年模式");
                    finish();
                } else {
                    ToastUtils.showToast(this, "两次输入的密码不一致");
                }
            }
            else if (mode == MODE_CANCEL) {
                if (TextUtils.equals(AppInfoUtils.getPassword(), inputPassword)) {
                    // Stores an empty string instead of a null; no result is set, so the caller
                    // stays open.
                    AppInfoUtils.setPassword("");
                    ToastUtils.showToast(this, "你已关闭青少年模式");
                    finish();
                } else {
                    ToastUtils.showToast(this, "密码错误");
                }
            }
            else if (mode == MODE_UNLOCK){
                if (TextUtils.equals(AppInfoUtils.getPassword(), inputPassword)){
                    // Marks the mode as unlocked but sets no result, so the caller does not
                    // finish.
                    AppInfoUtils.setNonageUnlocked(true);
                    finish();
                }else {
                    ToastUtils.showToast(this, "密码错误");
                }
            }
        }
    }

    // The confirm button's tag holds whether it is currently enabled.
    private void updateConfirmState(String password, boolean success){
        if (binding == null){
            return;
        }
        // The tag is the enabled state from the last call, so the background is recoloured only
        // when the state changes. For example, with tag false and success true, the colour is
        // applied and the tag becomes true; a second success changes nothing.
        if (success) {
            binding.confirmButton.setEnabled(true);
            final Boolean tag = (Boolean) binding.confirmButton.getTag();
            if (!tag){
                binding.confirmButton.getHelper().backgroundColor(R.color.color_E1442E).apply();
            }
        } else {
            binding.confirmButton.setEnabled(false);
            final Boolean tag = (Boolean) binding.confirmButton.getTag();
            if (tag){
                binding.confirmButton.getHelper().backgroundColor(R.color.color_EFC9C2).apply();
            }
        }
        binding.confirmButton.setTag(success);
        inputPassword = password;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityNonageSetPasswordBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // An Intent without a "mode" extra opens in set-password mode.
        mode = getIntent().getIntExtra("mode", MODE_SET_PASSWORD);
        lastInputPassword = getIntent().getStringExtra("lastInputPassword");
        // Must be set before any text change, because updateConfirmState casts the tag and unboxes
        // it as a Boolean.
        binding.confirmButton.setTag(false);
        ViewUtils.applyFont(binding.topView);
        String title = "";
        String desc = "";
        String confirmText = "确定";
        // Unlock mode takes its title and description from the caller and keeps the default
        // confirm text.
        if (mode == MODE_UNLOCK){
            title = getIntent().getStringExtra("title");
            desc = getIntent().getStringExtra("desc");
        }
        if (mode == MODE_SET_PASSWORD) {
            title = "设置密码";
            desc = "启动青少年模式，需先设置密码\n该密码用于关闭青少年模式";
            confirmText = "下一步";
        }
        else if (mode == MODE_SURE_PASSWORD) {
            title = "确认密码";
            desc = "请再次输入密码\n";
            confirmText = "确定";
        }
        else if (mode == MODE_CANCEL) {
            title = "关闭青少年模式";
            desc = "请输入开启青少年模式时，设置的密码\n";
            confirmText = "确定";
        }
        binding.titleText.setText(title);
        binding.descText.setText(desc);
        binding.confirmButton.setText(confirmText);
        viewClick(binding.backButton, binding.confirmButton);
        binding.passwordInput.setOnTextChangeListener(this::updateConfirmState);
        // The keyboard opens after 500 ms; showKeyboard checks binding again because the screen
        // may be destroyed by then.
        binding.passwordInput.postDelayed(this::showKeyboard, 500);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        binding = null;
        // Only an unlock instance releases the guard that goToUnlock set.
        if (mode == MODE_UNLOCK){
            hasOpenUnlock = false;
        }
    }

    public void viewClick(View... views) {
        ClickBinder.bind(this, views);
    }

    private void showKeyboard() {
        if (binding != null) {
            binding.passwordInput.setFocusable(true);
            binding.passwordInput.setFocusableInTouchMode(true);
            binding.passwordInput.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(binding.passwordInput, InputMethodManager.SHOW_IMPLICIT);
        }
    }

}
