package com.obbevel.mygold.buy;

import com.obbevel.mygold.drama.DramaItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The discount offer popup. Its banner names dramas; they are filled in from the drama SDK
 * before the popup shows them.
 */
public class DiscountDialogModel {
    public boolean show;
    public List<DramaItem> banner;

    /** The banner's dramas, as a new list for the loader to fill in and filter. */
    public List<DramaItem> getDramaItemFromBanner() {
        ArrayList<DramaItem> items = new ArrayList<>();
        if (banner != null) {
            items.addAll(banner);
        }
        return items;
    }

    /** Takes the loaded dramas as the banner (none when the loader gave null). */
    public void translateModel(ArrayList<DramaItem> dramaItems) {
        banner = dramaItems != null ? dramaItems : new ArrayList<DramaItem>();
    }
}
