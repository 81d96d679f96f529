/*
 * Shows the result of an opened red packet: avatar, title, description, reward with unit, balance,
 * and a list of records. onCreate sets up the window, list and views, then fills them from intent
 * extras so something shows at once. onResume calls loadRedPacket, which requests the packet by
 * the "id" extra and overwrites the views with the server's data. Tapping a record posts a "user"
 * ActionEvent with its uid, and withdraw opens one of two withdraw screens, chosen by an MMKV
 * flag, and closes this one. A failed or empty load shows a toast and also closes the activity.
 */
package com.obbevel.mygold.chat;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.common.base.Strings;
import com.obbevel.mygold.BaseActivity;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;
import com.obbevel.mygold.utils.ActivityCallback;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.mygold.utils.StatusBarUtils;
import com.obbevel.mygold.utils.ToastUtils;
import com.obbevel.spdq.R;
import com.tencent.mmkv.MMKV;

import events.ActionEvent;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class RedPacketOpenedActivity extends BaseActivity {
    public RecyclerView recyclerView;
    public QuickAdapter adapter;
    public ImageView avatarView;
    public TextView titleView;
    public TextView descView;
    public TextView rewardView;
    public TextView unitView;
    public TextView balanceView;
    /**
     * Taken from the "id" extra through nullToEmpty, so it is never null when passed to
     * getRedpacket.
     */
    public String redPacketId;

    /**
     * Binds each record into list_item_redpacket_recode; it implements LoadMoreModule so the
     * adapter library attaches a load-more module, which onCreate then disables.
     */
    public static final class QuickAdapter extends BaseQuickAdapter<ChatsServiceBackend.RedPacketRecode, BaseViewHolder> implements LoadMoreModule {

        public QuickAdapter() {
            super(R.layout.list_item_redpacket_recode);
        }

        @Override
        public void convert(BaseViewHolder holder, ChatsServiceBackend.RedPacketRecode recode) {
            // getViewOrNull allows a row layout without an avatar; the drawable is cleared first
            // so a recycled row does not keep the previous record's image when this record has no
            // avatar.
            ImageView avatarView = (ImageView) holder.getViewOrNull(R.id.avatar);
            if (avatarView != null) {
                avatarView.setImageDrawable(null);
                if (!Strings.isNullOrEmpty(recode.avatar)) {
                    ApiClient.getImageLoader().load(recode.avatar).into(avatarView);
                }
            }
            holder.setText(R.id.name, recode.name);
            holder.setText(com.kwad.sdk.R.id.time, recode.time);
            holder.setText(R.id.amount, recode.reward);
        }

        @Override
        public BaseLoadMoreModule addLoadMoreModule(BaseQuickAdapter<?, ?> adapter) {
            return new BaseLoadMoreModule(adapter);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        needStatusBarSetup = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.redpacket_res);
        // 开启硬件加速
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        getWindow().setFormat(PixelFormat.TRANSLUCENT); // 半透明
        // 软键盘弹出时不调整布局
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        StatusBarUtils.setStatusBarDarkMode(this, false);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        recyclerView = findViewById(R.id.recycler_view);
        adapter = new QuickAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Paging stays off because each response replaces the whole list through setNewData.
        adapter.getLoadMoreModule().setEnableLoadMore(false);
        recyclerView.setAdapter(adapter);

        avatarView = findViewById(R.id.avatar);
        titleView = findViewById(com.kwad.sdk.R.id.title);
        descView = findViewById(R.id.desc);
        rewardView = findViewById(R.id.reward);
        unitView = findViewById(R.id.unit);
        balanceView = findViewById(R.id.balance);

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ChatsServiceBackend.RedPacketRecode recode = (ChatsServiceBackend.RedPacketRecode) adapter.getItem(position);
                // The tapped record's uid goes out as a "user" action for whoever handles
                // ActionEvent on the bus.
                EventBus.getDefault().post(new ActionEvent("user", recode.uid));;
            }
        });

        findViewById(R.id.withdraw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the boolean "useWithdrawV3" from the multi-process default MMKV, false
                // when absent: true opens ChatDoWithdrawV3Activity, false opens
                // ChatWithdrawActivity, and both branches finish this activity so Back skips it.
                if (MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getBoolean("useWithdrawV3", false)) {
                    Intent intent = new Intent(RedPacketOpenedActivity.this, ChatDoWithdrawV3Activity.class);
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(RedPacketOpenedActivity.this, ChatWithdrawActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });

        // Provisional values from the caller; any missing extra becomes empty text. The balance
        // comes from the extra named "balanceView".
        String avatar = getIntent().getStringExtra("avatar");
        if (!Strings.isNullOrEmpty(avatar)) {
            ApiClient.getImageLoader().load(avatar).into(avatarView);
        }
        titleView.setText(Strings.nullToEmpty(getIntent().getStringExtra("title")));
        descView.setText(Strings.nullToEmpty(getIntent().getStringExtra("desc")));
        rewardView.setText(Strings.nullToEmpty(getIntent().getStringExtra("reward")));
        unitView.setText(Strings.nullToEmpty(getIntent().getStringExtra("unit")));
        balanceView.setText(Strings.nullToEmpty(getIntent().getStringExtra("balanceView")));

        redPacketId = Strings.nullToEmpty(getIntent().getStringExtra("id"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Runs from onResume, so the packet is fetched again each time the activity returns to the
     * foreground.
     */
    public final void loadRedPacket() {
        ApiClient.
            getInstance().
            create(ChatsServiceBackend.class).
            getRedpacket(redPacketId, true, "", "", "").
            enqueue(new ActivityCallback<ChatsServiceBackend.GetRedpacketRes>(this) {
                @Override
                public void handleResponse(Call<ChatsServiceBackend.GetRedpacketRes> call, Response<ChatsServiceBackend.GetRedpacketRes> response) {
                    ChatsServiceBackend.GetRedpacketRes res = response.body();
                    // A non-2xx status or null body closes the screen after the toast, since there
                    // is nothing valid left to show.
                    if (!response.isSuccessful() || res == null) {
                        ToastUtils.showToast(RedPacketOpenedActivity.this, "网络异常,请稍后再试");
                        finish();
                        return;
                    }

                    // With no avatar from the server, the image loaded from the intent extra
                    // stays.
                    if (!Strings.isNullOrEmpty(res.avatar)) {
                        ApiClient.getImageLoader().load(res.avatar).into(avatarView);
                    }
                    descView.setText(Strings.nullToEmpty(res.desc));

                    // state 1 shows the reward box with amount and unit; state 2 puts message in
                    // place of desc and hides the box; any other state leaves the box, reward and
                    // unit exactly as the layout and extras set them.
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
                    // Replaces the whole record list with the server's list.
                    adapter.setNewData(res.recodes);
                }

                @Override
                public void handleFailure(Call<ChatsServiceBackend.GetRedpacketRes> call, Throwable t) {
                    // A transport failure is handled like a bad response: toast, then finish.
                    ToastUtils.showToast(RedPacketOpenedActivity.this, "网络异常,请稍后再试");
                    finish();
                }
            });
    }

    @Override
    public void onResume() {
        super.onResume();
        loadRedPacket();
    }
}
