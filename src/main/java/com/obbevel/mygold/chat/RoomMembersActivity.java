/*
 * Shows the member list of one chat room, identified by the "id" and "type" intent extras, and
 * lets the viewer search it, page through it, admit pending members and remove members.
 * loadMembers fetches pages of ten from ChatsServiceBackend, either replacing the list or
 * appending to it. The results go into QuickAdapter, whose rows read the shared deleteMode flag.
 * allowMember and deleteMember send one request each and patch the adapter in place on success.
 * The delete toggle is shown only when the server reports the viewer as owner, so remove buttons
 * are reachable only in that case.
 */
package com.obbevel.mygold.chat;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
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
import com.kongzue.dialog.util.BaseDialog;
import com.obbevel.mygold.BaseActivity;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;
import com.obbevel.mygold.utils.ActivityCallback;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.mygold.utils.ToastUtils;
import com.obbevel.spdq.R;

import org.greenrobot.eventbus.EventBus;

import dialogs.DialogHelper;

import dialogstyle.DialogConfig;

import events.ActionEvent;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class RoomMembersActivity extends BaseActivity {
    public Map<String, ChatsServiceBackend.Member> membersByUid = new HashMap<>();
    public String roomId;
    public String roomType;
    public RecyclerView recyclerView;
    public QuickAdapter adapter;
    /**
     * When true, every non-self row shows a remove button instead of the admit button; convert
     * reads it on each bind, so changing it needs a full adapter refresh.
     */
    public boolean deleteMode;
    public TextView delete;
    public EditText searchText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        needStatusBarSetup = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_members);
        // These two extras are sent unchanged as roomId and roomType in every request, so both
        // must be present in the launching intent.
        roomId = getIntent().getStringExtra("id");
        roomType = getIntent().getStringExtra("type");
        recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        delete = findViewById(R.id.delete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling flips the flag and then rebinds every row so the buttons switch labels
                // at once; the button colour tracks the mode (main colour while on, normal text
                // colour while off).
                if (!deleteMode) {
                    deleteMode = true;
                    adapter.notifyDataSetChanged();
                    delete.setTextColor(getResources().getColor(R.color.main_color));
                } else {
                    deleteMode = false;
                    adapter.notifyDataSetChanged();
                    delete.setTextColor(getResources().getColor(R.color.textNormal));
                }
            }
        });
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RoomMembersActivity.this.report("back", "ButtonClick", null);
                finish();
            }
        });
        adapter = new QuickAdapter();
        // The scroll-driven load-more always calls loadMembers(true), which appends the next page
        // using the current list size as the offset.
        adapter.getLoadMoreModule().setEnableLoadMore(true);
        recyclerView.setAdapter(adapter);
        adapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMembers(true);
            }
        });
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                ChatsServiceBackend.Member member = (ChatsServiceBackend.Member) adapter.getItem(position);
                // Opening the member is not handled here: a "user" ActionEvent carrying the uid is
                // posted on the default EventBus for another subscriber to act on.
                EventBus.getDefault().post(new ActionEvent("user", member.uid, ""));
            }
        });
        findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMembers(false);
            }
        });
        searchText = findViewById(R.id.search_text);
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard search action triggers a fresh query, but true is returned for
                // every editor action, so all of them are reported as consumed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    loadMembers(false);
                }
                return true;
            }
        });

        View clear = findViewById(R.id.clear);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing only empties the field; it does not reload the list, so the next search
                // or load-more uses the empty query.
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
                // The clear icon is shown exactly while the field holds text, including after the
                // programmatic clear above, which hides it again.
                if (s.length() > 0) {
                    clear.setVisibility(View.VISIBLE);
                } else {
                    clear.setVisibility(View.GONE);
                }
            }
        });
        // The first page is requested with whatever the search field holds at this point and
        // offset 0.
        loadMembers(false);
    }

    /**
     * position is not used here; the row is updated through the member object itself, which the
     * adapter holds.
     */
    public final void allowMember(int position, ChatsServiceBackend.Member item, String uid) {
        ChatsServiceBackend.AllowMembersReq req = new ChatsServiceBackend.AllowMembersReq();
        req.roomType = roomType;
        req.roomId = roomId;
        req.member = uid;
        ApiClient.getRetrofit().create(ChatsServiceBackend.class).allowMembers(req).enqueue(new ActivityCallback<ChatsServiceBackend.BaseRes>(this) {
            @Override
            public void handleResponse(@NonNull Call<ChatsServiceBackend.BaseRes> call, @NonNull Response<ChatsServiceBackend.BaseRes> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // A non-zero error code is treated as a refusal; the server message is shown
                    // and the row is left unchanged.
                    if (response.body().error != 0) {
                        ToastUtils.showToast(RoomMembersActivity.this, "" + response.body().message);
                    } else {
                        // Setting status to 0 makes convert hide the admit button on rebind,
                        // because that button is shown only for status 2.
                        item.status = 0;
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    ToastUtils.showToast(RoomMembersActivity.this, "网络异常，请稍后再试");
                }
            }

            @Override
            public void handleFailure(@NonNull Call<ChatsServiceBackend.BaseRes> call, @NonNull Throwable t) {
                ToastUtils.showToast(RoomMembersActivity.this, "网络异常，请稍后再试");
            }
        });
    }

    /**
     * position is captured when the button is clicked, and the row at that index is removed only
     * after the server reports success.
     */
    public final void deleteMember(int position, String uid) {
        ChatsServiceBackend.DeleteMembersReq req = new ChatsServiceBackend.DeleteMembersReq();
        req.roomType = roomType;
        req.roomId = roomId;
        req.member = uid;
        ApiClient.getRetrofit().create(ChatsServiceBackend.class).deleteMembers(req).enqueue(new ActivityCallback<ChatsServiceBackend.BaseRes>(this) {
            @Override
            public void handleResponse(@NonNull Call<ChatsServiceBackend.BaseRes> call, @NonNull Response<ChatsServiceBackend.BaseRes> response) {
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().error != 0) {
                        ToastUtils.showToast(RoomMembersActivity.this, "" + response.body().message);
                    } else {
                        // Removing by index relies on the list not having shifted between the
                        // click and this response; a refresh in between would remove whichever row
                        // now sits there.
                        adapter.remove(position);
                    }
                } else {
                    ToastUtils.showToast(RoomMembersActivity.this, "网络异常，请稍后再试");
                }
            }

            @Override
            public void handleFailure(@NonNull Call<ChatsServiceBackend.BaseRes> call, @NonNull Throwable t) {
                ToastUtils.showToast(RoomMembersActivity.this, "网络异常，请稍后再试");
            }
        });
    }

    /**
     * Implementing LoadMoreModule gives the adapter its load-more module, which the activity
     * drives through loadMoreComplete, loadMoreEnd and loadMoreFail.
     */
    public final class QuickAdapter extends BaseQuickAdapter<ChatsServiceBackend.Member, BaseViewHolder> implements LoadMoreModule {
        public QuickAdapter() {
            super(R.layout.list_item_member);
        }

        @NonNull
        @Override
        public BaseLoadMoreModule addLoadMoreModule(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter) {
            return new BaseLoadMoreModule(baseQuickAdapter);
        }

        @Override
        public void convert(@NonNull BaseViewHolder holder, ChatsServiceBackend.Member member) {
            ImageView image = (ImageView) holder.getViewOrNull(com.kwad.sdk.R.id.image);
            // A null or empty avatar clears the image explicitly, because recycled views would
            // otherwise keep the previous row's picture.
            if (Strings.isNullOrEmpty(member.avatar)) {
                image.setImageDrawable(null);
            } else {
                ApiClient.getImageLoader().load(member.avatar).into(image);
            }
            holder.setText(R.id.name, Html.fromHtml(member.name));
            TextView remove = (TextView) holder.getViewOrNull(R.id.button);
            // The button has three cases: hidden on the viewer's own row; in normal mode shown
            // only as an admit button for pending members; and in delete mode always shown as a
            // remove button on other rows.
            if (member.self) {
                remove.setVisibility(View.GONE);
            } else {
                if (!deleteMode) {
                    // status 2: member is waiting to be allowed into the room
                    if (member.status == 2) {
                        remove.setText("允许加入");
                        remove.setVisibility(View.VISIBLE);
                    } else {
                        remove.setVisibility(View.GONE);
                    }
                } else {
                    remove.setText("移出");
                    holder.setVisible(R.id.button, true);
                }
            }
            String uid = member.uid;
            // The listener is created anew on every bind and captures this row's holder, member
            // and uid, so the action it takes depends on deleteMode at click time, not at bind
            // time.
            remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deleteMode) {
                        // Removal goes through a confirmation dialog, and only its OK button
                        // reaches deleteMember; the cancel handler does nothing else.
                        DialogHelper.showConfirm(RoomMembersActivity.this, "移出用户", "移出后用户将不能再收到此群的消息，也不能再发消息到群聊", "确定移出", "取消")
                                .setOnOkButtonClickListener((dialog, v1) -> removeFriend(dialog, v1))
                                .setOnCancelButtonClickListener((dialog, v1) -> cancelRemove(dialog, v1))
                                .setOkButtonTextInfo(new DialogConfig().setBold(false).setFontColor(getResources().getColor(R.color.main_color)))
                                .setCancelButtonTextInfo(new DialogConfig().setBold(false).setFontColor(Color.rgb(0x80, 0x80, 0x80)));
                    } else {
                        // Because the button is visible in normal mode only for status 2, this
                        // branch runs only for pending members.
                        allowMember(holder.getPosition(), member, uid);
                    }
                }

                private boolean removeFriend(BaseDialog dialog, View v) {
                    deleteMember(holder.getPosition(), uid);
                    return false;
                }

                private boolean cancelRemove(BaseDialog dialog, View v) {
                    return false;
                }
            });
        }
    }

    public final void loadMembers(boolean isMore) {
        String search = searchText.getText().toString();
        // Paging uses offset and limit: a fresh load asks for offset 0, and a load-more asks from
        // the current item count, e.g. 20 rows loaded gives offset 20, limit 10. The search text
        // is read at call time, so load-more uses whatever the field holds now.
        ApiClient.getRetrofit().create(ChatsServiceBackend.class).getMembers(roomType, roomId, search, isMore ? adapter.getData().size() : 0, 10)
                .enqueue(new ActivityCallback<ChatsServiceBackend.GetMembersReq>(this) {
                    @Override
                    public void handleResponse(@NonNull Call<ChatsServiceBackend.GetMembersReq> call, @NonNull Response<ChatsServiceBackend.GetMembersReq> response) {
                        ChatsServiceBackend.GetMembersReq res = response.body();
                        if (response.isSuccessful() && res != null) {
                            // Every successful response re-evaluates ownership, so the delete
                            // toggle appears or disappears with each page or search.
                            if (res.owner) {
                                delete.setVisibility(View.VISIBLE);
                            } else {
                                delete.setVisibility(View.GONE);
                            }
                            if (isMore) {
                                // An empty or missing page ends paging; otherwise the items are
                                // appended and the module is re-armed for the next scroll.
                                if (res.items == null || res.items.isEmpty()) {
                                    adapter.getLoadMoreModule().loadMoreEnd();
                                } else {
                                    adapter.addData(res.items);
                                    adapter.getLoadMoreModule().loadMoreComplete();
                                }
                            } else {
                                // A fresh load replaces the whole list, including after a search,
                                // and re-arms load-more even when fewer than ten items came back.
                                adapter.setNewData(res.items);
                                adapter.getLoadMoreModule().loadMoreComplete();
                            }
                        } else {
                            // Only a load-more needs loadMoreFail so its footer can offer a retry;
                            // a failed fresh load keeps the old list and just shows the
                            // network-error toast.
                            if (isMore) {
                                adapter.getLoadMoreModule().loadMoreFail();
                            }
                            ToastUtils.showToast(RoomMembersActivity.this, "网络异常，请稍后再试");
                        }
                    }

                    @Override
                    public void handleFailure(@NonNull Call<ChatsServiceBackend.GetMembersReq> call, @NonNull Throwable t) {
                        // Transport failures are handled like unsuccessful responses: load-more is
                        // marked failed and the same network-error toast is shown.
                        if (isMore) {
                            adapter.getLoadMoreModule().loadMoreFail();
                        }
                        ToastUtils.showToast(RoomMembersActivity.this, "网络异常，请稍后再试");
                    }
                });
    }
}
