/*
 * Lets the user search rooms and user accounts, page through the results, join or chat with rooms,
 * and follow or open users. Every query goes through loadRooms, which asks the server for ten
 * items at a time. It uses findRooms, or listMyRooms when the activity was started with the touid
 * extra set. A first-page load replaces the adapter data and records its query in shownQuery, and
 * the load-more listener then reuses that query, paging from the current row count. QuickAdapter
 * draws rows in one of two layouts chosen by roomType, and their buttons lead to joinRoom4,
 * ChildClickListener or an EventBus ActionEvent.
 */
package com.obbevel.mygold.duoduo;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseDelegateMultiAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.delegate.BaseMultiTypeDelegate;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.obbevel.mygold.BaseActivity;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;
import com.obbevel.mygold.comment.CircleImageView;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.service.UgcVideoServiceBackend;
import com.obbevel.mygold.utils.ActivityCallback;
import com.obbevel.mygold.utils.ToastUtils;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.spdq.R;

import events.ActionEvent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import dialogs.DialogHelper;

public class DSearchRoomsActivity extends BaseActivity {
    public DSearchRoomsActivity.QuickAdapter adapter;

    public RecyclerView recyclerView;
    /**
     * Read once from the touid intent extra in onCreate; when true, loadRooms calls listMyRooms
     * instead of findRooms, with the same query, offset and page size.
     */
    public boolean toUidMode = false;
    /**
     * Query of the last first-page load that got a successful, non-null response. Load-more pages
     * continue this query rather than the text now in the search box, so editing the box without
     * searching does not mix results from two queries.
     */
    private String shownQuery = "";

    /**
     * Sends one request for up to ten items and updates the adapter from the callback. With more
     * false the offset is 0 and the reply replaces the list. With more true the offset is the
     * number of rows already in the adapter, the reply is appended, and the load-more module is
     * told whether paging completed, ended or failed.
     */
    public final void loadRooms(String q, boolean more) {
        Call<ChatsServiceBackend.FindRoomsRes> call = null;
        if (toUidMode) {
            // Offset example: with 20 rows shown, a load-more call asks for ten items starting at
            // 20, while a new search always starts at 0.
            call = ApiClient.getRetrofit().create(ChatsServiceBackend.class).listMyRooms(q, more ? adapter.getData().size() : 0, 10);
        } else {
            call = ApiClient.getRetrofit().create(ChatsServiceBackend.class).findRooms(q, more ? adapter.getData().size() : 0, 10);
        }
        call.enqueue(new ActivityCallback<ChatsServiceBackend.FindRoomsRes>(this) {
            @Override
            public void handleFailure(Call<ChatsServiceBackend.FindRoomsRes> call, Throwable t) {
                if (more) {
                    adapter.getLoadMoreModule().loadMoreFail();
                }
                ToastUtils.showToast(DSearchRoomsActivity.this, "网络异常，请稍后再试:\n" + t.getLocalizedMessage());
            }

            @Override
            public void handleResponse(Call<ChatsServiceBackend.FindRoomsRes> call, Response<ChatsServiceBackend.FindRoomsRes> response) {
                ChatsServiceBackend.FindRoomsRes res = response.body();
                if (response.isSuccessful() && res != null) {
                    if (more) {
                        // A page shorter than ten marks the end. With 20 rows shown, a reply of 7
                        // items adds them and calls loadMoreEnd, while a full reply of 10 calls
                        // loadMoreComplete so the next scroll asks from offset 30. A null or empty
                        // reply also ends paging.
                        if (res.items == null || res.items.isEmpty() || res.items.size() < 10) {
                            if (res.items != null) {
                                adapter.addData(res.items);
                            }
                            adapter.getLoadMoreModule().loadMoreEnd();
                            adapter.setEmptyView(R.layout.user_item_empty);
                        } else {
                            adapter.addData(res.items);
                            adapter.getLoadMoreModule().loadMoreComplete();
                        }
                    } else {
                        // shownQuery changes only here, so a failed or unsuccessful search leaves
                        // paging tied to the previous query.
                        shownQuery = q;
                        adapter.setNewData(res.items);
                        // A null or empty result shows the empty layout in place of rows.
                        if (res.items == null || res.items.isEmpty()) {
                            adapter.setEmptyView(R.layout.user_item_empty);
                        }
                    }
                } else {
                    if (more) {
                        adapter.getLoadMoreModule().loadMoreFail();
                    }
                    ToastUtils.showToast(DSearchRoomsActivity.this, "网络异常，请稍后再试");
                }
            }
        });
    }

    /**
     * Asks the server to join the given room. A user who is not logged in is sent to WeChat login
     * instead and no request is made. position is the adapter row to redraw once the server
     * accepts.
     */
    public final void joinRoom4(int position, ChatsServiceBackend.RoomItem roomItem) {
        if (!AppServer.hasBaseLogged()) {
            this.loginWithWechat();
            return;
        }
        ChatsServiceBackend.RequestRoomReq req = new ChatsServiceBackend.RequestRoomReq();
        req.roomId = roomItem.roomId;
        req.roomType = roomItem.roomType;
        ApiClient.getRetrofit().create(ChatsServiceBackend.class).joinRoom(req).enqueue(new ActivityCallback<ChatsServiceBackend.JoinRoomRes>(this) {
            @Override
            public void handleFailure(Call<ChatsServiceBackend.JoinRoomRes> call, Throwable t) {
                ToastUtils.showToast(DSearchRoomsActivity.this, "网络异常，请稍后再试:\n" + t.getLocalizedMessage());
            }

            @Override
            public void handleResponse(Call<ChatsServiceBackend.JoinRoomRes> call, Response<ChatsServiceBackend.JoinRoomRes> response) {
                if (response.isSuccessful() && response.body() != null) {
                    ChatsServiceBackend.JoinRoomRes res = response.body();
                    // A nonzero error means the server refused; its message is shown in a dialog
                    // and the row is left as it was.
                    if (res.error != 0) {
                        DialogHelper.showMessage(DSearchRoomsActivity.this, "提示", res.message, "确定");
                    } else {
                        // Status 2 makes convert draw the button as already applied and disabled,
                        // and notifyItemChanged redraws just this row so it shows.
                        roomItem.status = 2;
                        adapter.notifyItemChanged(position);
                    }
                } else {
                    ToastUtils.showToast(DSearchRoomsActivity.this, "网络异常，请稍后再试");
                }
            }
        });
    }

    //数据适配器
    public final class QuickAdapter extends BaseDelegateMultiAdapter<ChatsServiceBackend.RoomItem, BaseViewHolder> implements LoadMoreModule {
        public QuickAdapter(List<ChatsServiceBackend.RoomItem> data) {
            super(data);
            // Row type 0 (roomType equal to user) uses the follow layout suggest_item. Any other
            // value, including a null roomType, gives type 1 and the room layout.
            setMultiTypeDelegate(new BaseMultiTypeDelegate<ChatsServiceBackend.RoomItem>() {
                @Override
                public int getItemType(List<? extends ChatsServiceBackend.RoomItem> data, int position) {
                    if ("user".equals(data.get(position).roomType)) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
            });
            //不需要指定数据类型，但仍需要手动添加type
            getMultiTypeDelegate()
                    .addItemType(0, R.layout.suggest_item)//参数1对应getItemType方法的返回值
                    .addItemType(1, R.layout.ddlist_item_search_room);
        }

        @Override
        public BaseLoadMoreModule addLoadMoreModule(BaseQuickAdapter<?, ?> baseQuickAdapter) {
            return new BaseLoadMoreModule(baseQuickAdapter);
        }

        /**
         * Binds one row by its view type. For type 0, status is a follow state passed to
         * bindFollowState. For type 1, status picks the button: 2 shows applied and disabled, 0
         * shows chat, and any other value shows join group.
         */
        @Override
        public void convert(final BaseViewHolder viewHolder, final ChatsServiceBackend.RoomItem roomItem) {
            switch (viewHolder.getItemViewType()) {
                case 0:
                    {
                        CircleImageView item_user_head = viewHolder.getViewOrNull(R.id.iv_head);
                        TextView addfollow = viewHolder.getViewOrNull(R.id.addFollow);
                        bindFollowState(roomItem.status, addfollow);
                        if (roomItem.avatar != null && !roomItem.avatar.isEmpty()) {
                            ApiClient.getImageLoader().load(roomItem.avatar).into(item_user_head);
                        }
                        viewHolder.setText(R.id.tv_uid, "用户ID: " + roomItem.roomId);
                        viewHolder.setText(R.id.tv_nickname, roomItem.name);
                        viewHolder.setText(R.id.tv_followers, "粉丝数: " + roomItem.members);
                        break;
                    }
                case 1:
                    {
                        ImageView user_item_avatar = viewHolder.getViewOrNull(com.kwad.sdk.R.id.image);
                        // Clearing the drawable when there is no avatar keeps a recycled row from
                        // showing the previous item's image.
                        if (roomItem.avatar == null || roomItem.avatar.isEmpty()) {
                            user_item_avatar.setImageDrawable(null);
                        } else {
                            ApiClient.getImageLoader().load(roomItem.avatar).into(user_item_avatar);
                        }
                        viewHolder.setText(R.id.name, roomItem.name);
                        viewHolder.setText(R.id.members, roomItem.members);
                        viewHolder.setText(R.id.score, roomItem.score);
                        if (roomItem.tag1 != null && !roomItem.tag1.isEmpty()) {
                            viewHolder.setVisible(R.id.tag1, true);
                            viewHolder.setText(R.id.tag1, roomItem.tag1);
                        } else {
                            viewHolder.setVisible(R.id.tag1, false);
                        }
                        if (roomItem.tag2 != null && !roomItem.tag2.isEmpty()) {
                            viewHolder.setVisible(R.id.tag2, true);
                            viewHolder.setText(R.id.tag2, roomItem.tag2);
                        } else {
                            viewHolder.setVisible(R.id.tag2, false);
                        }
                        TextView addBtn = viewHolder.getViewOrNull(R.id.button);

                        if (roomItem.status == 2) {
                            addBtn.setText("已申请");
                            addBtn.setEnabled(false);
                        } else if (roomItem.status == 0) {
                            addBtn.setText("聊一聊");
                            addBtn.setEnabled(true);
                        } else {
                            addBtn.setText("加入群");
                            addBtn.setEnabled(true);
                        }

                        // The listener is set on every bind, replacing the one left on a recycled
                        // row, and reads roomItem.status at click time. Status 0 posts a chat
                        // event with the room's type and id instead of calling the server; other
                        // enabled states call joinRoom4 with the row's position at click time.
                        addBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                if (roomItem.status == 0) {
                                    EventBus.getDefault().post(new ActionEvent("chat", roomItem.roomType, roomItem.roomId));
                                } else {
                                    joinRoom4(viewHolder.getPosition(), roomItem);
                                }
                            }
                        });


                    }

            }
        }
    }
    /**
     * Styles a follow button from a user's follow state. 0 shows a white follow label on the
     * follow background, 1 shows a grey followed label on the followed background, and 2 hides the
     * button.
     */
    public final void bindFollowState(int status, TextView button) {
        if (status == 0) {
            button.setVisibility(View.VISIBLE);
            button.setBackgroundResource(R.drawable.follow_bt_bg);
            button.setText("+ 关注");
            button.setTextColor(Color.parseColor("#FFFFFFFF"));
        } else if (status == 1) {
            button.setVisibility(View.VISIBLE);
            button.setBackgroundResource(R.drawable.followed_bt_bg);
            button.setText("已关注");
            button.setTextColor(Color.parseColor("#FFBBBBBB"));
        } else if (status == 2) {
            button.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the flag is already in place while BaseActivity.onCreate
        // runs.
        needStatusBarSetup = true;
        super.onCreate(savedInstanceState);
        // Defaults to false, which makes searches use findRooms.
        toUidMode = getIntent().getBooleanExtra("touid", false);
        setContentView(R.layout.activity_search_rooms);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        EditText searchInput = (EditText) findViewById(R.id.search_text);

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int keyCode, KeyEvent event) {
                //自己定义的搜索处理逻辑
                if (keyCode == EditorInfo.IME_ACTION_SEARCH) {
                    String in = searchInput.getText().toString();
                    loadRooms(in, false);
                }
                // Returning true consumes every editor action, not only search, so other IME
                // actions do nothing on this field.
                return true;
            }
        });
        // Starts with no data; the first loadRooms call at the end of onCreate fills it.
        adapter = new DSearchRoomsActivity.QuickAdapter(null);
        // These ids belong to the user row layout; taps on them go to ChildClickListener, set
        // below.
        adapter.addChildClickViewIds(R.id.iv_head);
        adapter.addChildClickViewIds(R.id.tv_nickname);
        adapter.addChildClickViewIds(R.id.tv_uid);
        adapter.addChildClickViewIds(R.id.tv_followers);
        adapter.addChildClickViewIds(R.id.addFollow);
        adapter.getLoadMoreModule().setEnableLoadMore(true);
        recyclerView.setAdapter(adapter);
        adapter.setFooterWithEmptyEnable(true);
        adapter.setHeaderWithEmptyEnable(true);
        findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                String in = searchInput.getText().toString();
                loadRooms(in, false);
            }
        });
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                report("back", "ButtonClick", null);
                finish();
            }
        });
        View clearButton = findViewById(R.id.clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                searchInput.setText("");
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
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
                loadRooms(shownQuery, true);
            }
        });

        adapter.setOnItemChildClickListener(new DSearchRoomsActivity.ChildClickListener());
        // An empty query is sent on open so the list is filled before the user types.
        loadRooms("", false);
    }

    /**
     * Handles taps on user rows. The follow button toggles following, and the avatar, nickname,
     * follower count or ID close this screen and request that user's home page.
     */
    public class ChildClickListener implements OnItemChildClickListener {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            final ChatsServiceBackend.RoomItem item = (ChatsServiceBackend.RoomItem) adapter.getItem(position);
            if (view.getId() == R.id.addFollow) {
                if (!AppServer.hasBaseLogged()) {
                    loginWithWechat();
                    return;
                }
                TextView button = view.findViewById(R.id.addFollow);
                Call<Void> call = null;
                // Status 0 becomes 1 with a follow call, and any other status becomes 0 with an
                // unfollow call. A status 2 button is hidden by bindFollowState, so it cannot be
                // tapped.
                if (item.status == 0) {
                    item.status = 1;
                     call = ApiClient.getRetrofit().create(UgcVideoServiceBackend.class).follow(item.roomId, "", "", 0L);
                } else {
                    item.status = 0;
                    call = ApiClient.getRetrofit().create(UgcVideoServiceBackend.class).unFollow(item.roomId, "", "", 0L);
                }

                // The item and button change before the request is sent, so the UI updates at
                // once. The callbacks only show a toast and do not touch the item.
                bindFollowState(item.status, button);
                call.enqueue(new Callback<Void>() {
                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        ToastUtils.showToast(DSearchRoomsActivity.this, "网络异常，请稍候再试");
                    }

                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        if (!response.isSuccessful()) {
                            ToastUtils.showToast(DSearchRoomsActivity.this, "网络异常，请稍候再试");
                        }
                    }
                });

            }else if (view.getId() == R.id.iv_head
                    || view.getId() == R.id.tv_nickname || view.getId() == R.id.tv_followers || view.getId() == R.id.tv_uid) {
                // The screen finishes first and then posts the user_home event with roomId, which
                // a user row displays as the user ID.
                finish();
                EventBus.getDefault().post(new ActionEvent("user_home",
                        item.roomId
                ));
            }
        }
    }
}
