/*
 * Fetches the room types once when the screen opens and lays them out under a header per group,
 * two types per row. Picking a type returns its id and name to the calling screen with result code
 * 1 and closes. If the fetch fails in any way, the screen shows a toast and closes. The adapter
 * holds plain Objects and picks the view type and layout from each item's class.
 */
package com.obbevel.mygold.chat;

import static com.google.common.base.Strings.nullToEmpty;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.obbevel.mygold.BaseActivity;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;
import com.obbevel.mygold.utils.ActivityCallback;
import com.obbevel.mygold.utils.ToastUtils;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.spdq.R;

import java.util.LinkedList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

import dialogs.LoadingDialog;
import dialogs.LoadingHelper;

public class SelectRoomTypeActivity extends BaseActivity {
    /**
     * One selectable type as shown in a cell. The icon string is bound as text, and the id is what
     * gets returned to the caller.
     */
    public static class RoomType {
        public String icon;
        public String name;
        public String id;
    }
    /**
     * A two-cell row; second stays null when a group ends on an odd count, and its cell is then
     * hidden.
     */
    public static class RoomTypeRow {
        public RoomType first;
        public RoomType second;
    }
    public static class HeaderRoomTypeRow {
        public String title;
    }

    /**
     * Passing layout 0 to the superclass is fine here because onCreateDefViewHolder chooses the
     * layout from the view type.
     */
    public final class QuickAdapter extends BaseQuickAdapter<Object,
            BaseViewHolder> implements LoadMoreModule {

        public QuickAdapter() {
            super(0);
        }

        @Override
        public void convert(@NonNull BaseViewHolder holder, final Object item) {
            if (item instanceof HeaderRoomTypeRow) {
                holder.setText(R.id.name, nullToEmpty(((HeaderRoomTypeRow)item).title));
            }else if (item instanceof RoomTypeRow) {
                RoomTypeRow row = (RoomTypeRow)item;
                if (row.first != null) {
                    holder.setVisible(R.id.select1, true);
                    holder.setText(R.id.select1_icon, nullToEmpty(row.first.icon));
                    holder.setText(R.id.select1_name, nullToEmpty(row.first.name));
                }else {
                    holder.setVisible(R.id.select1, false);
                }

                if (row.second != null) {
                    holder.setVisible(R.id.select2, true);
                    holder.setText(R.id.select2_icon, nullToEmpty(row.second.icon));
                    holder.setText(R.id.select2_name, nullToEmpty(row.second.name));
                }else {
                    holder.setVisible(R.id.select2, false);
                }

                // Each cell returns its type as "typeId" and "typeName" extras with result code 1,
                // then finishes the screen.
                holder.getViewOrNull(R.id.select1).setOnClickListener(new View.OnClickListener() {
                    final RoomTypeRow k = (RoomTypeRow)item;
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra("typeId", k.first.id);
                        intent.putExtra("typeName",k.first.name);
                        setResult(1, intent);
                        finish();
                    }
                });
                holder.getViewOrNull(R.id.select2).setOnClickListener(new View.OnClickListener() {
                    final RoomTypeRow k = (RoomTypeRow)item;
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra("typeId", k.second.id);
                        intent.putExtra("typeName",k.second.name);
                        setResult(1, intent);
                        finish();
                    }
                });
            }
        }

        @NonNull
        @Override
        public BaseLoadMoreModule addLoadMoreModule(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter) {
            return new BaseLoadMoreModule(baseQuickAdapter);
        }

        /**
         * Headers map to view type 1 and rows to view type 2; loadRoomTypes puts only these two
         * classes into the data.
         */
        @Override
        public int getDefItemViewType(int position) {
            Object item = getData().get(position);
            if (item instanceof HeaderRoomTypeRow) {
                return 1;
            }
            if (item instanceof RoomTypeRow) {
                return 2;
            }
            return super.getDefItemViewType(position);
        }

        @Override
        public BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 1) {
                return createBaseViewHolder(parent,  R.layout.list_item_room_types_header);
            }
            if (viewType == 2){
                return createBaseViewHolder(parent,  R.layout.list_item_room_types);
            }
            return null;
        }
    }

    public QuickAdapter adapter;
    public RecyclerView recyclerView;

    public final void loadRoomTypes() {
        // The loading dialog is dismissed first in both callbacks, so it never outlives the
        // request.
        final LoadingDialog loadingDialog = LoadingHelper.show(this, "");
        ApiClient.getInstance().getService(ChatsServiceBackend.class).getRoomTypes().enqueue(new ActivityCallback<ChatsServiceBackend.GetRoomTypesRes>(this) {
                         @Override
                         public void handleResponse(Call<ChatsServiceBackend.GetRoomTypesRes> call, Response<ChatsServiceBackend.GetRoomTypesRes> res) {
                             loadingDialog.dismiss();
                             // HTTP failure, a null body, a nonzero error or a null types list all
                             // end the same way, because there is nothing to choose from.
                             if (!res.isSuccessful() || res.body() == null || res.body().error != 0 || res.body().types == null) {
                                 ToastUtils.showToast(SelectRoomTypeActivity.this, "网络异常, 请稍后再试");
                                 finish();
                             }else {
                                 // Group the types under a header per group, two types per row
                                 List<Object> items = new LinkedList<>();
                                 // The starting group is empty, so types with an empty or null
                                 // group that come before the first named group get no header.
                                 String groupName = "";
                                 RoomTypeRow row = new RoomTypeRow();
                                 for (ChatsServiceBackend.RoomType item: res.body().types) {
                                     if (!groupName.equals(nullToEmpty(item.group))) {
                                         groupName = nullToEmpty(item.group);
                                         HeaderRoomTypeRow header = new HeaderRoomTypeRow();
                                         header.title = groupName;
                                         // A half-filled row from the previous group is flushed
                                         // before the new header. A full row was already added
                                         // when its second cell was set.
                                         if (row.first !=null && row.second == null) {
                                             items.add(row);
                                         }
                                         items.add(header);
                                         row = new RoomTypeRow();
                                     }
                                     RoomType m = new RoomType();
                                     m.icon = item.icon;
                                     m.name = item.name;
                                     m.id = item.id;
                                     // Trace for types A, B and C in group g1 and D in g2. A opens
                                     // header g1 and fills first, and B fills second, which adds
                                     // the row (A, B). C meets a full row, so a new row takes C. D
                                     // then flushes (C), adds header g2 and starts (D), which is
                                     // flushed after the loop.
                                     if (row.first == null) {
                                         row.first = m;
                                     } else if (row.second == null) {
                                         row.second = m;
                                         items.add(row);
                                     }else {
                                         row = new RoomTypeRow();
                                         row.first = m;
                                     }
                                 }
                                 // Adds the last row if it holds only one type.
                                 if (row.first !=null && row.second == null) {
                                     items.add(row);
                                 }
                                 adapter.setNewData(items);
                             }
                         }
                         @Override
                         public void handleFailure(Call<ChatsServiceBackend.GetRoomTypesRes> call, Throwable t) {
                             loadingDialog.dismiss();
                             ToastUtils.showToast(SelectRoomTypeActivity.this, "网络异常, 请稍后再试");
                             finish();
                         }
                     }
        );
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        needStatusBarSetup = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_typies);

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        adapter = new QuickAdapter();
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // All types arrive in one response, so paging stays off.
        adapter.getLoadMoreModule().setEnableLoadMore(false);
        recyclerView.setAdapter(adapter);
        loadRoomTypes();
    }
}
