/*
 * Draws each card in code, so no layout resource is used. The bound data index is compared with
 * selectedPosition to choose the colours.
 */
package com.obbevel.mygold.buy;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

/**
 * The VIP packages as a row of price cards; the selected one is outlined.
 */
public class VipPriceAdapter extends BaseQuickAdapter<BuyServiceBackend.VipPrice, BaseViewHolder> {

    /**
     * -1 means no card is outlined.
     */
    private int selectedPosition = -1;

    public VipPriceAdapter() {
        // Layout id 0, because onCreateDefViewHolder builds the card view itself.
        super(0);
    }

    /** Outlines the card at position (and only that one). */
    public void setSelectedPosition(int position) {
        // Both the old and the new position are rebound so that only one card stays outlined.
        // Out-of-range values are skipped; for example, going from -1 to 2 rebinds only item 2.
        int old = selectedPosition;
        selectedPosition = position;
        if (old >= 0 && old < getItemCount()) {
            notifyItemChanged(old);
        }
        if (position >= 0 && position < getItemCount()) {
            notifyItemChanged(position);
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The price list's layout names no layout manager: the cards run side by side.
        if (recyclerView.getLayoutManager() == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        }
    }

    @NonNull
    @Override
    protected BaseViewHolder onCreateDefViewHolder(@NonNull ViewGroup parent, int viewType) {
        float density = parent.getResources().getDisplayMetrics().density;
        TextView card = new TextView(parent.getContext());
        // 104dp wide and as tall as the list; at density 3.0 that is 312px.
        card.setLayoutParams(new ViewGroup.MarginLayoutParams((int) (104 * density), ViewGroup.LayoutParams.MATCH_PARENT));
        card.setGravity(Gravity.CENTER);
        card.setTextSize(20);
        card.getPaint().setFakeBoldText(true);
        int pad = (int) (8 * density);
        card.setPadding(pad, pad, pad, pad);
        return createBaseViewHolder(card);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, BuyServiceBackend.VipPrice item) {
        TextView card = (TextView) holder.itemView;
        card.setText(item.price);
        // The layout position minus the header count gives the data index, so selectedPosition is
        // compared as a data index.
        boolean selected = holder.getLayoutPosition() - getHeaderLayoutCount() == selectedPosition;
        float density = card.getResources().getDisplayMetrics().density;
        // A new drawable is built on each bind because the selected and unselected looks differ,
        // and holders are reused across items.
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(8 * density);
        bg.setColor(selected ? 0xFFFFF4E5 : Color.WHITE);
        // The selected card gets a 2dp orange stroke on a light fill; the others get a 1dp grey
        // stroke on white.
        bg.setStroke((int) ((selected ? 2 : 1) * density), selected ? 0xFFFF8A00 : 0xFFE5E5E5);
        card.setBackground(bg);
        card.setTextColor(selected ? 0xFFFF5A00 : 0xFF333333);
    }
}
