/*
 * Lists the search words offered by the backend in a two-column grid, together with the task's
 * reward, description and progress, and opens SearchTaskWebActivity for the tapped word. Task info
 * is fetched in onCreate and on a title tap with the loading flag set, and again on every onResume
 * without it, so returning from a web task refreshes the progress. Since onResume follows
 * onCreate, a fresh start issues two requests. The adapter starts empty and is filled from each
 * successful response.
 */
package com.obbevel.mygold;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.obbevel.mygold.service.SearchTaskServiceBackend;
import com.obbevel.mygold.utils.ActivityCallback;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.mygold.utils.ToastUtils;
import com.obbevel.spdq.R;

import logging.ErrorLogger;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class SearchTasksActivity extends BaseActivity {
    private QuickAdapter adapter;
    private RecyclerView recyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_tasks);

        findViewById(R.id.money_income_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                report("click", "close", null);
                finish();
            }
        });

        findViewById(R.id.world_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                report("click", "reload", null);
                loadTaskInfo(true);
            }
        });


        // Starts with no data; rows only appear once a response carries a non-empty word list.
        adapter = new QuickAdapter(null);

        recyclerView = findViewById(R.id.logs);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Passes url, note, word and interval as extras; no title extra is sent, so the
                // web screen's title starts empty until the page reports one.
                SearchTaskServiceBackend.SearchWord searchWord = (SearchTaskServiceBackend.SearchWord) adapter.getItem(position);

                report("OnItemClick", "", ImmutableMap.of("word", Strings.nullToEmpty(searchWord.word), "url", Strings.nullToEmpty(searchWord.url)));

                Intent intent = new Intent(SearchTasksActivity.this, SearchTaskWebActivity.class);
                intent.putExtra("url", searchWord.url);
                intent.putExtra("note", searchWord.note);
                intent.putExtra("word", searchWord.word);
                intent.putExtra("interval", searchWord.interval);
                startActivity(intent);
            }
        });

        loadTaskInfo(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadTaskInfo(false);
    }

    private void loadTaskInfo(boolean loading) {
        // The boolean is sent in the request as 1 or 0.
        ApiClient.getInstance().create(SearchTaskServiceBackend.class).getTaskInfo(loading?1:0).enqueue(new ActivityCallback<SearchTaskServiceBackend.TaskInfo>(this) {
            @Override
            public void handleFailure(Call<SearchTaskServiceBackend.TaskInfo> call, Throwable t) {
                com.obbevel.mygold.utils.ToastUtils.showToast(SearchTasksActivity.this, "网络异常：" + t.getMessage());
                ErrorLogger.error("SearchTasksActivity loadData failed2,%s", t.getMessage());
            }

            @Override
            public void handleResponse(Call<SearchTaskServiceBackend.TaskInfo> call, Response<SearchTaskServiceBackend.TaskInfo> response) {
                // Only a successful response with a body updates the views; null description and
                // progress texts become empty strings before HTML parsing.
                if (response.isSuccessful() && response.body() != null) {
                    SearchTaskServiceBackend.TaskInfo content = response.body();

                    ((TextView) findViewById(R.id.coin_note)).setText(content.reward);
                    ((TextView) findViewById(R.id.desc)).setText(Html.fromHtml(Strings.nullToEmpty(content.desc)));

                    ((ProgressBar) findViewById(R.id.progress)).setProgress(content.progress);
                    ((TextView) findViewById(R.id.progress_text)).setText(Html.fromHtml(Strings.nullToEmpty(content.progressText)));

                    // An absent or empty word list leaves the words already shown in place instead
                    // of clearing them.
                    if (null != content.words && !content.words.isEmpty()) {
                        adapter.setNewData(content.words);
                    }
                } else {
                    // Unsuccessful HTTP responses get a long toast with the status message, while
                    // transport failures above get a short one.
                    com.obbevel.mygold.utils.ToastUtils.showLongToast(
                            getApplicationContext(),
                            "网络异常：" + response.message());
                    ErrorLogger.error("SearchTasksActivity loadData failed1,%s", response.message());
                }
                // Runs on both branches and hides the grid while the adapter holds no words, for
                // example after a first load that failed.
                recyclerView.setVisibility(adapter.getItemCount() <= 0 ? View.INVISIBLE : View.VISIBLE);
            }
        });
    }

    private final class QuickAdapter extends BaseQuickAdapter<SearchTaskServiceBackend.SearchWord, BaseViewHolder> {

        public QuickAdapter(List<SearchTaskServiceBackend.SearchWord> data) {
            super(R.layout.item_search_word, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, SearchTaskServiceBackend.SearchWord item) {
            // Flag 1 shows the flag marker and uses the main color; any other value removes the
            // marker from the layout and uses the normal text color.
            if (item.flag == 1) {
                helper.setVisible(R.id.flag, true);
                helper.setTextColor(R.id.text, getResources().getColor(R.color.main_color));
            } else {
                helper.setGone(R.id.flag, true);
                helper.setTextColor(R.id.text, getResources().getColor(R.color.textNormal));
            }
            helper.setText(R.id.text, item.word);
        }
    }
}
