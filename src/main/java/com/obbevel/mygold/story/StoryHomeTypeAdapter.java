/*
 * Renders story type chips from StoryTypeModel items and keeps at most one of them selected. A
 * selected chip gets white text on a blue fill, and an unselected one gets gray-blue text on a
 * light fill. setSelectedPosition flips isSelected on the old and new items and redraws both rows.
 */
package com.obbevel.mygold.story;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.obbevel.mygold.view.baseView.ShapeTextView;
import com.obbevel.spdq.R;

import spans.MessageBuilder;

public class StoryHomeTypeAdapter extends BaseQuickAdapter<StoryTypeModel, BaseViewHolder> {
    /**
     * -1 means nothing is selected yet.
     */
    public int selectedPosition = -1;

    public StoryHomeTypeAdapter() {
        super(R.layout.item_story_type);
    }

    @Override
    public void convert(@NonNull BaseViewHolder holder, StoryTypeModel item) {
        ShapeTextView itemType = holder.getView(R.id.item_type);
        itemType.setText(MessageBuilder.create()
                .append(item.type)
                .setColor(item.isSelected ? R.color.white : R.color.color_455D75)
                .build()
        );
        // The fill color also follows isSelected; apply commits the helper change.
        itemType.getHelper().setSolidColorRes(item.isSelected ? R.color.color_438FF7 :R.color.color_F4F7F8).apply();
    }

    /**
     * 设置选中的position
     *
     * @param position 目标position
     */
    public void setSelectedPosition(int position) {
        // The same position does nothing. Example: from 2 to 5, item 2 is cleared and redrawn,
        // item 5 is set and redrawn, and selectedPosition becomes 5.
        if (selectedPosition != position) {
            if (selectedPosition != -1) {
                StoryTypeModel item = getItem(selectedPosition);
                item.isSelected = false;
                notifyItemChanged(selectedPosition);
            }
            StoryTypeModel item = getItem(position);
            item.isSelected = true;
            notifyItemChanged(position);
            selectedPosition = position;
        }
    }
}
