package com.obbevel.mygold.buy;

import com.obbevel.mygold.drama.DramaItem;

import java.util.List;

/**
 * The VIP offer for a drama tab: whether to show it, its style (0 none, 1 or 2 a dialog) and,
 * for the list dialog, its items.
 */
public class DramaTabBuyInfoModel {
    public boolean show;
    public int style;
    public List<DramaItem> items;
}
