package com.obbevel.mygold.utils;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/**
 * Asks the user to accept the user agreement and privacy policy before logging in.
 */
public class AgreementPrompt {

    /** onAgree runs when the user agrees; declining just closes the prompt. */
    public static void showAgreementDialog(Context context, Runnable onAgree) {
        new AlertDialog.Builder(context)
                .setTitle("温馨提示")
                .setMessage("请阅读并同意「用户协议」和「隐私政策」")
                .setPositiveButton("同意", (dialog, which) -> {
                    dialog.dismiss();
                    if (onAgree != null) {
                        onAgree.run();
                    }
                })
                .setNegativeButton("不同意", (dialog, which) -> dialog.dismiss())
                .show();
    }
}
