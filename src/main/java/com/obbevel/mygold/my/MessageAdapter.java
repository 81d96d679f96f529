package com.obbevel.mygold.my;

import android.text.Html;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.obbevel.spdq.R;

import java.util.List;

public class MessageAdapter extends BaseQuickAdapter<MessageModel, BaseViewHolder> {
    public MessageAdapter(@Nullable List<MessageModel> data) {
        super(R.layout.item_message, data);
    }

    /**
     * The message is rendered as HTML, so its tags show as formatting. A null or empty message
     * clears tv_message.
     */
    @Override
    public void convert(@NonNull BaseViewHolder helper, MessageModel item) {

        if (!TextUtils.isEmpty(item.message)) {
            helper.setText(R.id.tv_message,
                    Html.fromHtml(item.message));
        } else {
            helper.setText(R.id.tv_message, "");
        }


    }
}
