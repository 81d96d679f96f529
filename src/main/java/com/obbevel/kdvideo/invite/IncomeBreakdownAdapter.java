/*
 * Lists income breakdown rows in two layouts, chosen by each model's item type. Type 1 is an
 * invited-user record bound with avatar, name, invite time and reward. Type 0 is an invite row
 * whose button is registered for child clicks; convert leaves its content as inflated.
 */
package com.obbevel.kdvideo.invite;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.obbevel.kdvideo.invite.model.IncomeBreakdownModel;
import com.obbevel.mygold.view.imageview.view.LoadImageView;
import com.obbevel.spdq.R;

import java.util.ArrayList;

public class IncomeBreakdownAdapter extends BaseMultiItemQuickAdapter<IncomeBreakdownModel, BaseViewHolder> {

    public IncomeBreakdownAdapter() {
        // Starts with an empty mutable list; rows are supplied later through the base adapter's
        // data methods.
        super(new ArrayList<>());
        addItemType(1, R.layout.item_income_breakdown);
        addItemType(0, R.layout.item_income_breakdown_invite);
        // Taps on this button reach the adapter's child-click listener, not its item-click
        // listener.
        addChildClickViewIds(R.id.tv_item_invite);
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, IncomeBreakdownModel item) {
        if (helper.getItemViewType() == 1) {
            LoadImageView img_item_header = helper.getView(R.id.img_item_head);
            img_item_header
                    .centerCrop()
                    .circle()
                    .setImage(item.inviteUserHeadUrl);
            helper.setText(R.id.tv_name, item.inviteName);
            helper.setText(R.id.tv_item_invite_time, item.inviteTime);
            helper.setText(R.id.tv_item_reward, item.inviteReward);
        }
    }


}
