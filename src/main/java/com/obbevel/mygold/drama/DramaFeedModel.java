package com.obbevel.mygold.drama;

import java.util.List;

/**
 * One page of the drama feed (/dramas/feed).
 */
public class DramaFeedModel {
    public String rewardPd;
    public List<DramaItem> items;
}
