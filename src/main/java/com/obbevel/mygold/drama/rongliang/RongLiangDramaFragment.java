package com.obbevel.mygold.drama.rongliang;

import com.obbevel.mygold.drama.DramaFragmentV4;

/**
 * The "rlDrama" tab: the drama home (the same page as DramaFragmentV4).
 */
public class RongLiangDramaFragment extends DramaFragmentV4 {
}
