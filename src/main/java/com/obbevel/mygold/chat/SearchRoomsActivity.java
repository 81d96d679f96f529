/*
 * Shows a searchable, paged list of chat rooms. The keyboard's search action or the search button
 * starts a fresh query that replaces the list, and reaching the end of the list asks for the next
 * page, using the number of rows already held as the offset. Each row's button either posts a chat
 * event or sends a join request; a successful join marks the room and redraws only that row.
 * Tapping elsewhere on a row opens the room's settings screen.
 */
package com.obbevel.mygold.chat;

import android.content.Intent;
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
import com.chad.library.adapter.base.listener.OnItemClickListener;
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

import events.ActionEvent;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

import dialogs.DialogHelper;

public class SearchRoomsActivity extends BaseActivity {
    /**
     * Number of rooms asked for per call. The server gets it as the page size, while the offset
     * comes from how many rows the adapter already holds.
     */
    static final int PAGESIZE = 10;
    public QuickAdapter adapter;
    public RecyclerView recyclerView;
    /**
     * Keyword of the list now displayed. It changes only when a fresh search succeeds, so text
     * typed but not submitted, or a fresh search that failed, leaves paging on the earlier
     * keyword.
     */
    private String shownKeyword = "";

    /**
     * Binds one RoomItem per row from list_item_search_room. Implementing LoadMoreModule makes
     * getLoadMoreModule return the module built by addLoadMoreModule.
     */
    public final class QuickAdapter extends BaseQuickAdapter<ChatsServiceBackend.RoomItem, BaseViewHolder> implements LoadMoreModule {

        public QuickAdapter() {
            super(R.layout.list_item_search_room);
        }

        @Override
        public void convert(@NonNull BaseViewHolder holder, ChatsServiceBackend.RoomItem room) {
            ImageView avatar = (ImageView) holder.getViewOrNull(R.id.image);
            // Rows are recycled, so a room with no avatar clears the image left by the previous
            // room instead of keeping it.
            if (Strings.isNullOrEmpty(room.avatar)) {
                avatar.setImageDrawable(null);
            } else {
                ApiClient.getImageLoader().load(room.avatar).into(avatar);
            }
            holder.setText(R.id.name, Strings.nullToEmpty(room.name));
            holder.setText(R.id.desc, Strings.nullToEmpty(room.desc));

            // There are five fixed tag slots, and every bind either fills or hides each one so a
            // recycled row never keeps a stale tag. With three tags, tag0 to tag2 show and tag3
            // and tag4 are gone; with seven tags, only the first five show.
            int[] tags = new int[]{R.id.tag0, R.id.tag1, R.id.tag2, R.id.tag3, R.id.tag4};
            for (int i = 0; i < 5; ++i) {
                if (room.tags != null && room.tags.size() > i) {
                    holder.setVisible(tags[i], true);
                    holder.setText(tags[i], Strings.nullToEmpty(room.tags.get(i)));
                } else {
                    holder.setGone(tags[i], true);
                }
            }

            TextView button = (TextView) holder.getViewOrNull(R.id.button);
            // Status 2 is the value requestJoinRoom stores after a successful join, so the button
            // turns gray and disabled. Status 0 offers to chat, and any other value offers to
            // join.
            if (room.status == 2) {
                button.setText("已申请");
                button.setTextColor(getResources().getColor(R.color.gray));
                button.setEnabled(false);
            } else if (room.status == 0) {
                button.setText("开始聊天");
                button.setTextColor(getResources().getColor(R.color.main_color));
                button.setEnabled(true);
            } else {
                button.setTextColor(getResources().getColor(R.color.main_color));
                button.setText("加入群");
                button.setEnabled(true);
            }
            // The listener reads room.status when clicked, not when bound. Status 0 posts an
            // ActionEvent on the default EventBus for whoever handles "chat". Any other status
            // sends a join request with the holder's current position, which is the row redrawn on
            // success.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (room.status == 0) {
                        EventBus.getDefault().post(new ActionEvent("chat", room.roomType, room.roomId));
                    } else {
                        requestJoinRoom(holder.getPosition(), room);
                    }
                }
            });

        }

        @NonNull
        @Override
        public BaseLoadMoreModule addLoadMoreModule(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter) {
            return new BaseLoadMoreModule(baseQuickAdapter);
        }
    }

    /**
     * A fresh search (loadMore false) uses offset 0 and replaces the list, while load-more uses
     * the current row count as the offset and appends. For example, after a first page of 10 rows
     * and one more full page, the next offset is 20.
     */
    public final void searchRooms(final String kw, final boolean loadMore){
        int offset = 0;
        if (loadMore) {
            offset = adapter.getData().size();
        }
        ApiClient.getInstance()
                .getService(ChatsServiceBackend.class)
                .findRooms(kw, offset, PAGESIZE)
                .enqueue(new ActivityCallback<ChatsServiceBackend.FindRoomsRes>(this) {
                    @Override
                    public void handleResponse(final Call<ChatsServiceBackend.FindRoomsRes> call, Response<ChatsServiceBackend.FindRoomsRes> res) {
                        ChatsServiceBackend.FindRoomsRes body = res.body();
                        // A failed load-more must call loadMoreFail so the module leaves its
                        // loading state. A failed fresh search keeps the old list on screen.
                        if (!res.isSuccessful() || body == null) {
                            if (loadMore) {
                                adapter.getLoadMoreModule().loadMoreFail();
                            }
                            ToastUtils.showToast(SearchRoomsActivity.this, "网络异常，请稍后再试");
                        } else {
                            if (loadMore) {
                                // An empty page ends paging, so the module stops asking for more
                                // until a fresh search replaces the data.
                                if (body.items == null || body.items.isEmpty()) {
                                    adapter.getLoadMoreModule().loadMoreEnd();
                                    adapter.setEmptyView(R.layout.user_item_empty);
                                } else {
                                    adapter.addData(body.items);
                                    adapter.getLoadMoreModule().loadMoreComplete();
                                }
                            } else {
                                // Recorded before the data is replaced, so the load-more listener
                                // continues with the keyword of the list just shown.
                                shownKeyword = kw;
                                adapter.setNewData(body.items);
                                if (body.items == null || body.items.isEmpty()) {
                                    adapter.setEmptyView(R.layout.user_item_empty);
                                }
                            }
                        }
                    }

                    @Override
                    public void handleFailure(Call<ChatsServiceBackend.FindRoomsRes> call, Throwable t) {
                        if (loadMore) {
                            adapter.getLoadMoreModule().loadMoreFail();
                        }
                        ToastUtils.showToast(SearchRoomsActivity.this, "网络异常，请稍后再试");
                    }
                });
    }

    /**
     * Without a base login it calls loginWithWechat and sends nothing, so the user has to press
     * the button again after logging in.
     */
    public final void requestJoinRoom(final int position, final ChatsServiceBackend.RoomItem room) {
        if (!AppServer.hasBaseLogged()) {
            loginWithWechat();
            return;
        }
        ChatsServiceBackend.RequestRoomReq req = new ChatsServiceBackend.RequestRoomReq();
        req.roomId = room.roomId;
        req.roomType = room.roomType;
        ApiClient.getInstance()
                .getService(ChatsServiceBackend.class)
                .joinRoom(req)
                .enqueue(new ActivityCallback<ChatsServiceBackend.JoinRoomRes>(this) {
                    @Override
                    public void handleResponse(Call<ChatsServiceBackend.JoinRoomRes> call, Response<ChatsServiceBackend.JoinRoomRes> res) {
                        if (!res.isSuccessful() || res.body() == null) {
                            ToastUtils.showToast(SearchRoomsActivity.this, "网络异常，请稍后再试");
                        } else {
                            // A successful HTTP reply with a nonzero error is shown as a dialog
                            // with the server's message. The room's status is left as it was, so
                            // the button stays enabled.
                            if (res.body().error != 0) {
                                DialogHelper.showMessage(SearchRoomsActivity.this, "提示", res.body().message, "确定");
                            } else {
                                // Changes the RoomItem held in the adapter's data, then rebinds
                                // only that row so convert draws the disabled button.
                                room.status = 2;
                                adapter.notifyItemChanged(position);
                            }
                        }
                    }

                    @Override
                    public void handleFailure(Call<ChatsServiceBackend.JoinRoomRes> call, Throwable t) {
                        ToastUtils.showToast(SearchRoomsActivity.this, "网络异常，请稍后再试");
                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        needStatusBarSetup = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_rooms);
        recyclerView = findViewById(R.id.recycler_view);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        final EditText searchText = findViewById(R.id.search_text);
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action starts a fresh search, but returning true consumes every
                // editor action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchRooms(searchText.getText().toString(), false);
                }
                return true;
            }
        });
        adapter = new QuickAdapter();
        // Load-more is on from the start; its listener is attached further down.
        adapter.getLoadMoreModule().setEnableLoadMore(true);
        recyclerView.setAdapter(adapter);

        // Keeps any header and footer visible while the empty view is shown.
        adapter.setFooterWithEmptyEnable(true);
        adapter.setHeaderWithEmptyEnable(true);

        findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchRooms(searchText.getText().toString(), false);
            }
        });
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter, @NonNull View view, int i) {
                // Taps outside the button open RoomSettingActivity, with the room's type and id
                // passed as the "type" and "id" extras.
                ChatsServiceBackend.RoomItem item = (ChatsServiceBackend.RoomItem)baseQuickAdapter.getItem(i);
                Intent intent = new Intent(SearchRoomsActivity.this, RoomSettingActivity.class);
                intent.putExtra("type", item.roomType);
                intent.putExtra("id", item.roomId);
                startActivity(intent);
            }
        });
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                report("back", "ButtonClick", null);
                finish();
            }
        });

        final View view = findViewById(R.id.clear);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchText.setText("");
            }
        });
        // The clear button shows only while the field has text. Clearing sets empty text, which
        // hides the button again through this watcher without starting a search.
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.GONE);
                }
            }
        });

        // The next page uses the keyword of the list shown now, with the offset taken from rows
        // already shown.
        adapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                searchRooms(shownKeyword, true);
            }
        });
        // Loads a first page with an empty keyword as soon as the screen opens; on success this
        // also sets shownKeyword to empty.
        searchRooms("", false);
    }

}
