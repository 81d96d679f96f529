package com.obbevel.mygold.drama.model;

import com.obbevel.mygold.drama.DramaItem;

import java.util.List;

/**
 * One group of the v5 drama page: style "rec", "hot" or "history", its title and its dramas.
 */
public class DramaGroupModel {
    public String style;
    public String title;
    public List<DramaItem> list;
}
