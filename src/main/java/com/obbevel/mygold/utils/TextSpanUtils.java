/*
 * Sets a TextView's text with one GradientTextSpan blending startColor into endColor.
 */
package com.obbevel.mygold.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.widget.TextView;

public class TextSpanUtils {

    public static void applySpan(TextView telView, String text, int startColor, int endColor) {
        // 创建 SpannableStringBuilder
        SpannableStringBuilder spannableString = new SpannableStringBuilder(text);

        // 设置渐变色
        GradientTextSpan gradientSpan = new GradientTextSpan(startColor, endColor); // 渐变色设置
        // The span covers every character, so the gradient runs from the first character to the
        // last.
        spannableString.setSpan(gradientSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 将设置好的 Spannable 应用到 TextView
        telView.setText(spannableString);
    }

}
