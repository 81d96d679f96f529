/*
 * Binds drama items into a two-column story grid with load-more support, sizing each card from the
 * screen width. At construction it loads a map of string keys to integers from multi-process MMKV
 * storage.
 */
package com.obbevel.mygold.story;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obbevel.mygold.Application;
import com.obbevel.mygold.drama.DramaItem;
import com.obbevel.mygold.utils.DisplayUtils;
import com.obbevel.mygold.utils.ViewUtils;
import com.obbevel.mygold.view.imageview.view.LoadImageView;
import com.obbevel.spdq.R;
import com.tencent.mmkv.MMKV;

import java.util.HashMap;

public class StoryHomeAdapter extends BaseQuickAdapter<DramaItem, BaseViewHolder> implements LoadMoreModule {
    /**
     * Two cards share the screen width minus 45dp of margins. For a 1080px screen where 45dp is
     * 135px, each card is (1080 - 135) / 2 = 472px.
     */
    public int itemWidth = (DisplayUtils.getRealWidth(Application.get()) - DisplayUtils.dpToPx(45)) / 2;

    /**
     * Keeps covers at a 468:628 ratio. Multiplying before dividing keeps integer precision: a
     * 472px width gives 472 * 628 / 468 = 633px.
     */
    public int itemHeight = itemWidth * 628 / 468;


    public HashMap<String, Integer> coverCache;

    public StoryHomeAdapter() {
        super(R.layout.item_story);

        // Reads the JSON stored under tt_story_cover_list. If the value is empty or absent, or
        // parses to null, coverCache becomes an empty map, so it is never null after construction.
        String json = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).decodeString("tt_story_cover_list");
        if (!TextUtils.isEmpty(json)) {
            coverCache = new Gson().fromJson(json, new TypeToken<HashMap<String, Integer>>() {
            }.getType());
        }
        if (coverCache == null) {
            coverCache = new HashMap<>();
        }
    }

    @Override
    public @NonNull
    BaseLoadMoreModule addLoadMoreModule(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter) {
        return new BaseLoadMoreModule(baseQuickAdapter);
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, DramaItem item) {
        // Sizes are set on every bind so each card matches the computed grid cell whatever the
        // layout file declares. The cover gets 5dp rounded corners.
        ViewUtils.setWidth(helper.getView(R.id.ll_content), itemWidth);
        LoadImageView img = helper.getView(R.id.img_cover);
        ViewUtils.setSize(img, itemWidth, itemHeight);
        img.setRadius(DisplayUtils.dpToPx(5)).setImage(item.coverImgUrl);
        helper.setText(R.id.tv_title, item.title);
        helper.setText(R.id.tv_desc, item.introduce);
        helper.setText(R.id.tv_type, item.classifyId);
    }
}
