package com.obbevel.mygold.drama;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.obbevel.mygold.drama.rongliang.RlRecomendVideoItemView;
import com.obbevel.mygold.utils.DisplayUtils;
import com.obbevel.spdq.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen pages of the drama feed. A "tt" page offers the empty container the fragment puts
 * the SDK player into; an "api" page holds its own video view. Each page shows the title, the
 * reward hint, a follow button (addFollow) and a button (button) that opens the full player.
 */
public class DramaFeedAdapter extends BaseQuickAdapter<DramaItem, BaseViewHolder> implements LoadMoreModule {
    private String rewardPd;
    private final List<RlRecomendVideoItemView> videoViews = new ArrayList<>();

    public DramaFeedAdapter() {
        super(0);
    }

    public void setRewardPd(String rewardPd) {
        this.rewardPd = rewardPd;
    }

    @NonNull
    @Override
    protected BaseViewHolder onCreateDefViewHolder(@NonNull ViewGroup parent, int viewType) {
        FrameLayout root = new FrameLayout(parent.getContext());
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.setBackgroundColor(Color.BLACK);

        FrameLayout container = new FrameLayout(parent.getContext());
        container.setId(R.id.container);
        root.addView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        RlRecomendVideoItemView videoView = new RlRecomendVideoItemView(parent.getContext());
        videoView.setId(R.id.video_view);
        videoViews.add(videoView);
        root.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout info = new LinearLayout(parent.getContext());
        info.setOrientation(LinearLayout.VERTICAL);
        int pad = DisplayUtils.dpToPx(16);
        info.setPadding(pad, pad, pad, DisplayUtils.dpToPx(60));
        root.addView(info, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        info.addView(label(parent, R.id.tv_title, 17));
        info.addView(label(parent, R.id.tv_desc, 13));
        info.addView(label(parent, R.id.addFollow, 14));
        info.addView(label(parent, R.id.button, 15));
        return createBaseViewHolder(root);
    }

    private TextView label(ViewGroup parent, int id, int sp) {
        TextView view = new TextView(parent.getContext());
        view.setId(id);
        view.setTextColor(Color.WHITE);
        view.setTextSize(sp);
        view.setPadding(0, DisplayUtils.dpToPx(4), 0, DisplayUtils.dpToPx(4));
        return view;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, DramaItem item) {
        boolean api = TextUtils.equals("api", item.src);
        holder.setGone(R.id.container, api);
        holder.setGone(R.id.video_view, !api);
        if (api) {
            RlRecomendVideoItemView videoView = holder.getView(R.id.video_view);
            videoView.setDrama(item);
        } else {
            ((FrameLayout) holder.getView(R.id.container)).removeAllViews();
        }
        holder.setText(R.id.tv_title, item.title);
        holder.setText(R.id.tv_desc, rewardPd == null ? "" : rewardPd);
        holder.setGone(R.id.tv_desc, TextUtils.isEmpty(rewardPd));
        holder.setText(R.id.addFollow, "+ 追剧");
        holder.setText(R.id.button, "继续看第" + Math.max(1, item.pos + 1) + "集 >");
    }

    /** Releases the players of every page. */
    public void destroy() {
        for (RlRecomendVideoItemView videoView : videoViews) {
            videoView.release();
        }
        videoViews.clear();
    }
}
