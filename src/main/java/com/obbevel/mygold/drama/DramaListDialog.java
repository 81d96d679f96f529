/*
 * Bottom-sheet episode picker for one drama. `bindData` stores the title, current episode, drama
 * and unlock flag, then `refreshEpisodes` rebuilds the 3-column grid of 1-based episode numbers
 * once the views exist. `onCreateView` wires the grid, its spacing decoration and the click
 * handler, then refreshes too, so data bound before or after view creation both reach the screen.
 * Tapping a cell hands its episode number to the listener and dismisses. `QuickAdapter` reads the
 * dialog's own fields to mark the playing episode, show lock icons and load the cover.
 */
package com.obbevel.mygold.drama;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.obbevel.mygold.comment.BaseBottomSheetDialog;
import com.obbevel.mygold.utils.DisplayUtils;
import com.obbevel.spdq.R;

import java.util.LinkedList;
import java.util.List;

public class DramaListDialog extends BaseBottomSheetDialog {

    /**
     * Only `bindData` assigns this, and `refreshEpisodes` reads its episode total without a null
     * check, so it must be bound before the adapter exists and refreshes run.
     */
    public DramaItem drama;
    public int currentEpisode;
    public String title = "";
    public boolean unlocked;
    public RecyclerView episodeList;
    public TextView titleView;
    public QuickAdapter episodeAdapter;
    public OnEpisodeSelectListener episodeListener;

    public View rootView;

    /**
     * Static accessor used by `QuickAdapter.convert` to read the unlock flag of the enclosing
     * dialog.
     */
    public static boolean isUnlocked(DramaListDialog dialog) {
        return dialog.unlocked;
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    @Override
    public int getScreenHeight() {
        // The sheet height is the full display height in pixels less a fixed 500-pixel gap at the
        // top, so on a 2400-pixel display it is 1900 pixels.
        return getResources().getDisplayMetrics().heightPixels - 500;//屏幕高度（像素） - 顶部空余高度（像素）
    }

    public void bindData(String title, int currentEpisode, DramaItem drama, boolean unlocked) {
        this.title = title;
        this.currentEpisode = currentEpisode;
        this.drama = drama;
        this.unlocked = unlocked;
        // Refreshing here updates an already created view at once; before `onCreateView` only the
        // title and episode count are stored.
        refreshEpisodes();
    }

    public void setEpisodeListener(OnEpisodeSelectListener listener) {
        this.episodeListener = listener;
    }

    /**
     * Both steps are guarded because this runs from `bindData`, `show` and `onCreateView`, and the
     * first two can come before the views exist.
     */
    public final void refreshEpisodes() {
        if (titleView != null) {
            titleView.setText(title);
        }

        if (episodeAdapter != null) {
            List<Integer> episodes = new LinkedList<>();
            // Builds the labels 1..N, capped at 1000; with `totalOfEpisodes` of 80 the list is 1
            // to 80, and with 0 it is empty.
            for (int i = 0; i < drama.totalOfEpisodes && i < 1000; i ++) {
                episodes.add(i + 1);
            }

            episodeAdapter.setList(episodes);

            // Episode numbers are 1-based and adapter positions 0-based, so episode 5 scrolls to
            // position 4.
            episodeList.scrollToPosition(currentEpisode - 1);
        }
    }

    public interface OnEpisodeSelectListener {
        void onEpisodeSelected(int episode);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_drama_list, container);

        episodeList = rootView.findViewById(R.id.recyclerview);
        titleView = rootView.findViewById(R.id.tv_title);
        ImageView closeView = rootView.findViewById(R.id.iv_close);

        closeView.setOnClickListener(view -> onCloseClick(view));

        // Three columns, matching the span count passed to the decoration below.
        episodeList.setLayoutManager(new GridLayoutManager(getContext(), 3));
        episodeAdapter = new QuickAdapter(null);
        episodeList.setAdapter(episodeAdapter);
        episodeList.addItemDecoration(new GridSpaceItemDecoration(3, DisplayUtils.dpToPx(getContext(), 14.0F), DisplayUtils.dpToPx(getContext(), 8.0F)));

        episodeAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                // The dialog is dismissed even when no listener is set, so a tap always closes the
                // sheet.
                if (episodeListener != null) {
                    Integer episode = episodeAdapter.getItem(position);
                    episodeListener.onEpisodeSelected(episode);
                }
                dismiss();
            }
        });

        refreshEpisodes();

        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        // Refreshing first lets a dialog whose view already exists show the latest bound data.
        refreshEpisodes();
        try {
            // Removing the fragment before showing it again means a repeated call does not add
            // this instance a second time; any exception from either step is printed and the
            // dialog is not shown.
            manager.beginTransaction().remove(this).commit();
            super.show(manager, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class GridSpaceItemDecoration extends RecyclerView.ItemDecoration {
        public final String tag = "GridSpaceItemDecoration";
        public int spanCount;                      //spanCount表示一行有几列
        public int topSpacing;                          //各行的顶部间距
        public int horizontalSpacing;                          //各item之间的水平间距

        public GridSpaceItemDecoration(int spanCount, int spacing, int itemDivider) {
            this.spanCount = spanCount;
            this.topSpacing = spacing;
            this.horizontalSpacing = itemDivider;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);                //获取位置
            // Each item is assigned a column from its adapter position, so position 7 with 3
            // columns is column 1.
            int column = position % spanCount;                               //计算这个child 处于第几列

            //left左边距 = 水平间隔 * 当前所在列下标 / 列数
            //right右边距 = 水平间隔 - 水平间隔 * （当前所在列下标 + 1）/ 列数
            //当前水平间距 = 相邻两个Item的左右边距的合 == 水平间隔
            outRect.left = horizontalSpacing * column / spanCount;
            // With 3 columns and a 9-pixel spacing, columns 0, 1 and 2 get left/right offsets of
            // 0/6, 3/3 and 6/0; adjacent cells then sum to 6+3 and 3+6, so every gap is 9 pixels
            // and each cell loses the same 6 pixels of width.
            outRect.right = horizontalSpacing - (column + 1) * horizontalSpacing / spanCount;

            // The same top offset is given to every row, including the first.
            outRect.top = topSpacing;
        }
    }

    public final class QuickAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {

        public QuickAdapter(List<Integer> data) {
            super(R.layout.drama_series_item, data);
        }

        @Override
        public void convert(BaseViewHolder holder, Integer episode) {
            // The `Integer` is unboxed for this comparison, so the playing episode shows a colored
            // label instead of its numbered one.
            if (episode == currentEpisode) {
                holder.setText(R.id.name, Html.fromHtml("<font color='#E02E24'>正在观看</font>"));
            } else {
                holder.setText(R.id.name, "第" + episode + "集");
            }

            // When the dialog is unlocked every lock icon is hidden; otherwise each episode's lock
            // state is looked up by drama id and episode number, both passed as strings.
            if (isUnlocked(DramaListDialog.this)) {
                holder.setVisible(R.id.locked, false);
            } else {
                if (DramaLikeStore.isDramaLocked(drama.id + "", episode + "")) {
                    holder.setVisible(R.id.locked, true);
                } else {
                    holder.setVisible(R.id.locked, false);
                }
            }


            ImageView cover = holder.findView(R.id.cover);

            // Every cell loads the same drama cover, so the grid shows one image repeated with
            // different labels.
            Glide.with(cover)
                    .load(drama.coverImgUrl)
                    .into(cover);
        }
    }
}
