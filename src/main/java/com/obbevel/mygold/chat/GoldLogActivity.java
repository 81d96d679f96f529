/*
 * Shows a paged list of money logs from the chat backend. onCreate wires the back button, builds
 * the adapter, registers a load-more listener and then sends the first request. That first
 * response replaces the list through setNewData. Later pages are appended with addData, and each
 * one tells the load-more module whether loading completed, ended or failed. QuickAdapter binds
 * each log row and sets text colours from the amount's sign and the remind flag.
 */
package com.obbevel.mygold.chat;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.common.base.Strings;
import com.obbevel.mygold.BaseActivity;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;
import com.obbevel.mygold.utils.ActivityCallback;
import com.obbevel.mygold.utils.ToastUtils;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.spdq.R;

import logging.ErrorLogger;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class GoldLogActivity extends BaseActivity {
	/**
	 * Shared by the load-more listener and both callbacks: they read its data size as the next
	 * offset and push results into it.
	 */
	public QuickAdapter logAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gold_log);

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reported before finish() so the close event is sent while the activity is still
                // alive.
                report("click", "close", null);
                finish();
            }
        });

        // Created with no data; rows arrive later through setNewData or addData.
        logAdapter = new QuickAdapter(null);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.logs);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(logAdapter);

        logAdapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Offset is the number of logs already loaded, so each page continues where the
                // list ends; page size is fixed at 20.
                ApiClient.getInstance().create(ChatsServiceBackend.class).getMoneyLogs(logAdapter.getData().size(), 20).enqueue(new ActivityCallback<ChatsServiceBackend.GetMoneyLogsRes>(GoldLogActivity.this) {
                    @Override
                    public void handleFailure(Call<ChatsServiceBackend.GetMoneyLogsRes> call, Throwable throwable) {
                        // Puts the load-more footer in its failed state instead of leaving it
                        // loading, so another page request can be made.
                        logAdapter.getLoadMoreModule().loadMoreFail();
                        ToastUtils.showToast(GoldLogActivity.this, "网络异常：" + throwable.getMessage());
                    }

                    @Override
                    public void handleResponse(Call<ChatsServiceBackend.GetMoneyLogsRes> call, Response<ChatsServiceBackend.GetMoneyLogsRes> response) {
                        if (!response.isSuccessful()) {
                            logAdapter.getLoadMoreModule().loadMoreFail();
                            ToastUtils.showShortToast(getApplicationContext(), "网络异常：" + response.message());

                            // Logs only the response message; the load-more state was already set
                            // to failed on the line above.
                            ErrorLogger.error("GoldsServiceBackend getAccountInfo failed1,%s", response.message());
                        } else {
                            // A missing body or an empty page is taken as the end of the list. For
                            // example, with 40 logs loaded, a request at offset 40 that returns 0
                            // items calls loadMoreEnd and stops further paging.
                            if (response.body() == null || response.body().items.size() == 0) {
                                // no more items
                                logAdapter.getLoadMoreModule().loadMoreEnd();
                            } else {
                                // Appends after the existing rows, so the next request's offset
                                // grows by the page length, for example from 20 to 40.
                                logAdapter.addData(response.body().items);
                                // loading complete
                                logAdapter.getLoadMoreModule().loadMoreComplete();
                            }
                        }
                    }
                });
            }
        });

        // Initial page request, with its offset taken from the adapter's item count. Unlike the
        // load-more callback, its failure paths only show a toast and leave the load-more module
        // untouched.
        ApiClient.getInstance().create(ChatsServiceBackend.class).getMoneyLogs(logAdapter.getItemCount(), 20).enqueue(new ActivityCallback<ChatsServiceBackend.GetMoneyLogsRes>(GoldLogActivity.this) {
            @Override
            public void handleFailure(Call<ChatsServiceBackend.GetMoneyLogsRes> call, Throwable throwable) {
                ToastUtils.showToast(GoldLogActivity.this, "网络异常：" + throwable.getMessage());
            }

            @Override
            public void handleResponse(Call<ChatsServiceBackend.GetMoneyLogsRes> call, Response<ChatsServiceBackend.GetMoneyLogsRes> response) {
                if (!response.isSuccessful()) {
                    ToastUtils.showToast(GoldLogActivity.this, "网络异常：" + response.message());
                    ErrorLogger.error("GoldsServiceBackend getAccountInfo failed1,%s", response.message());
                } else {
                    // A successful response with no body leaves the list as it is.
                    if (response.body() != null) {
                        // Replaces any rows already present instead of appending to them.
                        logAdapter.setNewData(response.body().items);
                    }
                }
            }
        });
    }

    /**
     * Implementing LoadMoreModule is what lets getLoadMoreModule() return the module built in
     * addLoadMoreModule.
     */
    public final class QuickAdapter extends BaseQuickAdapter<ChatsServiceBackend.MoneyLog, BaseViewHolder> implements LoadMoreModule {

        public QuickAdapter(List<ChatsServiceBackend.MoneyLog> items) {
            super(R.layout.chat_money_log_item, items);
        }

        @Override
        public BaseLoadMoreModule addLoadMoreModule(BaseQuickAdapter<?, ?> baseQuickAdapter) {
            return new BaseLoadMoreModule(baseQuickAdapter);
        }

        @Override
        public void convert(BaseViewHolder holder, ChatsServiceBackend.MoneyLog item) {
            // The title and time views use ids from com.kwad.sdk.R, while amount and desc use the
            // app's own R ids.
            holder.setText(com.kwad.sdk.R.id.title, Strings.nullToEmpty(item.title));

            TextView amount = (TextView) holder.getViewOrNull(R.id.amount);
            amount.setText(Strings.nullToEmpty(item.amountText));
            // Only a strictly positive amount gets the main colour; zero and negative amounts use
            // the normal text colour.
            if (item.amount > 0) {
                amount.setTextColor(getResources().getColor(R.color.main_color));
            } else {
                amount.setTextColor(getResources().getColor(R.color.textNormal));
            }

            TextView desc = (TextView) holder.getViewOrNull(R.id.desc);
            desc.setText(Strings.nullToEmpty(item.desc));

            // When remind is set, the description is shown in the error colour instead of the
            // usual secondary text colour.
            if (item.remind) {
                desc.setTextColor(getResources().getColor(R.color.notification_error));
            } else {
                desc.setTextColor(getResources().getColor(R.color.desc_text2));
            }

            ((TextView) holder.getViewOrNull(com.kwad.sdk.R.id.time)).setText(Strings.nullToEmpty(item.time));
        }
    }
}
