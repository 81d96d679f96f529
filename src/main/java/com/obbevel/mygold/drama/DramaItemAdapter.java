package com.obbevel.mygold.drama;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.obbevel.mygold.utils.DisplayUtils;
import com.obbevel.spdq.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Dramas of the VIP home, in the layout the config picks: drama_item (a grid cell) or
 * drama_item2 (a row with a follow button, addFollow, and a tappable area, disable_area). The
 * cover, title, episode count and the reward hint are added to the layout here.
 */
public class DramaItemAdapter extends BaseQuickAdapter<DramaItem, BaseViewHolder> implements LoadMoreModule {
    /** The type whose list is shown; the fragment compares it to decide replace or append. */
    public String currentType;

    private final BaiduDramaController listProcessor;
    private String rewardPd;

    public DramaItemAdapter(int layout, @Nullable List<DramaItem> data, BaiduDramaController listProcessor) {
        super(layout, data);
        this.listProcessor = listProcessor;
    }

    public void setRewardPd(String rewardPd) {
        this.rewardPd = rewardPd;
    }

    @NonNull
    @Override
    protected BaseViewHolder onCreateDefViewHolder(@NonNull ViewGroup parent, int viewType) {
        BaseViewHolder holder = super.onCreateDefViewHolder(parent, viewType);
        Context context = parent.getContext();
        View area = holder.itemView.findViewById(R.id.disable_area);
        boolean row = area instanceof ViewGroup;
        ViewGroup host = row ? (ViewGroup) area : (ViewGroup) holder.itemView;

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(row ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        int coverWidth = row ? DisplayUtils.dpToPx(80)
                : (DisplayUtils.getRealWidth(context) - DisplayUtils.dpToPx(44)) / 2;
        CardView card = new CardView(context);
        card.setRadius(DisplayUtils.dpToPx(6));
        ImageView cover = new ImageView(context);
        cover.setId(R.id.img_cover);
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        card.addView(cover, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        content.addView(card, new LinearLayout.LayoutParams(coverWidth, coverWidth * 4 / 3));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        int pad = DisplayUtils.dpToPx(6);
        texts.setPadding(row ? pad : 0, pad, 0, 0);
        texts.addView(text(context, R.id.tv_title, 15, Color.BLACK));
        texts.addView(text(context, R.id.tv_desc, 12, Color.GRAY));
        if (row) {
            TextView intro = text(context, R.id.tv_desc_2, 12, Color.GRAY);
            intro.setMaxLines(2);
            intro.setEllipsize(TextUtils.TruncateAt.END);
            texts.addView(intro);
        }
        texts.addView(text(context, R.id.tv_desc_1, 12, 0xFFFF5A00));
        content.addView(texts, new LinearLayout.LayoutParams(row ? 0 : ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, row ? 1 : 0));
        host.addView(content, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return holder;
    }

    private TextView text(Context context, int id, int sp, int color) {
        TextView view = new TextView(context);
        view.setId(id);
        view.setTextSize(sp);
        view.setTextColor(color);
        view.setMaxLines(2);
        return view;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, DramaItem item) {
        loadCover(holder.getView(R.id.img_cover), item, listProcessor, "DramaFragmentVip");
        holder.setText(R.id.tv_title, item.title);
        holder.setText(R.id.tv_desc, item.status == 0 ? "已完结共" + item.totalOfEpisodes + "集" : "更新至" + item.totalOfEpisodes + "集");
        TextView intro = holder.getViewOrNull(R.id.tv_desc_2);
        if (intro != null) {
            intro.setText(item.introduce);
        }
        holder.setText(R.id.tv_desc_1, rewardPd == null ? "" : rewardPd);
        holder.setGone(R.id.tv_desc_1, TextUtils.isEmpty(rewardPd));
        TextView follow = holder.getViewOrNull(R.id.addFollow);
        if (follow != null) {
            follow.setText("+ 追剧");
        }
    }

    /** Loads the cover; a failed load is reported for the page through the processor. */
    static void loadCover(ImageView cover, DramaItem item, BaiduDramaController processor, String page) {
        Glide.with(cover.getContext()).load(item.coverImgUrl).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                if (processor != null) {
                    Map<String, String> map = new HashMap<>();
                    map.put("id", item.id);
                    map.put("title", item.title);
                    map.put("image", item.coverImgUrl);
                    processor.reportLoaderEvent("imageLoadFailed", page, map);
                }
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                return false;
            }
        }).into(cover);
    }
}
