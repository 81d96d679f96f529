/*
 * Bottom popup that shows renewal instructions from a RenewInstructionsModel: an HTML title,
 * button text and tips, and a timeline list of dates and descriptions. The model must be assigned
 * before the popup is created, because onCreate reads it without a null check. Tapping renew
 * dismisses the popup and reports true through resultCallback, close only dismisses, and the tips
 * text opens the agreement URL. EventBus registration lasts from onShow to onDismiss, and the
 * binding is released on dismiss.
 */
package com.obbevel.mygold.buy;

import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.obbevel.mygold.PrivacyWebActivity;
import com.obbevel.mygold.ResultCallback;
import com.obbevel.mygold.databinding.DialogRenewBinding;
import com.obbevel.mygold.dialog.BaseBottomPopupView;
import com.obbevel.mygold.utils.Refreshable;
import com.obbevel.mygold.view.BubbleLayout;
import com.obbevel.mygold.view.baseView.ShapeTextView;
import com.obbevel.spdq.R;

import java.util.List;

import spans.MessageBuilder;

public class RenewBottomView extends BaseBottomPopupView implements BuyTrackable, Refreshable {

    public DialogRenewBinding binding;

    public RenewInstructionsModel model;
    public ResultCallback<Boolean> resultCallback;

    protected RenewBottomView() {
        super(null);
    }

    /**
     * Renders each RenewTimeNodeModel as a timeline row. The first row is styled as the current
     * step and the rest are dimmed.
     */
    public static class TimeNodeAdapter extends BaseQuickAdapter<RenewTimeNodeModel, BaseViewHolder> {

        public TimeNodeAdapter(@Nullable List<RenewTimeNodeModel> data) {
            super(R.layout.itme_renew_time_node, data);
        }

        @Override
        public void convert(@NonNull BaseViewHolder helper, RenewTimeNodeModel item) {
            // Styling depends only on position, and both branches reset every colour and
            // visibility, so a recycled row shows nothing left over from its old position.
            int position = helper.getBindingAdapterPosition();
            helper.setText(R.id.tv_time, MessageBuilder.create()
                    .append(item.date)
                    .setColor(position == 0 ? R.color.white : R.color.white_30)
                    .build());


            ShapeTextView circle_1 = helper.getView(R.id.circle_1);
            ShapeTextView circle_2 = helper.getView(R.id.circle_2);
            View lineTop = helper.getView(R.id.line_top);
            View lineBottom = helper.getView(R.id.line_bottom);
            BubbleLayout blTipsContent = helper.getView(R.id.bl_tips_content);


            TextView tvDesc = helper.getView(R.id.tv_desc);
            tvDesc.setText(MessageBuilder.create()
                    .append(item.desc)
                    .setColor(position == 0 ? R.color.color_232323 : R.color.white_30)
                    .build());

            // Example with three items: row 0 shows the large circle, the highlight colour and
            // only the lower line; row 1 shows both lines; row 2 shows only the upper line,
            // closing the timeline.
            if (position == 0) {
                // 小圈圈变黄色，大圈圈出现，中间线移除
                circle_1.getHelper().setSolidColorRes(R.color.color_E5C6A1).apply();
                circle_2.setVisibility(View.VISIBLE);
                lineTop.setVisibility(View.GONE);
                lineBottom.setVisibility(View.VISIBLE);
                blTipsContent.setBubbleColor(ContextCompat.getColor(getContext(), R.color.color_E5C6A1));
            } else { //着色复原，移除大圈圈
                circle_2.setVisibility(View.GONE);
                circle_1.getHelper().setSolidColorRes(R.color.color_6878AA).apply();
                blTipsContent.setBubbleColor(ContextCompat.getColor(getContext(), R.color.transparent));
                // 最后一个移除下面的线。
                if (position == getData().size() - 1) {
                    lineTop.setVisibility(View.VISIBLE);
                    lineBottom.setVisibility(View.GONE);
                } else {
                    lineTop.setVisibility(View.VISIBLE);
                    lineBottom.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.dialog_renew;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The binding is made from the inflated popup view here and set to null in onDismiss, so
        // view access is valid only between the two.
        binding = DialogRenewBinding.bind(getPopupImplView());
        binding.btnRenew.startBreathe();
        viewClick(binding.ivClose, binding.btnRenew, binding.tvTips);
        // Model texts are parsed as HTML. An empty title or button keeps the layout's own text,
        // while empty tips hide the tips view.
        if (!TextUtils.isEmpty(model.title)) {
            binding.tvTitle.setText(Html.fromHtml(model.title));
        }
        if (!TextUtils.isEmpty(model.button)) {
            binding.btnRenew.setText(Html.fromHtml(model.button));
        }
        TimeNodeAdapter timeNodeAdapter = new TimeNodeAdapter(model.items);
        binding.rvTimeNodes.setAdapter(timeNodeAdapter);
        if (!TextUtils.isEmpty(model.tips)) {
            binding.tvTips.setText(Html.fromHtml(model.tips));
            binding.tvTips.setVisibility(VISIBLE);
        } else {
            binding.tvTips.setVisibility(GONE);
        }
    }


    /**
     * Renew dismisses the popup before calling resultCallback, while close never calls it. A tips
     * tap with an empty agreement_url only records the click.
     */
    @Override
    public void onClick(View v) {
        if (v == binding.ivClose) {
            trackEvent("close", "click");
            dismiss();
        } else if (v == binding.btnRenew) {
            trackEvent("button", "click");
            dismiss();
            if (resultCallback != null) {
                resultCallback.onResult(true);
            }
        } else if (v == binding.tvTips) {
            trackEvent("tips", "click");
            if (!TextUtils.isEmpty(model.agreement_url)) {
                Intent intent = new Intent(getContext(), PrivacyWebActivity.class);
                intent.putExtra("url", model.agreement_url);
                getContext().startActivity(intent);
            }
        }
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        unregisterEventBus();
        binding = null;
    }

    @Override
    public void onShow() {
        super.onShow();
        registerEventBus();
    }
}
