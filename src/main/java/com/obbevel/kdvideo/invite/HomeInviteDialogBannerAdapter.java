/*
 * Feeds a banner carousel with marquee entries. The banner library calls onCreateHolder to inflate
 * one page layout, then onBindView fills it from the MarqueeModel at that position: a circular
 * avatar with a thin light border, and the message text.
 */
package com.obbevel.kdvideo.invite;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.obbevel.kdvideo.invite.model.MarqueeModel;
import com.obbevel.mygold.utils.DisplayUtils;
import com.obbevel.mygold.view.imageview.view.LoadImageView;
import com.obbevel.spdq.R;
import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

public class HomeInviteDialogBannerAdapter extends BannerAdapter<MarqueeModel, BaseViewHolder> {

    public Context context;

    public HomeInviteDialogBannerAdapter(Context context, List<MarqueeModel> mDatas) {
        super(mDatas);
        this.context = context;
    }

    @Override
    public BaseViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        // Inflates with the context given to the constructor, not the parent's. attachToRoot is
        // false because the banner adds the returned view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_home_invite_dialog_banner, parent, false);
        return new BaseViewHolder(view);
    }

    @Override
    public void onBindView(BaseViewHolder holder, MarqueeModel data, int position, int size) {
        LoadImageView imgHead = holder.getView(R.id.img_head);
        imgHead.circle()
                .setBorder(DisplayUtils.dpToPx(0.5f), Color.parseColor("#FEE6C9"))
                .setImage(data.avatar);
        TextView tvDesc = holder.getView(R.id.tv_desc);
        // The message is parsed as HTML, so any tags in it show up as styled text rather than
        // literal markup.
        tvDesc.setText(Html.fromHtml(data.message));
    }
}
