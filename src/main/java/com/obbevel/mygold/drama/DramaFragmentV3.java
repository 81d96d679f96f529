package com.obbevel.mygold.drama;

/**
 * The "dramaV3" tab: the drama home of the ByteDance drama SDK (the same page as DramaFragmentV4).
 */
public class DramaFragmentV3 extends DramaFragmentV4 {
}
