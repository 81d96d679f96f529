/*
 * Shows the user's friends or chat rooms under two tabs, as a searchable list loaded from the chat
 * backend. selectTab picks the list and clears it, and loadResults fetches pages of ten rows that
 * either replace or extend the adapter's data. QuickAdapter renders friend rows and room rows with
 * different layouts, chosen by each item's class. A generation counter shared by every request
 * lets only the newest request change the list, and shownKeyword ties paging to the search that
 * produced the visible rows. Row buttons and item clicks post ActionEvents on the EventBus, open
 * room settings, or call joinRoom2 to ask to join a room.
 */
package com.obbevel.mygold.chat;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.common.base.Strings;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;
import com.obbevel.mygold.ui.BaseFragment;
import com.obbevel.mygold.utils.ActivityCallback;
import com.obbevel.mygold.utils.ToastUtils;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.mygold.utils.Refreshable2;
import com.obbevel.spdq.R;

import dialogs.DialogHelper;

import events.ActionEvent;

import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class ContactsFragment extends BaseFragment implements Refreshable2 {

    /**
     * Points at either friendsTab or groupsTab; loadResults compares it by identity to choose
     * which endpoint to call.
     */
    public TextView selectedTab;
    public TextView friendsTab;
    public TextView groupsTab;
    public RecyclerView recyclerView;
    public EditText searchText;
    public QuickAdapter adapter;
    public View rootView;
    /**
     * Raised by every loadResults call, and each callback keeps the value from its own call; for
     * example, a search makes it 1 and a tab switch makes it 2, so the search's late response sees
     * 1 != 2 and is dropped.
     */
    private int loadGeneration;
    /**
     * Keyword of the last successful first-page load, so load-more pages match the rows on screen
     * even if the search box was edited since.
     */
    private String shownKeyword = "";

    /**
     * Holds Friend and RoomItem objects in one list; implementing LoadMoreModule makes
     * getLoadMoreModule return the module built by addLoadMoreModule, which the fragment uses for
     * paging.
     */
    public final class QuickAdapter extends BaseQuickAdapter<Object, BaseViewHolder> implements LoadMoreModule {

        public QuickAdapter() {
            // Layout id 0 here because onCreateDefViewHolder picks the layout for each view type.
            super(0);
        }

        @NonNull
        @Override
        public BaseLoadMoreModule addLoadMoreModule(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter) {
            return new BaseLoadMoreModule(baseQuickAdapter);
        }

        @Override
        public void convert(@NonNull BaseViewHolder holder, Object item) {
            if (item instanceof ChatsServiceBackend.RoomItem) {
                convertRoom(holder, (ChatsServiceBackend.RoomItem) item);
            } else if (item instanceof ChatsServiceBackend.Friend) {
                convertFriend(holder, (ChatsServiceBackend.Friend) item);
            }
        }

        public void convertFriend(@NonNull BaseViewHolder helper, ChatsServiceBackend.Friend item) {
            // A null or empty avatar clears the drawable, so a recycled view does not keep the
            // previous row's picture.
            ImageView imageView = (ImageView) helper.getViewOrNull(com.kwad.sdk.R.id.image);
            if (Strings.isNullOrEmpty(item.avatar)) {
                imageView.setImageDrawable(null);
            } else {
                ApiClient.getImageLoader().load(item.avatar).into(imageView);
            }

            // The name is parsed as HTML, so markup in it is rendered as styling instead of shown
            // as text.
            helper.setText(R.id.name, Html.fromHtml(Strings.nullToEmpty(item.name)));
            TextView textView = (TextView) helper.getViewOrNull(R.id.button);
            // The listener is set again on every bind, so a recycled row's button always acts on
            // the item now bound to it.
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens a chat whose target type is "user", addressed by the friend's uid.
                    EventBus.getDefault().post(new ActionEvent("chat", "user", item.uid));
                }
            });
        }

        public void convertRoom(@NonNull BaseViewHolder helper, ChatsServiceBackend.RoomItem item) {
            ImageView imageView = (ImageView) helper.getViewOrNull(com.kwad.sdk.R.id.image);
            if (Strings.isNullOrEmpty(item.avatar)) {
                imageView.setImageDrawable(null);
            } else {
                ApiClient.getImageLoader().load(item.avatar).into(imageView);
            }

            TextView textView;
            helper.setText(R.id.name, Strings.nullToEmpty(item.name));
            helper.setText(R.id.desc, Strings.nullToEmpty(item.desc));
            // Five fixed tag slots in the room layout, filled in order from item.tags.
            int[] tagIds = new int[5];
            tagIds[0] = R.id.tag0;
            tagIds[1] = R.id.tag1;
            tagIds[2] = R.id.tag2;
            tagIds[3] = R.id.tag3;
            tagIds[4] = R.id.tag4;
            // Example: with tags of size 2, tag0 and tag1 are shown with text and tag2 to tag4 are
            // gone; a null list hides all five, and tags past the fifth are not shown.
            for (int i = 0; i < 5; i++) {
                if (item.tags != null && item.tags.size() > i) {
                    helper.setVisible(tagIds[i], true);
                    helper.setText(tagIds[i], Strings.nullToEmpty(item.tags.get(i)));
                } else {
                    helper.setGone(tagIds[i], true);
                }
            }

            textView = helper.getViewOrNull(R.id.button);
            // Status 2 means a join request is already sent: grey, disabled button. Status 0 means
            // the user can already chat; any other value offers to join.
            if (item.status == 2) {
                textView.setText("已申请");
                textView.setTextColor(ContactsFragment.this.getResources().getColor(R.color.gray));
                textView.setEnabled(false);
            } else if (item.status== 0) {
                textView.setText("开始聊天");
                textView.setTextColor(ContactsFragment.this.getResources().getColor(R.color.main_color));
                textView.setEnabled(true);
            } else {
                textView.setTextColor(ContactsFragment.this.getResources().getColor(R.color.main_color));
                textView.setText("加入群");
                textView.setEnabled(true);
            }

            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Status 0 posts a chat action for this room; the other enabled state sends a
                    // join request instead.
                    if (item.status == 0) {
                        EventBus.getDefault().post(new ActionEvent("chat", item.roomType, item.roomId));
                        return;
                    }
                    // Passes the holder's position at click time so joinRoom2 can redraw this row
                    // when the request succeeds.
                    joinRoom2(helper.getPosition(), item);
                }
            });
        }

        // 1 = friend row, 2 = room row
        @Override
        public int getDefItemViewType(int position) {
            // Classes not matched below get type 0, for which onCreateDefViewHolder has no layout
            // of its own.
            Object item = getData().get(position);
            if (item instanceof ChatsServiceBackend.Friend) {
                return 1;
            } else if (item instanceof ChatsServiceBackend.RoomItem) {
                return 2;
            }
            return 0;
        }

        @NonNull
        @Override
        public BaseViewHolder onCreateDefViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Type 1 uses the friend layout and type 2 the room layout, matching
            // getDefItemViewType.
            int layoutId = 0;
            if (viewType == 1) {
                layoutId = R.layout.list_item_friend ;
            } else if (viewType == 2) {
                layoutId = R.layout.list_item_search_room;
            }
            BaseViewHolder vh = createBaseViewHolder(parent, layoutId);
            return vh;
        }
    }

    private void onFriendsTabClick(View view) {
        selectTab(0);
    }

    private void onGroupsTabClick(View view) {
        selectTab(1);
    }

    /**
     * Index 0 selects friends and any other value selects rooms; selectedTab must be set before
     * loadResults runs, since it decides which endpoint is called.
     */
    public final void selectTab(int index) {
        TextView t1 = null, t2 = null;
        if (index == 0) {
            t1 = selectedTab = friendsTab;
            t2 = groupsTab;
        } else {
            t1 = selectedTab = groupsTab;
            t2 = friendsTab;
        }
        t1.setSelected(true);
        t1.setTypeface(null, Typeface.BOLD);
        t2.setSelected(false);
        t2.setTypeface(null, Typeface.NORMAL);
        // Emptying the list first stops the old tab's rows from showing under the new tab while
        // the request is pending.
        adapter.setNewData(new LinkedList<>());
        String keyword = searchText.getText().toString();
        loadResults(keyword, false);
    }

    public final void loadResults(String keyword, boolean loadMore) {
        // Captured per call so both callbacks below can tell whether a newer load has started.
        final int generation = ++loadGeneration;
        if (selectedTab == friendsTab) {
            // The offset is the number of rows already shown for a load-more and 0 for a fresh
            // load; for example, with 20 rows shown the next request asks for offset 20, limit 10.
            ApiClient.getInstance().create(ChatsServiceBackend.class).getFriends(keyword, loadMore?adapter.getData().size() : 0, 10)
                    .enqueue(new ActivityCallback<ChatsServiceBackend.GetFriendsRes>(getActivity()) {
                        @Override
                        public void handleFailure(@NonNull Call<ChatsServiceBackend.GetFriendsRes> call,
                                                  @NonNull Throwable t) {
                            // A stale failure neither touches the load-more state nor shows a
                            // toast.
                            if (generation != loadGeneration) {
                                return;
                            }
                            if (loadMore) {
                                adapter.getLoadMoreModule().loadMoreFail();
                            }
                            ToastUtils.showToast(ContactsFragment.this.getActivity(), "网络异常，请稍后再试");
                        }

                        @Override
                        public void handleResponse(@NonNull Call<ChatsServiceBackend.GetFriendsRes> call,
                                                   @NonNull Response<ChatsServiceBackend.GetFriendsRes> response) {
                            if (generation != loadGeneration) {
                                return;
                            }
                            ChatsServiceBackend.GetFriendsRes res = response.body();
                            if (response.isSuccessful() && res != null) {
                                if (loadMore) {
                                    // An empty page ends paging: loadMoreEnd stops further
                                    // onLoadMore calls for this list.
                                    if (res.items == null || res.items.isEmpty()) {
                                        adapter.getLoadMoreModule().loadMoreEnd();
                                        adapter.setEmptyView(R.layout.user_item_empty);
                                    } else {
                                        adapter.addData(res.items);
                                        adapter.getLoadMoreModule().loadMoreComplete();
                                    }
                                } else {
                                    // Copied into a List<Object> because the adapter holds both
                                    // row classes; a null item list yields an empty one.
                                    List<Object> items = new LinkedList<>();
                                    if (res.items != null) {
                                        items.addAll(res.items);
                                    }
                                    // Set only after a successful first-page load, so a failed
                                    // search leaves paging on the keyword of the rows still shown.
                                    shownKeyword = keyword;
                                    adapter.setNewData(items);
                                    // An empty first page shows the empty layout.
                                    if (res.items == null || res.items.isEmpty()) {
                                        adapter.setEmptyView(R.layout.user_item_empty);
                                    }
                                }
                            } else {
                                // A failed load-more is marked so the footer leaves its loading
                                // state.
                                if (loadMore) {
                                    adapter.getLoadMoreModule().loadMoreFail();
                                }

                                ToastUtils.showToast(ContactsFragment.this.getActivity(), "网络异常，请稍后再试");
                            }
                        }
                    });
        } else {
            // The rooms branch mirrors the friends branch with the same paging and generation
            // checks, only the endpoint and result type differ.
            ApiClient.getInstance().create(ChatsServiceBackend.class).getMyRoomJbq(keyword, loadMore?adapter.getData().size() : 0, 10)
                    .enqueue(new ActivityCallback<ChatsServiceBackend.FindRoomsRes>(getActivity()) {
                        @Override
                        public void handleFailure(@NonNull Call<ChatsServiceBackend.FindRoomsRes> call,
                                                  @NonNull Throwable t) {
                            if (generation != loadGeneration) {
                                return;
                            }
                            if (loadMore) {
                                adapter.getLoadMoreModule().loadMoreFail();
                            }
                            ToastUtils.showToast(ContactsFragment.this.getActivity(), "网络异常，请稍后再试");
                        }

                        @Override
                        public void handleResponse(@NonNull Call<ChatsServiceBackend.FindRoomsRes> call,
                                                   @NonNull Response<ChatsServiceBackend.FindRoomsRes> response) {
                            if (generation != loadGeneration) {
                                return;
                            }
                            ChatsServiceBackend.FindRoomsRes res = response.body();
                            if (response.isSuccessful() && res != null) {
                                if (loadMore) {
                                    if (res.items == null || res.items.isEmpty()) {
                                        adapter.getLoadMoreModule().loadMoreEnd();
                                        adapter.setEmptyView(R.layout.user_item_empty);
                                    } else {
                                        adapter.addData(res.items);
                                        adapter.getLoadMoreModule().loadMoreComplete();
                                    }
                                } else {
                                    List<Object> items = new LinkedList<>();
                                    if (res.items != null) {
                                        items.addAll(res.items);
                                    }
                                    shownKeyword = keyword;
                                    adapter.setNewData(items);
                                    if (res.items == null || res.items.isEmpty()) {
                                        adapter.setEmptyView(R.layout.user_item_empty);
                                    }
                                }
                            } else {
                                if (loadMore) {
                                    adapter.getLoadMoreModule().loadMoreFail();
                                }

                                ToastUtils.showToast(ContactsFragment.this.getActivity(), "网络异常，请稍后再试");
                            }
                        }
                    });
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views and listeners are wired before the final selectTab(0), which reads searchText and
        // adapter.
        rootView = inflater.inflate(R.layout.fragment_contacts, container, false);
        friendsTab = (TextView) rootView.findViewById(R.id.friends);
        groupsTab = (TextView) rootView.findViewById(R.id.groups);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        friendsTab.setOnClickListener(this::onFriendsTabClick);
        groupsTab.setOnClickListener(this::onGroupsTabClick);

        adapter = new QuickAdapter();
        // Paging is on from the start; onLoadMore is attached near the end of this method.
        adapter.getLoadMoreModule().setEnableLoadMore(true);
        recyclerView.setAdapter(adapter);
        // Lets headers and footers appear together with the empty layout rather than being hidden
        // by it.
        adapter.setHeaderWithEmptyEnable(true);
        adapter.setFooterWithEmptyEnable(true);

        // A search always reloads the first page of the current tab with the typed keyword.
        rootView.findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadResults(searchText.getText().toString(), false);
            }
        });

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter adapter,
                                    @NonNull View view, int position) {
                // getItemOrNull gives null for a position outside the data, and then neither
                // branch runs.
                Object item = adapter.getItemOrNull(position);
                if (item instanceof ChatsServiceBackend.RoomItem) {
                    Intent intent = new Intent(ContactsFragment.this.getActivity(), RoomSettingActivity.class);
                    ChatsServiceBackend.RoomItem roomItem = (ChatsServiceBackend.RoomItem) item;
                    // RoomSettingActivity receives the room as the extras "type" and "id".
                    intent.putExtra("type", roomItem.roomType);
                    intent.putExtra("id", roomItem.roomId);
                    ContactsFragment.this.startActivity(intent);
                } else if (item instanceof ChatsServiceBackend.Friend) {
                    // Tapping a friend row (not its button) posts a "user" action with the uid and
                    // an empty third argument.
                    EventBus.getDefault().post(new ActionEvent("user", ((ChatsServiceBackend.Friend)item).uid, ""));
                }
            }
        });

        // Assigned here but read by selectTab(0) at the end of this method, so that call must stay
        // after this line.
        searchText = (EditText) rootView.findViewById(R.id.search_text);
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if(i == EditorInfo.IME_ACTION_SEARCH){
                    loadResults(searchText.getText().toString(), false);
                }
                // Returning true consumes every editor action, though only the search action
                // starts a load.
                return true;
            }
        });

        View clear = rootView.findViewById(R.id.clear);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text fires afterTextChanged, which hides this button; the list is
                // not reloaded.
                searchText.setText("");
            }
        });

        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear button is shown only while the box holds text.
                if (editable.length() > 0) {
                    clear.setVisibility(View.VISIBLE);
                } else {
                    clear.setVisibility(View.GONE);
                }
            }
        });

        adapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Each next page uses the keyword of the list shown now.
                loadResults(shownKeyword, true);
            }
        });

        // The first load shows the friends tab with whatever the search box holds, normally empty.
        selectTab(0);
        return rootView;
    }

    @Override
    public void refresh() {
        // Reloads the first page of the current tab with an empty keyword, whatever the search box
        // holds; on success shownKeyword becomes empty.
        loadResults("", false);
    }

    /**
     * Sends a join request for the room; index is the adapter position to redraw when the server
     * accepts it.
     */
    public final void joinRoom2(int index, ChatsServiceBackend.RoomItem item) {
        ChatsServiceBackend.RequestRoomReq req = new ChatsServiceBackend.RequestRoomReq();
        req.roomId = item.roomId;
        req.roomType = item.roomType;
        ApiClient.getInstance().create(ChatsServiceBackend.class).joinRoom(req)
                .enqueue(new ActivityCallback<ChatsServiceBackend.JoinRoomRes>(getActivity()) {
                    @Override
                    public void handleFailure(@NonNull Call<ChatsServiceBackend.JoinRoomRes> call,
                                              @NonNull Throwable t) {
                        // Unlike loadResults, no generation check: every result of a join request
                        // is shown.
                        ToastUtils.showToast(ContactsFragment.this.getActivity(), "网络异常，请稍后再试");
                    }

                    @Override
                    public void handleResponse(@NonNull Call<ChatsServiceBackend.JoinRoomRes> call,
                                               @NonNull Response<ChatsServiceBackend.JoinRoomRes> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            // A non-zero error shows the server's message in a dialog and leaves
                            // the row's status unchanged.
                            if (response.body().error != 0) {
                                DialogHelper.showMessage((AppCompatActivity) ContactsFragment.this.getActivity(), "提示",
                                        response.body().message, "确定");
                                return;
                            }
                            // Status 2 plus notifyItemChanged makes convertRoom redraw the button
                            // in its grey, disabled applied state.
                            item.status = 2;
                            adapter.notifyItemChanged(index);
                        } else {
                            ToastUtils.showToast(ContactsFragment.this.getActivity(), "网络异常，请稍后再试");
                        }
                    }
                });
    }

}
