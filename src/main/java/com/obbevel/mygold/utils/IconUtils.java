package com.obbevel.mygold.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

public final class IconUtils {

    private IconUtils() {
    }

    /**
     * A copy of the icon tinted with the colour resource; the shared drawable is left untouched.
     * Null when the icon does not exist.
     */
    public static Drawable getTintedIcon(Context context, @DrawableRes int iconId, @ColorRes int colorId) {
        Drawable icon = ContextCompat.getDrawable(context, iconId);
        if (icon == null) {
            return null;
        }
        Drawable tinted = DrawableCompat.wrap(icon.mutate());
        DrawableCompat.setTint(tinted, ContextCompat.getColor(context, colorId));
        return tinted;
    }
}
