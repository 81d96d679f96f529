/*
 * Shows drama items in a RecyclerView as three row kinds: section titles, single drama cards with
 * a blurred backdrop, and rows that hold a nested horizontal drama list. convert picks the binding
 * from the view type that the delegate gives each item. A nested row asks the BaiduDramaController
 * to load its dramas asynchronously. It tags its RecyclerView with the item so a late result for a
 * recycled holder is dropped. bindDramaList then fills a reused inner adapter and sizes the
 * backdrop to the card. Cover load failures are sent through reportEvent, and taps on inner dramas
 * go to clickListener.
 */
package com.obbevel.mygold.drama;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseDelegateMultiAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.delegate.BaseMultiTypeDelegate;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.obbevel.mygold.ResultCallback;
import com.obbevel.mygold.utils.ItemDecoration.SpacesItemDecoration;
import com.obbevel.mygold.utils.Logger;
import com.obbevel.mygold.utils.DisplayUtils;
import com.obbevel.mygold.utils.Reporter;
import com.obbevel.mygold.utils.TimeUtils;
import com.obbevel.mygold.utils.ViewUtils;
import com.obbevel.mygold.view.imageview.view.LoadImageView;
import com.obbevel.spdq.R;

import com.bumptech.glide.load.engine.GlideException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import spans.MessageBuilder;

import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.request.target.Target;

/**
 * Implementing LoadMoreModule lets the adapter library attach the module that addLoadMoreModule
 * returns, which adds paging support.
 */
public class DramaV5Adapter extends BaseDelegateMultiAdapter<DramaItem, BaseViewHolder> implements LoadMoreModule {
    /**
     * Loads the dramas for nested list rows; it must be non-null before any row of type 1 is
     * bound.
     */
    public BaiduDramaController config;
    /**
     * May be null, in which case taps on inner list dramas are ignored.
     */
    public DramaClickListener clickListener;
    public String type;

    public DramaV5Adapter(BaiduDramaController config) {
        this.config = config;
        setMultiTypeDelegate(new BaseMultiTypeDelegate<DramaItem>() {
            @Override
            public int getItemType(@NonNull List<? extends DramaItem> list, int pos) {
                // 0: section title, 1: nested drama list, 2: single drama card
                DramaItem dramaItem = list.get(pos);
                // A non-empty itemType wins over everything else, so an item with itemType "Hot"
                // and a three-element list is still a title row (0).
                if (!TextUtils.isEmpty(dramaItem.itemType)) {
                    return 0;
                }
                // A null or empty list falls through to the single-card type 2.
                if (dramaItem.list != null && dramaItem.list.size() > 0) {
                    return 1;
                }
                return 2;
            }
        });
        // These ids must match the values getItemType returns and the branches in convert.
        getMultiTypeDelegate()
                .addItemType(0, R.layout.item_drama_title_v5)
                .addItemType(1, R.layout.item_drama_list)
                .addItemType(2, R.layout.item_drama_v5);

        // List updates compare items through DramaDiffCallback rather than by reference alone.
        setDiffCallback(new DramaDiffCallback());
        // Taps on ll_more inside a row go to the adapter's child-click listener, not the
        // item-click listener.
        addChildClickViewIds(R.id.ll_more);
    }

    @NonNull
    @Override
    public BaseLoadMoreModule addLoadMoreModule(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter) {
        return new BaseLoadMoreModule(baseQuickAdapter);
    }

    /**
     * Loads url scaled to with by height with a blur of radius 25 and sampling 30, so the image
     * acts as a soft backdrop. If the load fails, a blurred bg_vip_buy image is shown instead, and
     * the failure is reported with the item's id, title and coverImgUrl.
     */
    public final void loadCoverImage(ImageView imageView, String url, int with, int height, DramaItem item) {
        Glide.with(getContext())
                .load(url)
                .override(with, height)
                .apply(com.bumptech.glide.request.RequestOptions.bitmapTransform(new jp.wasabeef.glide.transformations.BlurTransformation(25, 30)))
                .error(Glide.with(getContext()).load(R.mipmap.bg_vip_buy).apply(com.bumptech.glide.request.RequestOptions.bitmapTransform(new jp.wasabeef.glide.transformations.BlurTransformation(25, 30))))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        Map<String, String> params = new HashMap<>();
                        params.put("id", item.id);
                        params.put("title", item.title);
                        params.put("image", item.coverImgUrl);
                        reportEvent("imageLoadFailed", "DramaFragmentV5", params);
                        // Returning false leaves Glide to show the error image itself.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(imageView);
    }

    /**
     * Loads the cover unblurred; on failure, Glide retries once with a second request for the same
     * url. callback may be null; otherwise it gets false when this listener sees a failure and
     * true when a resource is ready.
     */
    public final void loadCoverWithCallback(ImageView imageView, String url, int with, int height, DramaItem item, ResultCallback<Boolean> callback) {
        Glide.with(getContext())
                .load(url)
                .override(with, height)
                .error(Glide.with(getContext()).load(url))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        Map<String, String> params = new HashMap<>();
                        params.put("id", item.id);
                        params.put("title", item.title);
                        params.put("image", item.coverImgUrl);
                        reportEvent("imageLoadFailed", "DramaFragmentV5", params);
                        if (callback != null) {
                            callback.onResult(false);
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                        if (callback != null) {
                            callback.onResult(true);
                        }
                        return false;
                    }
                })
                .into(imageView);
    }

    @Override
    public void convert(@NonNull BaseViewHolder holder, DramaItem item) {
        // Comes from getItemType: 0 title, 1 nested list, 2 single card.
        int viewType = holder.getItemViewType();
        if (viewType == 0) {
            holder.setText(R.id.tv_title, item.itemType);
        } else if (viewType == 2) {
            ImageView imageView = ((ImageView) holder.getView(R.id.img_cover));
            ImageView bgView = ((ImageView) holder.getView(R.id.img_bg));
            // The cover is requested at 160 by 218 dp. A null callback means the load result is
            // not used.
            loadCoverWithCallback(imageView, item.coverImgUrl, DisplayUtils.dpToPx(160), DisplayUtils.dpToPx(218), item, null);
            // The backdrop spans the screen minus 24 dp. For example, on a 1080 px screen where 24
            // dp is 72 px, it is 1008 px wide.
            int bgWidth = DisplayUtils.getScreenWidth(getContext()) - DisplayUtils.dpToPx(24);
            // Only an unmeasured view gets the width set explicitly; a recycled holder that
            // already has a width keeps it.
            if (bgView.getWidth() == 0) {
                ViewUtils.setWidth(bgView, bgWidth);
            }

            loadCoverImage(bgView, item.coverImgUrl, bgWidth, DisplayUtils.dpToPx(218), item);

            ((LoadImageView) holder.getView(R.id.img_like)).setImage(item.history ? R.mipmap.icon_like : R.mipmap.icon_unlike);
            holder.setText(R.id.tv_title, item.title);
            ((TextView) holder.getView(R.id.tv_status)).setText(MessageBuilder.create().text(item.statusDesc).text("\n").text(item.classifyId).build());
            LinearLayout mHotLl = holder.getView(R.id.ll_hot);
            // The hot-count row is shown only when lookNum is non-empty.
            if (!TextUtils.isEmpty(item.lookNum)) {
                mHotLl.setVisibility(View.VISIBLE);
                holder.setText(R.id.tv_hot_num, item.lookNum);
            } else {
                mHotLl.setVisibility(View.GONE);
            }
            holder.setText(R.id.tv_desc_1, item.introduce);
        } else if (viewType == 1) {
            holder.setText(R.id.tv_title, item.title);
            ImageView bgView = ((ImageView) holder.getView(R.id.img_bg));
            RecyclerView recyclerView = holder.getView(R.id.rv_drama_list);
            CardView cd = holder.getView(R.id.cd_item_content);
            // The result is bound into the views of this holder. If the holder is rebound before
            // the callback runs, the earlier result is dropped.
            recyclerView.setTag(R.id.rv_drama_list, item);
            // The tag set just above is the token that the callback checks before touching this
            // holder's views.
            config.loadDramas(item.list, result -> {
                // This is a reference comparison. If the holder was rebound to another item in the
                // meantime, its tag no longer matches, and this stale result is discarded.
                if (recyclerView.getTag(R.id.rv_drama_list) != item) {
                    return;
                }
                bindDramaList(cd, recyclerView, bgView, result);
            });
        }
    }

    /**
     * Sends the event under this class name, with an empty second field, a zero duration and the
     * current time.
     */
    public final void reportEvent(String eventId, String eventName, Map<String, String> params) {
        Reporter.logEventNoDuration(this.getClass().getName(), "", 0L, TimeUtils.now(), eventId, eventName, params);

    }

    private void bindDramaList(CardView cardView, RecyclerView recyclerView, ImageView bgView, List<DramaItem> result) {
        // A null or empty result hides the whole card and skips the backdrop load.
        if (result == null || result.size() == 0) {
            cardView.setVisibility(View.GONE);
            return;
        }
        cardView.setVisibility(View.VISIBLE);
        // The inner adapter, spacing decoration and click listener are created only when the
        // RecyclerView lacks a DramaSingeTypeAdapter. Rebinding a recycled row therefore reuses
        // them instead of stacking extra decorations and listeners.
        if (recyclerView.getAdapter() == null || !(recyclerView.getAdapter() instanceof DramaSingeTypeAdapter)) {
            DramaSingeTypeAdapter singleTypeAdapter = new DramaSingeTypeAdapter(getContext());
            recyclerView.setAdapter(singleTypeAdapter);
            SpacesItemDecoration decoration = new SpacesItemDecoration(getContext(), 0, 0, 0);
            // Adds 8 dp of transparent spacing between inner items.
            decoration.setParam(R.color.trans, DisplayUtils.dpToPx(8), 0, 0);
            recyclerView.addItemDecoration(decoration);
            singleTypeAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter, @NonNull View view, int i) {
                    if (clickListener != null) {
                        // The item is read from the inner adapter at tap time, so it matches the
                        // latest list set on it.
                        DramaItem item = singleTypeAdapter.getItem(i);
                        clickListener.onDramaClick(item, i);
                    }
                }
            });
        }
        // After the branch above, the adapter is always a DramaSingeTypeAdapter, so the cast
        // holds.
        DramaSingeTypeAdapter adapter = (DramaSingeTypeAdapter) recyclerView.getAdapter();
        adapter.setList(result);
        // A reused inner list may still be scrolled from the item it showed before, so it is reset
        // to the start.
        recyclerView.scrollToPosition(0);
        // the background uses the second item's cover when there is one
        int loadPos = 0;
        // For example, a one-item result uses index 0 and a three-item result uses index 1.
        if (result.size() > 1) {
            loadPos = 1;
        }
        DramaItem item = result.get(loadPos);
        String url = item.coverImgUrl;
        // Until layout has run, the backdrop has no size to request from Glide.
        if (bgView.getHeight() == 0 || bgView.getWidth() == 0) {
            // not measured yet: wait for layout and size the background to the card
            recyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int l2, int t2, int r2, int b2) {
                    // Removed at once so the backdrop is sized and loaded only on the first layout
                    // pass.
                    v.removeOnLayoutChangeListener(this);
                    int height = cardView.getHeight();
                    int width = cardView.getWidth();
                    Logger.info("xxq", "onLayoutChange: width = " + width + " height = " + height);

                    // The backdrop takes the card's measured size so the blurred image covers it
                    // exactly.
                    ViewUtils.setSize(bgView, width,height);
                    loadCoverImage(bgView, url, width, height, item);
                }
            });
        } else {
            // The backdrop is already measured, so its current size is used directly.
            int height = bgView.getHeight();
            int width = bgView.getWidth();
            Logger.info("xxq", "已经有宽高了: width = " + width + " height = " + height);
            loadCoverImage(bgView, url, width, height, item);
        }
    }

    /**
     * Returns this adapter so the call can be chained after construction.
     */
    public DramaV5Adapter setClickListener(DramaClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }
}
