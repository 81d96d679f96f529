/*
 * Binds DramaItem entries into a ranked list, where each row gets a fixed height derived from the
 * screen width and a rank badge and number chosen by its adapter position.
 */
package com.obbevel.mygold.story;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.obbevel.mygold.Application;
import com.obbevel.mygold.drama.DramaItem;
import com.obbevel.mygold.utils.DisplayUtils;
import com.obbevel.mygold.utils.ViewUtils;
import com.obbevel.mygold.view.imageview.view.LoadImageView;
import com.obbevel.spdq.R;

import spans.MessageBuilder;

public class StoryTopAdapter extends BaseQuickAdapter<DramaItem, BaseViewHolder> {
    /**
     * Computed once per adapter as (screen width minus 40 dp in pixels) / 1.45, truncated; e.g. a
     * width of 1080 px with 40 dp at 120 px gives 960 / 1.45, which is 662 px.
     */
    public int itemHeight = (int) ((DisplayUtils.getRealWidth(Application.get()) - DisplayUtils.dpToPx(40.0f)) / 1.45f);

    public StoryTopAdapter() {
        super(R.layout.item_top_story);
    }

    @Override
    public void convert(@NonNull BaseViewHolder baseViewHolder, DramaItem dramaItem) {
        ViewUtils.setHeight(baseViewHolder.getView(R.id.cl_content), itemHeight);
        LoadImageView img = baseViewHolder.getView(R.id.img_position);
        int color = R.color.color_D26148;
        // Positions 0 to 2 each get their own badge and all later rows share one; rows 1 and 3
        // onwards change the number colour. The number shown is position + 1.
        int position = baseViewHolder.getBindingAdapterPosition();
        int imageRes;
        if (position == 0) {
            imageRes = R.drawable.nov_ic_rec_rank_0;
        } else if (position == 1) {
            imageRes = R.drawable.nov_ic_rec_rank_1;
            color = R.color.color_838D97;
        } else if (position == 2) {
            imageRes = R.drawable.nov_ic_rec_rank_2;
        } else {
            imageRes = R.drawable.nov_ic_rec_rank_3;
            color = R.color.color_5994D9;
        }
        img.setImageResource(imageRes);

        baseViewHolder.setText(R.id.tv_position, MessageBuilder.create().append((position + 1) + "").setColor(color).build());
        baseViewHolder.setText(R.id.tv_title, dramaItem.title);
        baseViewHolder.setText(R.id.tv_desc, dramaItem.introduce);
        baseViewHolder.setText(R.id.tv_type, dramaItem.classifyId);
    }
}
