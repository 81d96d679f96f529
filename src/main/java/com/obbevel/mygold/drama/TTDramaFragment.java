package com.obbevel.mygold.drama;

/**
 * The "ttdrama" tab: the drama home of the ByteDance drama SDK (the same page as DramaFragmentV4).
 */
public class TTDramaFragment extends DramaFragmentV4 {
}
