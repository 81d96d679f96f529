package com.obbevel.mygold.drama;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

/**
 * A drama is the same item when source and id match; its row is redrawn when what the rows show
 * (title, cover, liked state) changed.
 */
public class DramaDiffCallback extends DiffUtil.ItemCallback<DramaItem> {
    @Override
    public boolean areItemsTheSame(@NonNull DramaItem oldItem, @NonNull DramaItem newItem) {
        return TextUtils.equals(oldItem.src, newItem.src) && TextUtils.equals(oldItem.id, newItem.id)
                && TextUtils.equals(oldItem.itemType, newItem.itemType);
    }

    @Override
    public boolean areContentsTheSame(@NonNull DramaItem oldItem, @NonNull DramaItem newItem) {
        return TextUtils.equals(oldItem.title, newItem.title)
                && TextUtils.equals(oldItem.coverImgUrl, newItem.coverImgUrl)
                && oldItem.history == newItem.history
                && oldItem.list == newItem.list;
    }
}
