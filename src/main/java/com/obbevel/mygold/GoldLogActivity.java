/*
 * Lists the account's gold orders, twenty at a time, in a vertical list. onCreate sets up the
 * toolbar and adapter and registers a load-more listener that appends the next page from the
 * current data size. It then requests the first page and replaces the adapter's data with it.
 * Errors in either request show a toast and go to ErrorLogger, but only the load-more path also
 * updates the load-more footer state.
 */
package com.obbevel.mygold;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.obbevel.mygold.service.GoldsServiceBackend;
import com.obbevel.mygold.utils.ActivityCallback;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.mygold.utils.ToastUtils;
import com.obbevel.spdq.R;

import logging.ErrorLogger;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class GoldLogActivity extends BaseActivity {
    /**
     * Binds each Order to a row showing its signed amount, creation time and description.
     * Implementing LoadMoreModule supplies the module the load-more callbacks use.
     */
    public final class QuickAdapter extends BaseQuickAdapter<GoldsServiceBackend.Order, BaseViewHolder> implements LoadMoreModule {
        public QuickAdapter(@Nullable List<GoldsServiceBackend.Order> data) {
            super(R.layout.gold_log_item, data);
        }

        @NonNull
        @Override
        public BaseLoadMoreModule addLoadMoreModule(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter) {
            return new BaseLoadMoreModule(baseQuickAdapter);
        }

        @Override
        public void convert(@NonNull BaseViewHolder holder, GoldsServiceBackend.Order bean) {
            // %+d always prints a sign, so 50 shows as +50, -30 as -30 and 0 as +0. It needs an
            // integral amount, or String.format throws.
            holder.setText(R.id.amount, String.format("%+d", bean.amount));
            holder.setText(R.id.date, bean.createdTime);
            holder.setText(R.id.desc, bean.desc);
        }
    }

    public QuickAdapter orderAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gold_log);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Closing through the toolbar reports a click event named close before finishing.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report("click", "close", null);
                finish();
            }
        });
        // The adapter starts with no data; the request at the end of onCreate fills in the first
        // page.
        orderAdapter = new QuickAdapter(null);
        RecyclerView recyclerView = findViewById(R.id.logs);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(orderAdapter);
        orderAdapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The offset is the number of orders already shown, for example 40 after two full
                // pages, with a page size of 20.
                ApiClient.getRetrofit().create(GoldsServiceBackend.class).getOrders(orderAdapter.getData().size(), 20).enqueue(new ActivityCallback<List<GoldsServiceBackend.Order>>(GoldLogActivity.this) {
                    @Override
                    public void handleResponse(Call<List<GoldsServiceBackend.Order>> call, Response<List<GoldsServiceBackend.Order>> response) {
                        // An HTTP error marks the load-more attempt as failed rather than ended,
                        // so paging is not closed off.
                        if (!response.isSuccessful()) {
                            orderAdapter.getLoadMoreModule().loadMoreFail();
                            ToastUtils.showShortToast(GoldLogActivity.this.getApplicationContext(), "网络异常：" + response.message());
                            ErrorLogger.error("GoldsServiceBackend getAccountInfo failed1,%s", response.message());
                        } else {
                            // Only an empty or missing page ends paging; a short page still calls
                            // loadMoreComplete. With 45 orders the requests go offset 0 (20
                            // items), 20 (20), 40 (5, complete), then 45 (0, end).
                            if (response.body() == null || response.body().size() == 0) {
                                orderAdapter.getLoadMoreModule().loadMoreEnd();
                            } else {
                                orderAdapter.addData(response.body());
                                orderAdapter.getLoadMoreModule().loadMoreComplete();
                            }
                        }
                    }

                    @Override
                    public void handleFailure(Call<List<GoldsServiceBackend.Order>> call, Throwable t) {
                        orderAdapter.getLoadMoreModule().loadMoreFail();
                        ToastUtils.showToast(GoldLogActivity.this, "网络异常：" + t.getMessage());
                        ErrorLogger.error("GoldsServiceBackend getOrders failed2,%s", t.getMessage());
                    }
                });
            }
        });

        // The first page is requested from the adapter's item count, taken while the adapter holds
        // no orders. A success replaces the data through setNewData, while an error only shows a
        // toast and logs, leaving the load-more state untouched.
        ApiClient.getRetrofit().create(GoldsServiceBackend.class).getOrders(orderAdapter.getItemCount(), 20).enqueue(new ActivityCallback<List<GoldsServiceBackend.Order>>(this) {
            @Override
            public void handleResponse(Call<List<GoldsServiceBackend.Order>> call, Response<List<GoldsServiceBackend.Order>> response) {
                if (!response.isSuccessful()) {
                    ToastUtils.showToast(GoldLogActivity.this, "网络异常：" + response.message());
                    ErrorLogger.error("GoldsServiceBackend getAccountInfo failed1,%s", response.message());
                } else {
                    orderAdapter.setNewData(response.body());
                }
            }

            @Override
            public void handleFailure(Call<List<GoldsServiceBackend.Order>> call, Throwable t) {
                ToastUtils.showToast(GoldLogActivity.this, "网络异常：" + t.getMessage());
                ErrorLogger.error("GoldsServiceBackend getOrders failed2,%s", t.getMessage());
            }
        });
    }
}
