/*
 * Adapter for a feed of videos in which only type 1 items have a layout registered. Each one is
 * bound to an AnswerVideoView with its FeedVideoItem, position and the adIconEnabled flag, and a
 * payload bind refreshes only the ad icon. When a holder attaches, the adapter records its
 * position and informs the shared NativeVideoMainView: type 2 sets its current item type, and type
 * 1 calls onVideoItemAttached once per needHandleAttach request.
 */
package com.obbevel.kdvideo.video;

import android.content.Context;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.obbevel.mygold.service.FeedVideoItem;
import com.obbevel.kdvideo.answer.view.AnswerVideoView;
import com.obbevel.kdvideo.answer.view.NativeVideoMainView;
import com.obbevel.kdvideo.video.model.AnswerVideoItem;
import com.obbevel.spdq.R;

import java.util.List;

public class DrawVideoAdapter extends BaseMultiItemQuickAdapter<AnswerVideoItem, BaseViewHolder> {

    public NativeVideoMainView mainView;
    public Context context;
    /**
     * Adapter position of the most recently attached holder, updated in onViewAttachedToWindow
     * even when mainView is null.
     */
    public int lastAttachedPosition = 0;
    /**
     * 是否显示视频广告标记
     */
    public boolean adIconEnabled = false;

    public DrawVideoAdapter(Context context,
                            NativeVideoMainView mainView,
                            List<AnswerVideoItem> data,
                            boolean adIconEnabled) {
        super(data);
        this.context = context;
        this.mainView = mainView;
        this.adIconEnabled = adIconEnabled;
        addItemType(1, R.layout.item_draw_video);
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, AnswerVideoItem item) {
        if (item.type == 1) {
            AnswerVideoView videoView = helper.getView(R.id.video_view);
            // item.data is cast to FeedVideoItem, so a type 1 item carrying any other data type
            // throws ClassCastException here.
            videoView.bindItem((FeedVideoItem) item.data, helper.getAdapterPosition(), adIconEnabled);
        }
    }

    @Override
    public void convert(@NonNull BaseViewHolder holder, AnswerVideoItem item, @NonNull List<?> payloads) {
        if (item.type == 1) {
            AnswerVideoView videoView = holder.getView(R.id.video_view);
            videoView.setVideoIconState(((FeedVideoItem) item.data).showAdIcon);
        }
    }

    /**
     * 设置显示广告标志
     */
    public void setAdIconEnabled(boolean enabled) {
        // An unchanged flag returns early and avoids a full rebind.
        if (adIconEnabled == enabled) {
            return;
        }
        adIconEnabled = enabled;
        // A full rebind runs convert again for visible items, so each video view receives the new
        // flag.
        notifyDataSetChanged();
    }


    @Override
    public void onViewAttachedToWindow(BaseViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        lastAttachedPosition = holder.getAdapterPosition();
        if (mainView == null){
            return;
        }
        if (holder.getItemViewType() == 2) {
            mainView.currentItemType = 2;
        } else if (holder.getItemViewType() == 1) {
            // needHandleAttach works as a one-shot flag. It is cleared before the call, so only
            // the first type 1 attach after it is set reaches onVideoItemAttached.
            if (mainView.needHandleAttach) {
                mainView.needHandleAttach = false;
                mainView.onVideoItemAttached(holder.itemView, true);
            }
        }
    }


}
