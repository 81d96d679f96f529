/*
 * Binds DramaItem rows for a grid of three covers per row. Each cover box is sized from the screen
 * width, and the cover is loaded by Glide, which retries the same URL on error and reports
 * failures through Reporter. The like icon follows item.history, and the status label shows only
 * when status is 0. Unlike the history adapter, the title shows no episode number, and a second
 * line shows introduce.
 */
package com.obbevel.mygold.drama;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.obbevel.mygold.utils.DisplayUtils;
import com.obbevel.mygold.utils.Reporter;
import com.obbevel.mygold.utils.TimeUtils;
import com.obbevel.mygold.utils.ViewUtils;
import com.obbevel.mygold.view.imageview.view.LoadImageView;
import com.obbevel.spdq.R;

import java.util.HashMap;
import java.util.Map;

public class DramaHotV5Adapter extends BaseQuickAdapter<DramaItem, BaseViewHolder> {
    public int coverWidth;
    public int coverHeight;

    public DramaHotV5Adapter(Context context) {
        super(R.layout.item_drama_hot_v5);
        // Example: a real width of 1080 px with 40 dp = 120 px gives 960 / 3 = 320 px wide, and
        // the height is 320 * 160 / 111 = 461 after integer division.
        coverWidth = (DisplayUtils.getRealWidth(context) - DisplayUtils.dpToPx(40.0F)) / 3;
        coverHeight = (coverWidth * 160 /111);
        // Diff updates go through DramaDiffCallback, the same as in the history adapter.
        setDiffCallback(new DramaDiffCallback());
    }

    public final void report(String action, String module, Map<String, String> args) {
        // Logs an event with no duration, naming this adapter's class as the source.
        Reporter.logEventNoDuration(getClass().getName(), "", 0L, TimeUtils.currentTime(), action, module, args);
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, DramaItem item) {
        ViewUtils.setSize(helper.getView(R.id.cd_cover), coverWidth, coverHeight);
        LoadImageView loadImageView = helper.getView(R.id.img_cover);
        Glide.with(getContext())
                .load(item.coverImgUrl)
                .override(coverWidth, coverHeight)
                .error(Glide.with(getContext()).load(item.coverImgUrl))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Each failed cover load is logged with the item's id, title and image
                        // URL, and false lets Glide show its own error state.
                        HashMap<String, String> args = new HashMap<>();
                        args.put("id", item.id);
                        args.put("title", item.title);
                        args.put("image", item.coverImgUrl);
                        report("imageLoadFailed", "DramaFragmentV4", args);
                        return false;
                    }
                })
                .into(loadImageView);
        LoadImageView imgLike = helper.getView(R.id.img_like);
        if (item.history) {
            imgLike.setImage(R.mipmap.icon_like); //喜欢了
        } else {
            imgLike.setImage(R.mipmap.icon_unlike); //没有喜欢
        }
        // The status label is visible only for status 0; for any other value it is hidden.
        helper.setVisible(R.id.tv_status, item.status == 0);
        helper.setText(R.id.tv_desc_1, item.col3Desc);
        helper.setText(R.id.tv_title, item.title);
        helper.setText(R.id.tv_desc_2, item.introduce);
    }

}
