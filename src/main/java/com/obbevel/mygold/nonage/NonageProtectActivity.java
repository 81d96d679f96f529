/*
 * Entry screen for turning on the nonage mode. The user must tick the agreement checkbox, either
 * with the row or with the first span of the agreement text, before the open button starts
 * NonagePassWordActivity in set-password mode. The second span opens the children's information
 * rules page in PrivacyWebActivity. When the password flow returns ACTIVITY_RESULT_CODE, this
 * screen finishes as well.
 */
package com.obbevel.mygold.nonage;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obbevel.mygold.BaseActivity;
import com.obbevel.mygold.PrivacyWebActivity;
import com.obbevel.mygold.databinding.ActivityNonageBinding;
import com.obbevel.mygold.utils.ClickBinder;
import com.obbevel.mygold.utils.Refreshable;
import com.obbevel.mygold.utils.ToastUtils;
import com.obbevel.mygold.utils.ViewUtils;
import com.obbevel.spdq.R;

import spans.MessageBuilder;

public class NonageProtectActivity extends BaseActivity implements Refreshable {
    public ActivityNonageBinding binding;

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This code arrives only after a matching password was confirmed and saved, so the screen
        // closes itself.
        if (requestCode == NonagePassWordActivity.ACTIVITY_REQUEST_CODE && resultCode == NonagePassWordActivity.ACTIVITY_RESULT_CODE){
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
        else if (v == binding.agreeLayout){
            // Tapping anywhere on the row flips the checkbox, the same as tapping the first text
            // span.
            binding.agreeCheckBox.toggle();
        }
        else if (v == binding.openButton){
            // Without the ticked checkbox a toast is shown and no password screen opens.
            if (binding.agreeCheckBox.isChecked()){
                NonagePassWordActivity.goToNonagePassWordActivity(this, NonagePassWordActivity.MODE_SET_PASSWORD);
            }
            else {
                ToastUtils.showToast(this, "请先同意《儿童个人信息保护规则》");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityNonageBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        ViewUtils.applyFont(binding.topView);
        // MessageBuilder joins two styled, clickable pieces into one CharSequence tied to
        // agreementText; it is applied by the setText call below.
        CharSequence text = MessageBuilder.create()
                .text("  同意").color(R.color.black).into(binding.agreementText, new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        // getBinding returns null after onDestroy, so a late span click does
                        // nothing.
                        if (getBinding(NonageProtectActivity.this) != null){
                            getBinding(NonageProtectActivity.this).agreeCheckBox.toggle();
                        }
                    }


                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        // Turns off the default link underline so each span shows only its colour.
                        ds.setUnderlineText(false);
                    }
                })
                .text("《儿童个人信息保护规则》").color(R.color.dodgerblue).into(binding.agreementText, new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        // Reports the tap on the rules before the page opens.
                        report("child_rule","showPrivacy",null);

                        Intent intent = new Intent(NonageProtectActivity.this, PrivacyWebActivity.class);
                        intent.putExtra("url","https://www.site.example/html/protectionofchildren.html");
                        widget.getContext().startActivity(intent);
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        ds.setUnderlineText(false);
                    }
                }  )
                .build();
        binding.agreementText.setText(text);
        viewClick(binding.backButton, binding.agreeLayout, binding.openButton);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing binding makes onClick and the span handlers do nothing after destruction.
        binding = null;
    }

    public void viewClick(View... views) {
        ClickBinder.bind(this, views);
    }

    public static ActivityNonageBinding getBinding(NonageProtectActivity nonageProtectActivity) {
        return nonageProtectActivity.binding;
    }
}
