package com.obbevel.mygold.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ads.AccessibilityHelper;

/**
 * A FrameLayout hidden from accessibility services: they see placeholder nodes instead of its
 * real buttons, so automated clickers cannot press the reward controls.
 */
public class BlockAcsView extends FrameLayout {
    public BlockAcsView(@NonNull Context context) {
        this(context, null);
    }

    public BlockAcsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BlockAcsView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        AccessibilityHelper.setupAccessibility(this);
    }
}
