/*
 * Shows a searchable, paged list of goods from the backend and lets a logged-in user exchange one
 * for score through a confirmation dialog. onCreate wires the search field, the search and clear
 * buttons and the adapter's load-more hook, then starts a load with an empty keyword. Every list
 * request goes through loadGoods. A fresh load replaces the adapter data and records its keyword
 * in shownKeyword; load-more appends the next page for that stored keyword, with the adapter's
 * current size as the offset. loadGeneration lets a late load-more reply be dropped once a newer
 * fresh load has begun, and the item button keeps the chosen good's id in selectedGoodId until the
 * dialog's confirm button sends it.
 */
package com.obbevel.mygold.duoduo;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.common.base.Strings;
import com.obbevel.mygold.BaseActivity;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.utils.ActivityCallback;
import com.obbevel.mygold.utils.ToastUtils;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.spdq.R;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import dialogs.DialogBuilder;

public class ScoreExchangeActivity extends BaseActivity {

    /**
     * Created in onCreate before the first load; loadGoods reads its data size as the paging
     * offset, so no load may start before this is assigned.
     */
    public ScoreExchangeActivity.QuickAdapter adapter;
    public RecyclerView recyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate runs, so any use of the flag inside the base class's
        // onCreate already sees true.
        needStatusBarSetup = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_exchange);
        recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        EditText searchText = findViewById(R.id.search_text);
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action starts a fresh load with the typed text, but returning
                // true consumes every editor action, including those that do nothing here.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    loadGoods(searchText.getText().toString(), false);
                }
                return true;
            }
        });

        adapter = new ScoreExchangeActivity.QuickAdapter();
        // Only clicks on this row view reach GoodClickListener; taps elsewhere in a row are not
        // routed to it.
        adapter.addChildClickViewIds(R.id.button);
        adapter.getLoadMoreModule().setEnableLoadMore(true);

        recyclerView.setAdapter(adapter);

        adapter.setFooterViewAsFlow(true);
        adapter.setHeaderWithEmptyEnable(true);

        findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadGoods(searchText.getText().toString(), false);
            }
        });

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report("back", "ButtonClick", null);
                finish();
            }
        });

        View clearButton = findViewById(R.id.clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing does not reload: the list keeps the last results until a search runs,
                // and the TextWatcher below hides this button again.
                searchText.setText("");
            }
        });

        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is visible only while the field holds text, e.g. deleting the
                // last character leaves length 0 and hides it.
                if (s.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }
        });

        // Paging reuses the keyword of the list shown now, with the adapter's current size as
        // the offset.
        adapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadGoods(shownKeyword, true);
            }
        });

        adapter.setOnItemChildClickListener(new GoodClickListener());
        // Initial fresh load: offset 0, empty keyword, and loadGeneration goes from 0 to 1.
        loadGoods("", false);
    }

    /**
     * One shared field, set just before a dialog opens and read when its confirm button is tapped,
     * so the id sent is that of the last good whose button opened a dialog.
     */
    public int selectedGoodId = 0;
    public class GoodClickListener implements OnItemChildClickListener {

        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            ChatsServiceBackend.Good good = (ChatsServiceBackend.Good) adapter.getItem(position);
            if (view.getId() == R.id.button) {
                // Without a base login the user gets the login flow instead of the dialog, and no
                // exchange request is made.
                if (!AppServer.hasBaseLogged()) {
                    loginWithWechat();
                } else {
                    selectedGoodId = good.id;
                    DialogBuilder.build(ScoreExchangeActivity.this, R.layout.dialog_score_exchange, new DialogBuilder.ShareDialogListener() {
                        @Override
                        public void onBind(DialogBuilder dialog, View dialogView) {
                            dialogView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });

                            dialogView.findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The dialog closes before the request goes out; the result is
                                    // only reported by toast, and the list is not reloaded.
                                    dialog.dismiss();
                                    ApiClient.instance().create(ChatsServiceBackend.class).scoreExchange(selectedGoodId).enqueue(new Callback<ChatsServiceBackend.BaseRes>() {
                                        @Override
                                        public void onResponse(Call<ChatsServiceBackend.BaseRes> call, Response<ChatsServiceBackend.BaseRes> response) {
                                            // A non-success status or missing body is shown as a
                                            // network error; with a body, error 0 means success
                                            // and any other value shows the not-enough-activity
                                            // message.
                                            if (response.isSuccessful() && response.body() != null) {
                                                if (response.body().error == 0) {
                                                    ToastUtils.showToast(ScoreExchangeActivity.this, "兑换成功，已存入您的钱包");
                                                } else {
                                                    ToastUtils.showToast(ScoreExchangeActivity.this, "活跃度不足");
                                                }
                                            } else {
                                                ToastUtils.showToast(ScoreExchangeActivity.this, "网络异常，请稍候再试");
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<ChatsServiceBackend.BaseRes> call, Throwable t) {
                                            ToastUtils.showToast(ScoreExchangeActivity.this, "网络异常，请稍候再试");
                                        }
                                    });
                                }
                            });
                        }
                    }).show();
                }
            }
        }
    }

    /**
     * Page size of each request; a load-more reply shorter than this is treated as the last page.
     */
    private static final int loadLimit = 10;

    /**
     * Bumped by every fresh load, so a load-more reply for an earlier query can be told apart.
     */
    private int loadGeneration = 0;
    /**
     * Set only when a fresh load succeeds, so after a failed search, load-more keeps paging the
     * keyword still on screen.
     */
    private String shownKeyword = "";

    /**
     * A fresh load asks for offset 0 and replaces the list; load-more asks for loadLimit items
     * starting after those already shown, e.g. 20 rows on screen gives offset 20, limit 10.
     */
    public final void loadGoods(String keyword, boolean loadMore) {
        if (!loadMore) {
            loadGeneration++;
        }
        // Captured per request so the callback can compare it with whatever generation is current
        // when the reply arrives.
        final int generation = loadGeneration;
        ApiClient.instance().create(ChatsServiceBackend.class).getGoods(keyword, loadMore ? adapter.getData().size() : 0, loadLimit).enqueue(new ActivityCallback<List<ChatsServiceBackend.Good>>(this){
            @Override
            public void handleResponse(@NonNull Call<List<ChatsServiceBackend.Good>> call, @NonNull Response<List<ChatsServiceBackend.Good>> response) {
                // Only load-more replies are dropped when stale: a search at generation 2, a
                // load-more tagged 2, then a new search bumping it to 3 makes the old page reply
                // return here instead of being appended to the new results.
                if (loadMore && generation != loadGeneration) {
                    return;
                }
                List<ChatsServiceBackend.Good> goods = response.body();
                if (response.isSuccessful() && goods != null) {
                    if (loadMore) {
                        // A page shorter than loadLimit (empty included) is appended and ends
                        // paging, e.g. 7 items; exactly 10 keeps load-more on, so the next call
                        // may come back empty and end it then.
                        if (goods.isEmpty() || goods.size() < loadLimit) {
                            adapter.addData(goods);
                            adapter.getLoadMoreModule().loadMoreEnd();
                            adapter.setEmptyView(R.layout.user_item_empty);
                        } else {
                            adapter.addData(goods);
                            adapter.getLoadMoreModule().loadMoreComplete();
                        }
                    } else {
                        shownKeyword = keyword;
                        // Replacing the data also resets the next load-more offset to this page's
                        // size.
                        adapter.setNewData(goods);
                        if (goods.isEmpty()) {
                            adapter.setEmptyView(R.layout.user_item_empty);
                        }
                    }
                } else {
                    // A failed fresh load keeps the previous list on screen; only load-more has a
                    // footer state to mark as failed.
                    if (loadMore) {
                        adapter.getLoadMoreModule().loadMoreFail();
                    }
                    ToastUtils.showToast(ScoreExchangeActivity.this, "网络异常，请稍后再试");
                }
            }

            @Override
            public void handleFailure(@NonNull Call<List<ChatsServiceBackend.Good>> call, @NonNull Throwable t) {
                // Same stale check as in handleResponse; otherwise the toast also shows the
                // throwable's localized message.
                if (loadMore && generation != loadGeneration) {
                    return;
                }
                if (loadMore) {
                    adapter.getLoadMoreModule().loadMoreFail();
                }
                ToastUtils.showToast(ScoreExchangeActivity.this, "网络异常，请稍后再试:\n" + t.getLocalizedMessage());
            }
        });
    }

    /**
     * Implementing LoadMoreModule makes the adapter build its load-more module through
     * addLoadMoreModule, which the getLoadMoreModule calls in onCreate rely on.
     */
    public final class QuickAdapter extends BaseQuickAdapter<ChatsServiceBackend.Good, BaseViewHolder> implements LoadMoreModule {

        public QuickAdapter() {
            super(R.layout.list_item_good);
        }

        @NonNull
        @Override
        public BaseLoadMoreModule addLoadMoreModule(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter) {
            return new BaseLoadMoreModule(baseQuickAdapter);
        }

        @Override
        public void convert(@NonNull BaseViewHolder baseViewHolder, ChatsServiceBackend.Good good) {
            ImageView image = baseViewHolder.getViewOrNull(com.kwad.sdk.R.id.image);
            // A null or empty icon clears the image, so a recycled row does not keep the previous
            // good's picture.
            if (Strings.isNullOrEmpty(good.icon)) {
                image.setImageDrawable(null);
            } else {
                ApiClient.imageLoader().load(good.icon).into(image);
            }

            ((TextView) baseViewHolder.getViewOrNull(R.id.name)).setText(good.title);
            ((TextView) baseViewHolder.getViewOrNull(R.id.desc)).setText(good.desc);
            ((TextView) baseViewHolder.getViewOrNull(R.id.counts)).setText(good.counts);
            ((TextView) baseViewHolder.getViewOrNull(R.id.date)).setText(good.date);
        }
    }
}
