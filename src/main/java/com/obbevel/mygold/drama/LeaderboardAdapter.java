/*
 * Binds a ranked drama list. Each row shows its rank, a rounded cover, the title and statusDesc,
 * and the first three ranks get a distinct colour.
 */
package com.obbevel.mygold.drama;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.obbevel.mygold.utils.DisplayUtils;
import com.obbevel.mygold.view.imageview.view.LoadImageView;
import com.obbevel.spdq.R;

import spans.MessageBuilder;

public class LeaderboardAdapter extends BaseQuickAdapter<DramaItem, BaseViewHolder> {
    public LeaderboardAdapter() {
        super(R.layout.item_drama_leaderboard);
    }

    @Override
    public void convert(@NonNull BaseViewHolder holder, DramaItem item) {
        // The rank is this position plus one, so position 0 is shown as 1.
        int pos = holder.getBindingAdapterPosition();
        ((LoadImageView) holder.getView(R.id.img_cover)).setRadius(DisplayUtils.dpToPx(2)).setImage(item.coverImgUrl);
        // the top three ranks are highlighted
        holder.setText(R.id.tv_num, MessageBuilder.create().text(pos + 1 + "").color(pos <= 2 ? R.color.color_dcad6d : R.color.black).build());
        holder.setText(R.id.tv_title, item.title);
        holder.setText(R.id.tv_desc, item.statusDesc);
    }
}
