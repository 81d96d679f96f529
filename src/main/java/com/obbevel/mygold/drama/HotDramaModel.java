package com.obbevel.mygold.drama;

import java.util.List;

/**
 * The drama leaderboard (/dramas/leaderboard): its titles, its layout (dramas per column) and
 * its dramas.
 */
public class HotDramaModel {
    public String rankTitle;
    public String rankSubTitle;
    public String rankSubAction;
    /** 1, 2 or 3 dramas per column. */
    public int rankStyle;
    public List<DramaItem> list;
    public String listTitle;
}
