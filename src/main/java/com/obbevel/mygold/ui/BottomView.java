/*
 * Builds a single bottom-navigation tab from an inflated layout with a title, an icon and a red
 * dot, styled for one of two layout variants chosen by AppServer.isDuoduoVersion(). Callers set
 * the text and icons with setTabText and setIcons or setIconRes. selectTab(index) then recolours
 * the title and swaps the icon for that index. Colours are stored as resource ids and resolved
 * only when they are applied.
 */
package com.obbevel.mygold.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.utils.DisplayUtils;
import com.obbevel.spdq.R;

public class BottomView extends RelativeLayout {

    public TextView titleView;
    public ImageView iconView;
    public View redDot;

    /**
     * These hold R.color resource ids, not colour values, and each use passes them through
     * getResources().getColor.
     */
    public int selectedColor;
    public int unselectedColor;
    public int highlightColor;

    public int iconRes;
    public int selectedIcon;
    public int normalIcon;

    /**
     * Starts at -1 so that the first selectTab call, even with index 0, is not skipped as a
     * repeat.
     */
    public int currentIndex = -1;
    public boolean hidden = false;
    public boolean enabled = false;
    public boolean iconConfigured = false;
    public boolean textConfigured = false;

    public int currentColor;
    public String tabName;

    public BottomView(Context context) {
        this(context, null);
    }

    public BottomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The variant flag picks both the layout and the colour palette. bindViews must run after
        // inflation, because it looks up ids inside the inflated layout.
        LayoutInflater.from(getContext()).inflate(AppServer.isDuoduoVersion()?R.layout.layout_main_bottom_view_v2:R.layout.layout_main_bottom_view,this, true);
        bindViews();
        int selected_drawable = AppServer.isDuoduoVersion() ? R.color.text_color_black : R.color.main_color;
        int unselected_drawable = AppServer.isDuoduoVersion() ? R.color.gray_9b : R.color.color_CBCBCB;

        selectedColor  = selected_drawable;
        unselectedColor  = unselected_drawable;
        highlightColor  = R.color.white_80;
    }

    public final void bindViews() {
        titleView = findViewById(R.id.tv_tab_name);
        iconView = findViewById(R.id.img_tab);
        redDot = findViewById(R.id.red_red_dot);
    }

    public final void applyTabStyle(TextView tabView, final int drawableId, final int colorId) {
        Drawable baseDrawable = getResources().getDrawable(drawableId);
        // mutate() gives this tab its own drawable state, so the tint does not change other users
        // of the same drawable resource.
        Drawable wrappedDrawable = DrawableCompat.wrap(baseDrawable).mutate();
        DrawableCompat.setTint(wrappedDrawable, getResources().getColor(colorId));
        int size = DisplayUtils.dpToPx(getContext(), 22);
        // setCompoundDrawables draws nothing without bounds, so the icon is fixed at 22dp square
        // and sits 3dp above the text.
        wrappedDrawable.setBounds(0, 0, size, size);
        tabView.setCompoundDrawables(null, wrappedDrawable, null, null);
        tabView.setCompoundDrawablePadding(DisplayUtils.dpToPx(getContext(), 3));
    }

    public void selectTab(final int index, final boolean animated) {
        // Repeating the current index returns early, so styling is reapplied only when the
        // selection changes.
        if (currentIndex == index) {
            return;
        }
        currentIndex = index;
        if (textConfigured) {
            // Any index other than 0, 1 or 2 leaves currentColor unchanged from the previous
            // selection.
            if (index == 0) {
                currentColor = selectedColor;
            } else if (index == 1) {
                currentColor = unselectedColor;
            } else if (index == 2) {
                currentColor = highlightColor;
            }

            if(titleView!=null)
            {
                // The variant layout always uses the selected colour and gets no tinted top
                // drawable. Only the default layout tints iconRes with the chosen colour.
                if(AppServer.isDuoduoVersion())
                {
                    titleView.setTextColor(getResources().getColor(selectedColor));
                }else {
                    titleView.setTextColor(getResources().getColor(currentColor));
                }
                if(!AppServer.isDuoduoVersion())
                {
                    applyTabStyle(titleView, iconRes, currentColor);
                }

            }
        }

        // Index 2 uses the alternate icon, all other tabs the normal one
        if(iconConfigured && selectedIcon!=0 && normalIcon!=0)
        {
            if(currentIndex==2)
            {
                iconView.setImageResource(selectedIcon);
            }else {
                iconView.setImageResource(normalIcon);
            }
        }
    }

    /**
     * Only records the icons. Unlike setIconRes, it does not update the ImageView until the next
     * selectTab.
     */
    public void setIcons(final int icon, final int selectedIcon) {
        iconConfigured = true;
        normalIcon = icon;
        this.selectedIcon = selectedIcon;
    }

    /**
     * Must be called before selectTab for the text colour and the tinted drawable to be applied,
     * since both depend on textConfigured and iconRes.
     */
    public void setTabText(final String text, final int iconRes) {
        textConfigured = true;
        tabName = text;
        titleView.setText(tabName);
        this.iconRes = iconRes;
    }

    public void setIconRes(final int normal, final int drawableSelected) {
        iconConfigured = true;
        normalIcon = normal;
        selectedIcon = drawableSelected;
        iconView.setImageResource(normalIcon);
    }

    public String getTabName() {
        return tabName;
    }

    public void setRedRedDot(int visibility) {
        redDot.setVisibility(visibility);
    }

    public void setText(String text)
    {
        titleView.setText(text);
    }
}
