/*
 * Lists money-log entries in a RecyclerView. onCreate builds an empty QuickAdapter and attaches it
 * to the list, with header and footer shown even while there is no data. It then calls
 * loadMoneyLogs, which requests getMoneyLogs(0, 100). On a successful reply the adapter's data is
 * replaced and the list scrolls to the last row. A failure or an unsuccessful reply leaves the
 * list as it was, with no message to the user.
 */
package com.obbevel.mygold;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.common.base.Strings;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;
import com.obbevel.mygold.utils.ActivityCallback;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.spdq.R;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class WithdrawDemoActivity extends BaseActivity {
    public RecyclerView logList;
    public QuickAdapter adapter;

    public final class QuickAdapter extends BaseQuickAdapter<ChatsServiceBackend.MoneyLog, BaseViewHolder> {
        public QuickAdapter(List<ChatsServiceBackend.MoneyLog> data) {
            super(R.layout.withdraw_demo_item, data);
        }

        @Override
        public void convert(BaseViewHolder vh, ChatsServiceBackend.MoneyLog log) {
            vh.setText(R.id.rmb, Strings.nullToEmpty(log.amountText));
            vh.setText(R.id.desc, Strings.nullToEmpty(log.title));
            vh.setText(com.kwad.sdk.R.id.time, Strings.nullToEmpty(log.time));
        }
    }

    public final void loadMoneyLogs() {
        ApiClient.getInstance().create(ChatsServiceBackend.class).getMoneyLogs(0, 100).enqueue(new ActivityCallback<ChatsServiceBackend.GetMoneyLogsRes>(this) {
            @Override
            public void handleResponse(Call<ChatsServiceBackend.GetMoneyLogsRes> call, Response<ChatsServiceBackend.GetMoneyLogsRes> response) {
                // An error status or a null body is ignored, leaving the adapter's current data.
                if (!response.isSuccessful() || response.body() == null) return;
                // Replaces the adapter's list with the reply's items. items must be non-null,
                // because its size is read next.
                adapter.setNewInstance(response.body().items);
                // Scrolls to the last index: with 12 items the list jumps to position 11. An empty
                // list is skipped, since position -1 is invalid.
                if (response.body().items.size() > 0) {
                    logList.scrollToPosition(response.body().items.size() - 1);
                }
            }

            @Override
            public void handleFailure(Call<ChatsServiceBackend.GetMoneyLogsRes> call, Throwable t) {
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_demo);
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report("click", "close", null);
                finish();
            }
        });

        // The adapter starts with null data. The two "with empty" flags keep the header and footer
        // visible before logs arrive or when none come back.
        adapter = new QuickAdapter(null);
        logList = findViewById(R.id.logs);
        logList.setLayoutManager(new LinearLayoutManager(this));
        logList.setAdapter(adapter);
        adapter.setFooterWithEmptyEnable(true);
        adapter.setHeaderWithEmptyEnable(true);

        // Loading starts only after logList and adapter are assigned, because the callback uses
        // both.
        loadMoneyLogs();
    }
}
