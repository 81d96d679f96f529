package com.obbevel.mygold.utils.ItemDecoration;

/**
 * Equal gaps in a grid: the same spacing between rows and between columns (see
 * GridSpaceItemDecoration3). With includeEdge the first row also gets spacing above it.
 */
public class GridSpaceItemDecoration2 extends GridSpaceItemDecoration3 {

    public GridSpaceItemDecoration2(int spacing, boolean includeEdge) {
        super(spacing, spacing, includeEdge);
    }
}
