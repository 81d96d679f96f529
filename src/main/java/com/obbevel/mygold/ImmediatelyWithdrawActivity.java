/*
 * Shows an order log for the account: a header with name, balance and note, and a list of orders
 * fetched 20 at a time from getOrdersV2. onCreate wires the adapter and its load-more listener,
 * then starts the first load, which replaces the list. Each later load-more calls
 * loadOrders(true), which appends. Every successful reply also refreshes the header views, and
 * after each reply the list is hidden when the adapter holds no rows.
 */
package com.obbevel.mygold;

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
import com.obbevel.mygold.service.GoldsServiceBackend;
import com.obbevel.mygold.utils.ActivityCallback;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.mygold.utils.ToastUtils;
import com.obbevel.spdq.R;

import com.orhanobut.logger.Logger;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class ImmediatelyWithdrawActivity extends BaseActivity {
    public QuickAdapter adapter;
    public RecyclerView logList;
    /**
     * Pages are offset-based. A load-more asks for 20 orders starting at the number of orders shown,
     * so with 40 rows shown the next request is start 40, count 20. A first load always starts at
     * 0 and replaces the list.
     */
    public final void loadOrders(boolean loadMore) {
        int start = 0;
        int count = 20;
        if (loadMore) {
            // The adapter's current row count is the offset, read before the call, so it counts
            // only rows already added.
            start = adapter.getData().size();
        }
        final boolean fLoadMore = loadMore;
        ApiClient.getRetrofit().create(GoldsServiceBackend.class)
                .getOrdersV2(start, count,
                        "xianwan")
                .enqueue(new ActivityCallback<>(this) {
                    @Override
                    public void handleResponse(Call<GoldsServiceBackend.GetOrdersV2Res> call, Response<GoldsServiceBackend.GetOrdersV2Res> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            GoldsServiceBackend.GetOrdersV2Res result = response.body();

                            // The header views are refreshed on every successful page, load-more
                            // pages included, so they show the latest reply's values.
                            TextView name = (TextView) findViewById(R.id.name);
                            name.setText(Strings.nullToEmpty(result.name));
                            TextView balance = findViewById(R.id.balance);
                            balance.setText(result.balance);
                            TextView note = findViewById(R.id.note);
                            note.setText(result.note);

                            List<GoldsServiceBackend.Order> orders = result.orders;

                            // An empty page ends load-more so the footer stops asking for more. On
                            // a first load it leaves the list untouched and sends no load-more
                            // signal.
                            if (orders == null || orders.isEmpty()) {
                                if (fLoadMore) {
                                    adapter.getLoadMoreModule().loadMoreEnd();
                                }
                            } else {
                                if (fLoadMore) {
                                    adapter.addData(orders);
                                } else {
                                    // setNewData replaces the rows on a first load, which also
                                    // resets the offset the next load-more will use.
                                    adapter.setNewData(orders);
                                }

                                if (fLoadMore) {
                                    adapter.getLoadMoreModule().loadMoreComplete();
                                }
                            }
                        } else {
                            // A failed page is marked as failed in the load-more module, and the
                            // toast carries the HTTP message.
                            if (fLoadMore) {
                                adapter.getLoadMoreModule().loadMoreFail();
                            }

                            ToastUtils.showShortToast(getApplicationContext(),
                                    "网络异常：" + response.message());
                            Logger.e("GoldsServiceBackend getAccountInfo failed1,%s",
                                    response.message());
                        }

                        // INVISIBLE keeps the list's layout space while it is empty. This runs
                        // after both success and error replies, but not after a transport failure.
                        logList.setVisibility( adapter.getItemCount() > 0 ? View.VISIBLE : View.INVISIBLE);

                    }

                    @Override
                    public void handleFailure(Call<GoldsServiceBackend.GetOrdersV2Res> call, Throwable t) {
                        // On a transport failure only the load-more state and a toast change; the
                        // list and its visibility stay as they were.
                        if (fLoadMore) {
                            adapter.getLoadMoreModule().loadMoreFail();
                        }

                        ToastUtils.showToast(ImmediatelyWithdrawActivity.this,
                                "网络异常：" + t.getMessage());
                        Logger.e("GoldsServiceBackend getOrders failed2,%s",
                                t.getMessage());
                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_immediately_withdraw_log);
        View back = findViewById(R.id.money_income_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImmediatelyWithdrawActivity.this.report("click", "close", null);
                ImmediatelyWithdrawActivity.this.finish();
            }
        });
        adapter = new QuickAdapter(null);
        logList = findViewById(R.id.logs);
        logList.setLayoutManager(new LinearLayoutManager(this));
        logList.setAdapter(adapter);
        // The listener is set before the first load, so reaching the end of the list can request
        // the next page once rows exist.
        adapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                ImmediatelyWithdrawActivity.this.loadOrders(true);
            }
        });
        loadOrders(false);
    }

    /**
     * Binds each Order to a row and supplies the adapter's load-more module; implementing
     * LoadMoreModule is what makes the adapter library build that module through
     * addLoadMoreModule.
     */
    public final class QuickAdapter extends BaseQuickAdapter<GoldsServiceBackend.Order, BaseViewHolder>
            implements LoadMoreModule {
        public QuickAdapter(List<GoldsServiceBackend.Order> data) {
            super(R.layout.immediately_withdraw_log_item, data);
        }

        @Override
        public void convert(BaseViewHolder helper, GoldsServiceBackend.Order item) {
            // An amount containing a minus sign anywhere, such as "-5.00", uses main_color; all
            // others, null included, use the other color.
            String amount = item.amountText;
            if (amount != null && amount.contains("-")) {
                helper.setTextColor(R.id.amount, getResources().getColor(R.color.main_color));
            } else {
                helper.setTextColor(R.id.amount, getResources().getColor(R.color.color_ffd9ab00));
            }

            // The amount text is shown as given, with null turned into an empty string.
            helper.setText(R.id.amount, Strings.nullToEmpty(item.amountText));
            helper.setText(R.id.date, item.createdTime);
            helper.setText(R.id.desc, item.desc);
        }

        @Override
        public BaseLoadMoreModule addLoadMoreModule(BaseQuickAdapter<?, ?> baseQuickAdapter) {
            return new BaseLoadMoreModule(baseQuickAdapter);
        }
    }
}
