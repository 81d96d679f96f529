package com.obbevel.kdvideo.video.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * One page of the quiz-video list: its view type (1 a quiz video, whose data is a
 * kdvideo FeedVideoItem) and the data shown on it.
 */
public class AnswerVideoItem implements MultiItemEntity {
    public int type;
    public Object data;

    public AnswerVideoItem(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    @Override
    public int getItemType() {
        return type;
    }
}
