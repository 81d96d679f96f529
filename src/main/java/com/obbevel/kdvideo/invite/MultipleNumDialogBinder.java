/*
 * Binds the multiple-number dialog as a chain of three animations, each started from the previous
 * one's end listener. A 500 ms scale-in of the content leads to a 1000 ms integer count from
 * startValue to endValue, then a 200 ms scale-out whose end dismisses the dialog. The dialog
 * therefore closes itself without user input once the count has run. The binder keeps the dialog
 * and its views from onBind, and every later stage depends on them.
 */
package com.obbevel.kdvideo.invite;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.obbevel.mygold.utils.FontManager;
import com.obbevel.spdq.R;

import spans.MessageBuilder;

import dialogs.DialogBuilder;

import helpers.AnimatorUtils;

// 翻倍数字弹窗：放大进入后数字从起始值滚动到目标值，再缩小关闭
public class MultipleNumDialogBinder implements DialogBuilder.ShareDialogListener {
    public final InviteActivity activity;
    public final int startValue;
    public final int endValue;
    public ConstraintLayout contentLayout;
    public TextView numberView;
    public TextView unitView;
    /**
     * Holds the enter set first; playExitAnimation then replaces it with the exit set.
     */
    public AnimatorSet animator;
    public MessageBuilder spanText;

    public DialogBuilder dialog;

    public MultipleNumDialogBinder(InviteActivity activity, int startValue, int endValue) {
        this.activity = activity;
        this.startValue = startValue;
        this.endValue = endValue;
    }

    @Override
    public void onBind(DialogBuilder dialogBuilder, View inflatedView) {
        // Stored so the exit stage can dismiss the dialog; the views must be found before
        // playEnterAnimation, which scales contentLayout.
        this.dialog = dialogBuilder;
        // 弹窗内容的 ConstraintLayout
        this.contentLayout = inflatedView.findViewById(R.id.cl_dialog_content);
        this.numberView = inflatedView.findViewById(R.id.tv_num);
        this.unitView = inflatedView.findViewById(R.id.tv_unit);
        playEnterAnimation();
    }

    /**
     * Rebuilds the span on each frame from the animator's current Integer, so 5 → 15 passes
     * through the whole numbers in between.
     */
    private void updateNumber(ValueAnimator animation) {
        spanText = MessageBuilder.create().text(animation.getAnimatedValue() + "").typeface(FontManager.getInstance(this.activity).getPrimaryTypeface()).build();

        if (numberView != null) {
            numberView.setText(spanText);
        }
    }

    public final void playEnterAnimation() {
        animator = AnimatorUtils.scaleIn(contentLayout, 500L);

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // 进入动画结束后执行数字滚动动画
                runNumberAnimation();
            }
        });
        animator.start();
    }

    public final void runNumberAnimation() {
        // ofInt also counts downward if startValue is larger than endValue.
        ValueAnimator numberAnimator = ValueAnimator.ofInt(startValue, endValue);
        numberAnimator.setDuration(1000L);
        numberAnimator.addUpdateListener(animation -> updateNumber(animation));
        numberAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // 在动画结束后播放缩小动画
                playExitAnimation();
            }
        });
        numberAnimator.start();
    }

    public final void playExitAnimation() {
        animator = AnimatorUtils.scaleOut(contentLayout, 200L);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        animator.start();
    }

}
