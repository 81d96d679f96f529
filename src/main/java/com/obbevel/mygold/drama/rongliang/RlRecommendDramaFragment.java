package com.obbevel.mygold.drama.rongliang;

import com.obbevel.mygold.drama.DramaFeedFragment;

/**
 * The "rlDramaFeed" tab: the recommended-drama feed (the same page as DramaFeedFragment).
 */
public class RlRecommendDramaFragment extends DramaFeedFragment {
}
