/*
 * Lets the user pick a tag by searching tags as they type, then returns the chosen tag to the
 * caller. Every text change calls loadTags with the current text, which fetches ten tags from the
 * given offset. First-page replies replace the list and load-more replies append to it. lastQuery
 * ties load-more pages to the last query handled, and first-page replies for text no longer in the
 * box are dropped. Tapping a row sets a result carrying the tag and finishes.
 */
package com.obbevel.mygold.duoduo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.obbevel.mygold.BaseActivity;
import com.obbevel.mygold.service.UgcVideoServiceBackend;
import com.obbevel.mygold.utils.ActivityCallback;
import com.obbevel.mygold.utils.ToastUtils;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.spdq.R;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class DSelectTagActivity extends BaseActivity {
    public DSelectTagActivity.QuickAdapter adapter;

    public RecyclerView recyclerView;
    /**
     * The load-more listener pages with this query; it changes in both loadTags callbacks.
     */
    public String lastQuery = "";
    /**
     * handleResponse reads this to tell whether a first-page reply still matches the box, so it
     * must be assigned in onCreate before the first loadTags call.
     */
    public EditText searchText ;
    /**
     * The offset is the number of rows shown. A first-page load starts from 0.
     */
    public final void loadTags(String q, boolean more) {
        int offset = adapter.getData().size();
        if (!more) {
            offset = 0;
        }

        ApiClient.getRetrofit().create(UgcVideoServiceBackend.class).getTags(q, offset, 10)
                .enqueue(new ActivityCallback<List<UgcVideoServiceBackend.TagItem>>(this) {
                    @Override
                    public void handleFailure(Call<List<UgcVideoServiceBackend.TagItem>> call, Throwable t) {
                        // lastQuery records the query sent, on failure as well as on success.
                        lastQuery = q;
                        if (more) {
                            adapter.getLoadMoreModule().loadMoreFail();
                        }
                        ToastUtils.showToast(DSelectTagActivity.this, "网络异常，请稍后再试:\n" + t.getLocalizedMessage());
                    }

                    @Override
                    public void handleResponse(Call<List<UgcVideoServiceBackend.TagItem>> call, Response<List<UgcVideoServiceBackend.TagItem>> response) {
                        List<UgcVideoServiceBackend.TagItem> res = response.body();
                        // Stale-reply guard for first-page loads. If the user types a and then ab,
                        // and the reply for a arrives when the box reads ab, it is dropped without
                        // touching the list or lastQuery. Load-more replies are not checked. The
                        // guard runs before the success check, so a dropped unsuccessful reply
                        // gives no toast either.
                        if (!more && !q.equals(searchText.getText().toString())) {
                            return;
                        }
                        lastQuery = q;
                        if (response.isSuccessful() && response.body() != null) {
                            if (more) {
                                // Paging ends only on an empty page. With 10 rows, a reply of 4 is
                                // appended and paging stays open. The next request, from offset
                                // 14, must come back empty before loadMoreEnd is called.
                                if (res == null || res.isEmpty()) {
                                    adapter.getLoadMoreModule().loadMoreEnd();
                                    adapter.setEmptyView(R.layout.user_item_empty);
                                } else {
                                    adapter.addData(res);
                                    adapter.getLoadMoreModule().loadMoreComplete();
                                }
                            } else {
                                adapter.setNewData(res);
                                if (res == null || res.isEmpty()) {
                                    adapter.setEmptyView(R.layout.user_item_empty);
                                }
                            }
                        } else {
                            if (more) {
                                adapter.getLoadMoreModule().loadMoreFail();
                            }
                            ToastUtils.showToast(DSelectTagActivity.this, "网络异常，请稍后再试");
                        }
                    }
                });
    }

    //申明数据适配器
    public final class QuickAdapter extends BaseQuickAdapter<UgcVideoServiceBackend.TagItem, BaseViewHolder> implements LoadMoreModule {
        public QuickAdapter() {
            super(R.layout.list_item_select_tag);
        }

        @Override
        public void convert(final BaseViewHolder viewHolder, final UgcVideoServiceBackend.TagItem item) {
            ((TextView) viewHolder.getViewOrNull(R.id.name))
                    .setText(item.tag);
            ((TextView) viewHolder.getViewOrNull(R.id.txCount))
                    .setText(item.count);
        }

        @Override
        public BaseLoadMoreModule addLoadMoreModule(BaseQuickAdapter<?, ?> baseQuickAdapter) {
            return new BaseLoadMoreModule(baseQuickAdapter);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        needStatusBarSetup = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_tag);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        searchText = (EditText) findViewById(R.id.search_text);
        // Created before any loadTags call, since loadTags reads adapter.getData() for the offset.
        adapter = new QuickAdapter();
        adapter.getLoadMoreModule().setEnableLoadMore(true);
        recyclerView.setAdapter(adapter);
        adapter.setHeaderWithEmptyEnable(true);
        adapter.setFooterWithEmptyEnable(true);
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The keyboard is hidden through the decor view's window token before finishing.
                // peekDecorView can return null, and then the hide is skipped.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                View token = getWindow().peekDecorView();
                if (token != null) {
                    imm.hideSoftInputFromWindow(token.getWindowToken(), 0);
                }
                finish();
            }
        });
        View clearButton = findViewById(R.id.clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                searchText.setText("");
            }
        });
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Each keystroke, and clearing the box with the clear button, starts a new
                // first-page load. Overlapping replies are sorted out by the guard in
                // handleResponse.
                loadTags(searchText.getText().toString(), false);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }
        });
        adapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadTags(lastQuery, true);
            }
        });
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                UgcVideoServiceBackend.TagItem item = (UgcVideoServiceBackend.TagItem) adapter.getItem(position);
                if (item != null) {
                    Intent intent = new Intent();
                    intent.putExtra("tag", item.tag);
                    // Result code 1002 with the tag extra goes back to the caller. A null item
                    // finishes without setting a result.
                    setResult(1002, intent);
                }
                finish();
            }
        });

        // The initial load uses an empty query and, as a first-page load, starts at offset 0.
        loadTags("", false);
    }

}
