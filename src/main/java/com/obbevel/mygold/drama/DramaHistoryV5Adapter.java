/*
 * Binds DramaItem rows for a history grid. Each row gets a cover box sized from the screen width,
 * a Glide cover load that retries the same URL on error and reports failures through Reporter, a
 * like icon chosen by item.history, a status label shown only when status is 0, and a title with
 * the episode number.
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

public class DramaHistoryV5Adapter extends BaseQuickAdapter<DramaItem, BaseViewHolder> {
    public int coverWidth;
    public int coverHeight;

    public DramaHistoryV5Adapter(Context context) {
        super(R.layout.item_drama_history_v5);
        // The division runs before the multiplication, so precision is lost. Example: a real width
        // of 1080 px with 44 dp = 132 px gives (948 / 33) * 8 = 28 * 8 = 224, and the height is
        // 224 * 114 / 80 = 319.
        coverWidth = (DisplayUtils.getRealWidth(context) - DisplayUtils.dpToPx(44.0F)) / 33 * 8;
        coverHeight = coverWidth * 114 / 80;
        // Lets list updates compare items through DramaDiffCallback instead of redrawing every
        // row.
        setDiffCallback(new DramaDiffCallback());
    }

    public final void report(String action, String module, Map<String, String> args) {
        // Logs an event with no duration (0L), naming this adapter's class as the source.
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
                        // Returning false in both callbacks lets Glide handle the result and set
                        // or clear the image itself.
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Each failed load is logged with the item's id, title and image URL.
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
        helper.setVisible(R.id.tv_status, item.status == 0);
        helper.setText(R.id.tv_desc_1, item.col3Desc);
        // Items with pos 0 or less show episode 1 in the title.
        helper.setText(R.id.tv_title, item.title + " 第" + (item.pos  > 0 ? item.pos : 1) +  "集");
    }
}
