/*
 * Shows a bottom-sheet grid of a drama's episode numbers, marks the episode being watched and the
 * locked episodes, and reports a tapped episode to a listener before closing. setDramaData stores
 * the title, drama, current episode and unlock flag, and refreshEpisodeList turns them into the
 * adapter's list. That refresh can run before the view exists, because it skips any view that is
 * still null. onCreateView and show then run it again once the adapter exists. The single instance
 * can be shown repeatedly.
 */
package com.obbevel.mygold.drama.rongliang;

import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.obbevel.mygold.comment.BaseBottomSheetDialog;
import com.obbevel.mygold.drama.DramaItem;
import com.obbevel.mygold.drama.DramaLikeStore;
import com.obbevel.mygold.utils.ItemDecoration.GridSpaceItemDecoration2;
import com.obbevel.mygold.utils.DisplayUtils;
import com.obbevel.spdq.R;

import java.util.LinkedList;
import java.util.List;

public class RongLiangDramaListDialog extends BaseBottomSheetDialog {
    public String title = "";
    public DramaItem drama;
    public RecyclerView recyclerView;
    public View rootView;
    public TextView titleView;
    public int currentEpisode;
    public QuickAdapter adapter;

    @Override
    public int getScreenHeight() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The sheet height is the display height in pixels minus a fixed 500 pixels.
        return dm.heightPixels - 500;
    }

    public void setDramaData(String title,DramaItem drama, boolean unlockAll) {
        this.title = title;
        // The current episode is copied here, so the highlight in convert follows this value until
        // setDramaData is called again.
        this.currentEpisode = drama.current;
        this.drama = drama;
        this.unlockAll = unlockAll;
        refreshEpisodeList();
    }

    /**
     * Builds the 1-based list 1..totalOfEpisodes, capped at 1000 items. For example, 80 episodes
     * give [1..80], and 1500 give only [1..1000].
     */
    public final void refreshEpisodeList() {
        if (titleView != null) {
            titleView.setText(title);
        }

        if (adapter != null) {
            List<Integer> arrayList = new LinkedList<>();
            for (int i = 0; i < drama.totalOfEpisodes && i < 1000; i++) {
                arrayList.add(i + 1);
            }
            adapter.setList(arrayList);
            // Episode numbers start at 1 and list positions at 0, so episode 5 scrolls to position
            // 4.
            recyclerView.scrollToPosition(currentEpisode - 1);
        }
    }

    /**
     * When true, every lock icon is hidden, whatever the stored lock state is.
     */
    public boolean unlockAll;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_drama_list, container);
        recyclerView = rootView.findViewById(R.id.recyclerview);
        titleView = rootView.findViewById(R.id.tv_title);

        ImageView closeBtn = rootView.findViewById(R.id.iv_close);
        closeBtn.setOnClickListener(view -> onCloseClick(view));

        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));

        adapter = new QuickAdapter(null);
        recyclerView.setAdapter(adapter);
        // Items get 8dp spacing, and setEdges(0, 0) is applied to the outer edges.
        GridSpaceItemDecoration2 decoration = new GridSpaceItemDecoration2(DisplayUtils.dpToPx(8.0F), false);
        decoration.setEdges(0, 0);
        recyclerView.addItemDecoration(decoration);

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {

                if (episodeListener != null) {
                    // The outer adapter field is named explicitly because the callback parameter
                    // shadows it. The Integer item is unboxed to the listener's int.
                    Integer episodeNumber = RongLiangDramaListDialog.this.adapter.getItem(position);
                    episodeListener.onEpisodeSelected(episodeNumber);
                }
                // The sheet closes after any tap, even when no listener is set.
                dismiss();
            }
        });

        // A 30dp transparent footer leaves empty space below the last row of the grid.
        FrameLayout frameLayout = new FrameLayout(getContext());
        frameLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(getContext(), 30.0F)));
        frameLayout.setBackgroundColor(getContext().getResources().getColor(R.color.trans));
        adapter.addFooterView(frameLayout);

        refreshEpisodeList();
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    public final class QuickAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {

        public QuickAdapter(@Nullable List<Integer> data) {
            super(R.layout.drama_series_item, data);
        }

        @Override
        public void convert(BaseViewHolder baseViewHolder, Integer integer) {

            // The Integer item is unboxed and compared by value with currentEpisode. The matching
            // cell shows the red "正在观看" label instead of its episode number.
            if (integer == currentEpisode) {
                baseViewHolder.setText(R.id.name, Html.fromHtml("<font color='#E02E24'>正在观看</font>"));
            } else {
                baseViewHolder.setText(R.id.name, "第" + integer + "集");
            }

            if (unlockAll) {
                baseViewHolder.setVisible(R.id.locked, false);
            } else {
                // Lock state is looked up per episode, keyed by the drama id and the episode
                // number as strings.
                if (DramaLikeStore.isDramaLocked(drama.id + "", integer + "")) {
                    baseViewHolder.setVisible(R.id.locked, true);
                } else {
                    baseViewHolder.setVisible(R.id.locked, false);
                }
            }
            ImageView imageView = (ImageView) baseViewHolder.findView(R.id.cover);
            // Every cell loads the same drama cover image.
            Glide.with(imageView).load(drama.coverImgUrl).into(imageView);
        }
    }


    private void onCloseClick(View view) {
        dismiss();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Refreshing first makes the list reflect the latest setDramaData, in case the view
        // already exists.
        refreshEpisodeList();
        try {
            FragmentTransaction transaction = manager.beginTransaction();
            // The same instance is removed and then shown again. Showing a fragment that is still
            // added makes FragmentManager throw IllegalStateException. Any exception here is
            // caught and only printed, so the sheet may simply not appear.
            transaction.remove(this).commit();
            super.show(manager, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    // 通知外部当前选择的集数的监听器接口
    public interface OnEpisodeSelectListener {
        void onEpisodeSelected(int episodeNumber);
    }

    public RongLiangDramaListDialog.OnEpisodeSelectListener episodeListener;

    // 设置剧集选择监听器
    public void setOnEpisodeSelectListener(RongLiangDramaListDialog.OnEpisodeSelectListener listener) {
        this.episodeListener = listener;
    }
}
