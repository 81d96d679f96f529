/*
 * Fills the sign dialog from the server's sign info: icon, title, button and tip text, a
 * horizontal strip of days and a task panel for one day. The last day has its own view beside the
 * strip. Today's day is bound to the task panel and the strip scrolls near it. Taps on strip days
 * and on the last view rebind the panel through bindTaskItem, and the confirm and close buttons
 * get their own listeners.
 */
package com.obbevel.mygold;

import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.common.base.Strings;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;
import com.obbevel.spdq.R;

import dialogs.DialogBuilder;

public class SignV3DialogBinder implements DialogBuilder.ShareDialogListener {

    public final SignV3Callback callback;
    public final ChatsServiceBackend.GetSignV3Info info;

    public SignV3DialogBinder(SignV3Callback callback, ChatsServiceBackend.GetSignV3Info info) {
        this.callback = callback;
        this.info = info;
    }

    public BaseActivity.SignV3ItemAdapter itemAdapter;
    public LinearLayoutManager itemLayoutManager;

    @Override
    public void onBind(DialogBuilder dialog, View v) {

        {
            ImageView moneyIcon = v.findViewById(R.id.money_ic);
            // Only types 188, 688 and 1888 have an icon; other types clear it.
            if (info.type == 188) {
                moneyIcon.setImageDrawable(callback.activity.getResources().getDrawable(R.mipmap.money_188));
            } else if (info.type == 688) {
                moneyIcon.setImageDrawable(callback.activity.getResources().getDrawable(R.mipmap.money_688));
            } else if (info.type == 1888) {
                moneyIcon.setImageDrawable(callback.activity.getResources().getDrawable(R.mipmap.money_1888));
            } else {
                moneyIcon.setImageDrawable(null);
            }
        }

        TextView title = v.findViewById(R.id.tv_dialog_title);
        title.setText(Html.fromHtml(Strings.nullToEmpty(info.title)));

        TextView bt = v.findViewById(R.id.tv_bt);
        bt.setText(Strings.nullToEmpty(info.button));

        TextView tip = v.findViewById(R.id.sign_tip);
        tip.setText(Strings.nullToEmpty(info.tip));

        View imgIcon = v.findViewById(R.id.img_icon);
        // The ad marker is visible only when the confirm action is showAd.
        imgIcon.setVisibility("showAd".equals(info.action) ? View.VISIBLE : View.GONE);

        RecyclerView recyclerView = v.findViewById(R.id.recyclerView);
        recyclerView.setAdapter(itemAdapter = new BaseActivity.SignV3ItemAdapter(R.layout.signv3_item));
        recyclerView.setLayoutManager(itemLayoutManager = new LinearLayoutManager(v.getContext(), LinearLayoutManager.HORIZONTAL, false));

        if (info.items != null && info.items.size() > 0) {
            // Example: with 7 items, indexes 0..5 go to the strip and index 6 to the lastOne view,
            // so strip positions match indexes in info.items.
            itemAdapter.setNewInstance(info.items.subList(0, info.items.size() - 1));

            ChatsServiceBackend.SignV3Item lastItem = info.items.get(info.items.size() - 1);

            TextView tvSignName = v.findViewById(R.id.sign_name);
            tvSignName.setText(lastItem.name);

            View itemRl = v.findViewById(R.id.lastOne);
            itemRl.setOnClickListener(new SignV3LastItemClickListener(this, dialog, v, lastItem));

            if (lastItem.done) {
                itemRl.setBackgroundResource(R.drawable.sign_item_bk_done);
                tvSignName.setTextColor(callback.activity.getResources().getColor(R.color.white));
            } else {
                itemRl.setBackgroundResource(R.drawable.sign_item_bk_normal);
                tvSignName.setTextColor(callback.activity.getResources().getColor(R.color.desc_text2));
            }
        }

        itemAdapter.setOnItemClickListener(new SignV3ItemClickListener(this, dialog, v));

        if (info.items != null) {
            // lastIndex counts the days before today, and the strip scrolls two positions earlier
            // so a few past days stay in view. Example: today at index 5 scrolls to 3, and today
            // at index 1 clamps to 0.
            int lastIndex = 0;
            for (ChatsServiceBackend.SignV3Item item : info.items) {
                if (item.today) {
                    bindTaskItem(dialog, v, item);

                    lastIndex = lastIndex - 2;
                    if (lastIndex < 0) {
                        lastIndex = 0;
                    }
                    itemLayoutManager.scrollToPosition(lastIndex);

                    break;
                }
                lastIndex++;
            }
        }

        {
            View bt2 = v.findViewById(R.id.cl_bt);
            bt2.setOnClickListener(new SignV3ConfirmClickListener(this, dialog));
        }

        View close = v.findViewById(R.id.img_dialog_close);
        close.setOnClickListener(new SignV3CloseClickListener(this, dialog));
    }

    public void bindTaskItem(DialogBuilder dialog, View v, ChatsServiceBackend.SignV3Item item) {
        TextView title = v.findViewById(R.id.tv_task_title);
        title.setText(Html.fromHtml(Strings.nullToEmpty(item.title)));

        TextView desc = v.findViewById(R.id.tv_task_desc);
        desc.setText(Html.fromHtml(Strings.nullToEmpty(item.desc)));

        TextView progressText = v.findViewById(R.id.progressText);
        progressText.setText(Html.fromHtml(Strings.nullToEmpty(item.note)));

        LottieAnimationView progress = v.findViewById(R.id.progress);
        // progress is a percentage, so 40 sets the animation to 0.4.
        progress.setProgress(item.progress / 100f);
    }
}
