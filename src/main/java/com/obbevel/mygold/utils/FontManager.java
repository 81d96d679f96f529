/*
 * Lazily creates one shared holder for typefaces loaded from the app's assets, and hands out those
 * typefaces or new text spans that apply them. Only the first getInstance call decides which
 * context is used, and later calls ignore their argument.
 */
package com.obbevel.mygold.utils;

import android.content.Context;
import android.graphics.Typeface;

import com.obbevel.mygold.Application;

public class FontManager {
    /**
     * Volatile so that the double-checked lock in getInstance publishes a fully built instance to
     * other threads.
     */
    public static volatile FontManager instance;

    public Typeface primaryTypeface;
    public Typeface secondaryTypeface;


    public FontManager(Context context) {
        if (context == null) {
            context = Application.get();
        }
        primaryTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/qtt_num_typeface.ttf");
        secondaryTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/qtt_num_typeface.ttf");
    }

    public static FontManager getInstance(Context context) {
        if (instance == null) {
            synchronized (FontManager.class) {
                if (instance == null) {
                    instance = new FontManager(context);
                }
            }
        }
        return instance;
    }

    public Typeface getSecondaryTypeface() {
        return secondaryTypeface;
    }

    /**
     * Builds a new span on every call, so callers never share one span object.
     */
    public CustomTypefaceSpan getSecondaryTypefaceSpan() {
        return new CustomTypefaceSpan(secondaryTypeface);
    }

    public Typeface getPrimaryTypeface() {
        return primaryTypeface;
    }

    public CustomTypefaceSpan getPrimaryTypefaceSpan() {
        return new CustomTypefaceSpan(primaryTypeface);
    }

}
