/*
 * Shows an opened red packet as a full-screen popup and keeps its contents in step with the
 * server. The popup first fills its header from the response it was given, then refetches the same
 * packet by id and overwrites header, reward box, balance and the recipient list with the fresh
 * result. Optional action buttons and list rows post ActionEvents on the EventBus, and the buttons
 * dismiss the popup. Every dismissal goes through onDismiss, which reports to the caller's
 * callback. A network or server failure during the refetch shows a toast and closes the popup.
 */
package com.obbevel.mygold.chat;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.common.base.Strings;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;
import com.obbevel.mygold.dialog.BaseFullScreenPopupView;
import com.obbevel.mygold.utils.ToastUtils;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.mygold.utils.SafeClickListener;
import com.obbevel.mygold.utils.NativeAdData;
import com.obbevel.spdq.R;

import events.ActionEvent;

import com.lxj.xpopup.enums.PopupAnimation;

import com.lxj.xpopup.XPopup;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

import app.ads.AdProvider;

public class RedPacketOpenedDialog extends BaseFullScreenPopupView {

    public QuickAdapter adapter;
    public RecyclerView recyclerView;
    public ImageView avatarView;
    public TextView titleView;
    public TextView descView;
    public TextView rewardView;
    public TextView unitView;
    public TextView balanceView;
    /**
     * Initial response: its fields fill the header and buttons before the refetch, and its id is
     * the key that loadRedpacket sends back to the server.
     */
    public ChatsServiceBackend.GetRedpacketRes redpacketRes;
    /**
     * Told through onClose whenever the popup is dismissed; may be null, in which case nothing is
     * reported.
     */
    public RedpackDialog.RedpackCallback callback;

    /**
     * Optional source of a native ad; when null, or when it returns no ad, the ad container stays
     * empty.
     */
    public AdProvider adProvider;

    /**
     * Runs for every way the popup closes: the close button, either action button, back press, a
     * touch outside, and a failed refetch.
     */
    @Override
    public void onDismiss() {
        if (callback != null) {
            callback.onClose();
        }
    }

    /**
     * Entry point: builds the popup with no animation and lets both the back key and a touch
     * outside close it, so onDismiss must handle those paths too.
     */
    public static void show(Activity activity, ChatsServiceBackend.GetRedpacketRes res, RedpackDialog.RedpackCallback callback, AdProvider adProvider) {
        XPopup.Builder builder = new XPopup.Builder(activity);
        builder.popupAnimation(PopupAnimation.NoAnimation)
                .dismissOnBackPressed(true)
                .dismissOnTouchOutside(true)
                .asCustom(new RedPacketOpenedDialog(activity, res, callback, adProvider))
                .show();
    }

    public RedPacketOpenedDialog(Activity activity, ChatsServiceBackend.GetRedpacketRes res, RedpackDialog.RedpackCallback callback, AdProvider adProvider) {
        super(activity);
        this.redpacketRes = res;
        this.callback = callback;
        this.adProvider = adProvider;
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.redpacket_res;// 返回你自己的弹窗布局
    }


    /**
     * Every view is bound before loadRedpacket is called at the end, because its asynchronous
     * callback writes into these fields and into the adapter.
     */
    @Override
    public void onCreate() {
        ViewGroup mAdContainerView = findViewById(R.id.ad_container);
        // The ad view is added with full width and wrapped height, only when the layout has a
        // container and the provider supplies an ad.
        if (mAdContainerView != null && adProvider != null) {
            NativeAdData nativeAdData = adProvider.getNativeAd();
            if (nativeAdData != null) {
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                mAdContainerView.addView(nativeAdData.view, params);
            }
        }

        recyclerView = findViewById(R.id.recycler_view);
        adapter = new QuickAdapter();

        findViewById(R.id.outer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swallow clicks on the content area.
            }
        });
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);


        avatarView = findViewById(R.id.avatar);
        titleView = findViewById(com.kwad.sdk.R.id.title);
        descView = findViewById(R.id.desc);
        rewardView = findViewById(R.id.reward);
        unitView = findViewById(R.id.unit);
        balanceView = findViewById(R.id.balance);


        // Rows hold the recipient records set by loadRedpacket; tapping one posts a "user" action
        // carrying that recipient's uid.
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ChatsServiceBackend.RedPacketRecode reach = (ChatsServiceBackend.RedPacketRecode) adapter.getItem(position);
                EventBus.getDefault().post(new ActionEvent("user", reach.uid));
            }
        });

        // First pass uses the passed-in data so the header is not blank while the refetch is
        // running.
        if (!Strings.isNullOrEmpty(redpacketRes.avatar)) {
            ApiClient.imageLoader().load(redpacketRes.avatar).into(avatarView);
        }

        titleView.setText(Strings.nullToEmpty(redpacketRes.title));
        descView.setText(Strings.nullToEmpty(redpacketRes.desc));
        rewardView.setText(Strings.nullToEmpty(redpacketRes.reward));
        unitView.setText(Strings.nullToEmpty(redpacketRes.unit));
        balanceView.setText(Strings.nullToEmpty(redpacketRes.balance));

        // A non-empty label hides the close button and shows the withdraw area with this button. A
        // click handler is attached only when an action is also given; the click posts the action
        // with its two parameters, then dismisses, which in turn fires callback.onClose.
        if (!Strings.isNullOrEmpty(redpacketRes.resBt1)) {
            findViewById(R.id.close).setVisibility(View.GONE);
            findViewById(R.id.withdraw).setVisibility(View.VISIBLE);
            findViewById(R.id.bt1).setVisibility(View.VISIBLE);
            TextView bt1 = findViewById(R.id.bt1text);
            bt1.setText(redpacketRes.resBt1);
            if (!Strings.isNullOrEmpty(redpacketRes.resBt1Act)) {
                findViewById(R.id.bt1).setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        EventBus.getDefault().post(new ActionEvent(redpacketRes.resBt1Act, redpacketRes.resBt1P0, redpacketRes.resBt1P1));
                        dismiss();
                    }
                });
            }
        }

        // Same rules as the first button, plus an optional flag badge shown only when its text is
        // non-empty.
        if (!Strings.isNullOrEmpty(redpacketRes.resBt2)) {
            findViewById(R.id.close).setVisibility(View.GONE);
            findViewById(R.id.withdraw).setVisibility(View.VISIBLE);
            findViewById(R.id.bt2).setVisibility(View.VISIBLE);
            TextView bt2 = findViewById(R.id.bt2text);
            bt2.setText(redpacketRes.resBt2);

            if (!Strings.isNullOrEmpty(redpacketRes.resBt2Flag)) {
                TextView flag = findViewById(R.id.bt2flag);
                flag.setVisibility(View.VISIBLE);
                flag.setText(redpacketRes.resBt2Flag);
            }

            if (!Strings.isNullOrEmpty(redpacketRes.resBt2Act)) {
                findViewById(R.id.bt2).setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        EventBus.getDefault().post(new ActionEvent(redpacketRes.resBt2Act, redpacketRes.resBt2P0, redpacketRes.resBt2P1));
                        dismiss();
                    }
                });
            }
        }


        loadRedpacket();
    }


    /**
     * Refetches the packet by the id from the initial response. A transport failure, a non-2xx
     * status or an empty body each show a toast and dismiss the popup.
     */
    public final void loadRedpacket() {
        Activity activity = (Activity) getContext();
        if (activity == null) {
            return;
        }

        retrofit2.Call<ChatsServiceBackend.GetRedpacketRes> call = com.obbevel.mygold.utils.ApiClient.api().create(ChatsServiceBackend.class).getRedpacket(redpacketRes.id, true, "", "", "");
        call.enqueue(new com.obbevel.mygold.utils.ActivityCallback<ChatsServiceBackend.GetRedpacketRes>(activity) {
            @Override
            public void handleFailure(retrofit2.Call<ChatsServiceBackend.GetRedpacketRes> call, Throwable t) {
                ToastUtils.showToast(activity, "网络异常,请稍后再试");
                RedPacketOpenedDialog.this.dismiss();
            }

            @Override
            public void handleResponse(retrofit2.Call<ChatsServiceBackend.GetRedpacketRes> call, Response<ChatsServiceBackend.GetRedpacketRes> response) {
                ChatsServiceBackend.GetRedpacketRes res = response.body();
                if (!response.isSuccessful() || res == null) {
                    ToastUtils.showToast(activity, "网络异常,请稍后再试");
                    RedPacketOpenedDialog.this.dismiss();
                    return;
                }

                // The avatar is replaced only when the new response has one, so an empty value
                // keeps the image loaded earlier.
                if (!Strings.isNullOrEmpty(res.avatar)) {
                    ApiClient.imageLoader().load(res.avatar).into(avatarView);
                }
                descView.setText(Strings.nullToEmpty(res.desc));

                // State 1 shows the reward box with amount and unit. State 2 replaces the
                // description with the server message and hides the box. Any other value leaves
                // the box as the layout set it and the description as set just above.
                if (res.state == 1) {
                    findViewById(R.id.reward_box).setVisibility(View.VISIBLE);
                    rewardView.setText(Strings.nullToEmpty(res.reward));
                    unitView.setText(Strings.nullToEmpty(res.unit));
                } else if (res.state == 2) {
                    descView.setText(Strings.nullToEmpty(res.message));
                    findViewById(R.id.reward_box).setVisibility(View.GONE);
                }
                titleView.setText(Strings.nullToEmpty(res.title));

                balanceView.setText(Strings.nullToEmpty(res.balance));
                // Replaces the whole recipient list with the fresh records.
                adapter.setNewData(res.recodes);
            }
        });
    }

    /**
     * Binds one recipient record per row: avatar, name, time and amount.
     */
    public static final class QuickAdapter extends BaseQuickAdapter<ChatsServiceBackend.RedPacketRecode, BaseViewHolder> {

        public QuickAdapter() {
            super(R.layout.list_item_redpacket_recode);
        }

        @Override
        public void convert(BaseViewHolder holder, ChatsServiceBackend.RedPacketRecode item) {
            ImageView avatar = holder.getViewOrNull(R.id.avatar);
            if (avatar != null) {
                // Clears the image first so that a recycled row whose record has no avatar does
                // not keep the previous row's picture.
                avatar.setImageDrawable(null);
                if (!Strings.isNullOrEmpty(item.avatar)) {
                    ApiClient.imageLoader().load(item.avatar).into(avatar);
                }
            }
            holder.setText(R.id.name, item.name);
            holder.setText(com.kwad.sdk.R.id.time, item.time);
            holder.setText(R.id.amount, item.reward);
        }
    }
}
