package com.obbevel.mygold.drama;

/**
 * The "dramaFeed" tab: the full-screen drama feed of the ByteDance drama SDK (the same page as
 * DramaFeedFragment).
 */
public class TTDramaFeedFragment extends DramaFeedFragment {
}
