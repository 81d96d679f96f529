/*
 * Binds `DramaItem` rows to a grid card whose size is computed once in the constructor from the
 * screen width. `convert` sizes the card, loads the cover at that size and falls back to an
 * unsized load of the same URL on failure. It also reports failures through `report` and sets the
 * like icon and three text fields from the item.
 */
package com.obbevel.mygold.drama;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.obbevel.mygold.utils.DisplayUtils;
import com.obbevel.mygold.utils.Logger;
import com.obbevel.mygold.utils.Reporter;
import com.obbevel.mygold.utils.TimeUtils;
import com.obbevel.mygold.utils.ViewUtils;
import com.obbevel.mygold.view.imageview.view.LoadImageView;
import com.obbevel.spdq.R;

import com.bumptech.glide.load.engine.GlideException;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.load.DataSource;

import java.util.HashMap;
import java.util.Map;

public class DramaSingeTypeAdapter extends BaseQuickAdapter<DramaItem, BaseViewHolder> {

    public int itemWidth;
    public int itemHeight;
    public DramaSingeTypeAdapter(Context context) {
        super(R.layout.item_drama_single_type);

        // Three cards share the screen width less 40.5dp; if that margin is 121 pixels on a
        // 1080-pixel screen, each card is (1080-121)/3 = 319 pixels wide.
        itemWidth = ((DisplayUtils.getRealWidth(context) - DisplayUtils.dpToPx(40.5f)) / 3);
        // Height keeps a 111:160 aspect, so a 319-pixel width gives 319*160/111 = 459 pixels after
        // integer division.
        itemHeight = itemWidth * 160 / 111;
    }

    @Override
    public void convert(@NonNull BaseViewHolder holder, DramaItem item) {
        // The card is resized on every bind because recycled holders may come from any row.
        ViewUtils.setCardSize((CardView) holder.getView(R.id.cd_cover), itemWidth, itemHeight);
        LoadImageView cover = holder.getView(R.id.img_cover);
        // The first request is scaled to the card size; if it fails, the error request loads the
        // same URL without that size.
        Glide.with(getContext()).load(item.coverImgUrl).override(itemWidth, itemHeight).error(
                Glide.with(getContext())
                .load(item.coverImgUrl)).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, @NonNull Target<Drawable> target, boolean isFirstResource) {
                        Logger.info("imageLoad", "onLoadFailed: 图片加载失败 " + item.coverImgUrl + " title = " + item.title + " 失败原因 = " + e.getMessage());
                        HashMap<String, String> map = new HashMap<>();
                        map.put("id", item.id);
                        map.put("title", item.title);
                        map.put("image", item.coverImgUrl);
                        report("imageLoadFailed", "DramaFragmentV4", map);
                        // Returning false lets Glide continue its normal failure handling, so the
                        // error request still runs after the report.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(@NonNull Drawable resource, @NonNull Object model, Target<Drawable> target, @NonNull DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(cover);

        LoadImageView like = holder.getView(R.id.img_like);

        // The filled like icon marks items whose `history` flag is set.
        like.setImage(item.history ? R.mipmap.icon_like : R.mipmap.icon_unlike);

        holder.setText(R.id.tv_desc_1, item.col3Desc);
        holder.setText(R.id.tv_title, item.title);
        holder.setText(R.id.tv_desc_2, item.introduce);
    }

    public final void report(String event, String page, Map<String, String> map) {
        // Events are sent with this class name, an empty second field, a zero duration and the
        // current time.
        Reporter.logEventNoDuration(getClass().getName(), "", 0L, TimeUtils.now(), event, page, map);
    }
}
