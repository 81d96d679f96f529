/*
 * Binds one row of the profile menu built from the FAQ items. The question is shown as HTML, and a
 * red dot appears when isShowRed is non-empty. The row's corners are chosen from itemViewType,
 * which MyProfileVipFragment.assignItemViewTypes sets so that adjacent rows in one group join into
 * a single rounded block. Colours depend on the icon: "share" rows get a two-colour fill and brown
 * tints, while every other row gets a plain light fill. The shape is committed with
 * shapeHelper.apply() before the tinted icons are set.
 */
package com.obbevel.mygold.my;

import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.obbevel.mygold.service.UsersServiceBackend;
import com.obbevel.mygold.utils.DisplayUtils;
import com.obbevel.mygold.utils.IconUtils;
import com.obbevel.mygold.utils.ViewUtils;
import com.obbevel.mygold.view.baseView.ShapeConstraintLayout;
import com.obbevel.mygold.view.imageview.view.LoadImageView;
import com.obbevel.spdq.R;

import java.util.List;

import shape.ShapeHelper;

public class MyAdapter extends BaseQuickAdapter<UsersServiceBackend.Faq, BaseViewHolder> {
    /**
     * Passed to shapeHelper as it is. The 12dp background radius goes through dpToPx.
     */
    public int cornerRadius = 12;

    public MyAdapter(@Nullable List<UsersServiceBackend.Faq> data) {
        super(R.layout.item_my_activity, data);
    }

    /**
     * The order matters: first the text and the red dot, then the radii and the fill colours on
     * shapeHelper, and then apply() so they take effect. The icons are tinted last, using the
     * colour IDs picked by the icon check.
     */
    @Override
    public void convert(@NonNull BaseViewHolder helper, UsersServiceBackend.Faq item) {
        LoadImageView img_item = helper.getView(R.id.img_item);
        TextView tv_item_name = helper.getView(R.id.tv_item_name);
        tv_item_name.setText(Html.fromHtml(item.question));

        ImageView img_red = helper.getView(R.id.img_red);
        // Any non-empty string, including "0" or "false", shows the dot; only null or "" hides it.
        if (!TextUtils.isEmpty(item.isShowRed)) {
            img_red.setVisibility(View.VISIBLE);
        } else {
            img_red.setVisibility(View.GONE);
        }

        ShapeConstraintLayout cl_content = helper.getView(R.id.cl_content);
        ShapeHelper shapeHelper = cl_content.getHelper();
        LoadImageView img_more = helper.getView(R.id.img_more);

        // 0 is a standalone row with all corners rounded. 1 opens a group, with only the first two
        // radii set. 2 is a middle row with square corners. 3 closes a group, with only the last
        // two radii set. Any other value matches no case, and this method then changes neither the
        // radius nor the background.
        switch (item.itemViewType) {
            case 0:
                shapeHelper.setCornerRadius(cornerRadius);
                // Types 0 and 1 pass 12dp to the background helper, and types 2 and 3 pass 0dp.
                ViewUtils.setBackgroundDrawable(cl_content, DisplayUtils.dpToPx(12.0F));
                break;
            case 1:
                ViewUtils.setBackgroundDrawable(cl_content, DisplayUtils.dpToPx(12.0F));
                shapeHelper.setCornerRadii(cornerRadius, cornerRadius, 0.0F, 0.0F);
                break;
            case 2:
                ViewUtils.setBackgroundDrawable(cl_content, DisplayUtils.dpToPx(0.0F));
                shapeHelper.setCornerRadii(0.0F, 0.0F, 0.0F, 0.0F);
                break;
            case 3:
                ViewUtils.setBackgroundDrawable(cl_content, DisplayUtils.dpToPx(0.0F));
                shapeHelper.setCornerRadii(0.0F, 0.0F, cornerRadius, cornerRadius);
                break;
        }

        // 定义默认颜色
        int backgroundColor = R.color.color_F9F9F9;
        // These hold colour resource IDs, not colour values. They are resolved later through
        // ContextCompat and IconUtils, so a branch can override them before that point.
        int textColor = R.color.black;
        int iconNormalColor = R.color.color_232323;
        int moreNormalColor = R.color.color_A1A2A4;


        Drawable iconDrawable;
        Drawable moreDrawable;

        // TextUtils.equals also accepts a null icon, which simply falls through to the plain fill.
        if (TextUtils.equals("share", item.icon)) {
            // 设置彩色背景
            shapeHelper.setFillColors(R.color.color_EED1A9, R.color.color_DCBC99);

            textColor =  R.color.color_562A00;
            iconNormalColor =  R.color.color_562A00;
            moreNormalColor =  R.color.color_A6825C;


        } else {
            // 设置纯色背景
            shapeHelper.setFillColors(backgroundColor);
        }



        // getContext() comes from the adapter, which means the adapter must already be attached to
        // a RecyclerView before convert runs.
        tv_item_name.setTextColor(ContextCompat.getColor(getContext(), textColor));
        iconDrawable = IconUtils.getTintedIcon(getContext(), item.iconId, iconNormalColor);
        moreDrawable = IconUtils.getTintedIcon(getContext(), R.mipmap.icon_my_go, moreNormalColor);



        // This must run after both the radii and the fill colours are set; calls made after it
        // would not be reflected in this bind.
        shapeHelper.apply();

        img_item.setImageDrawable(iconDrawable);
        img_more.setImageDrawable(moreDrawable);
    }
}
