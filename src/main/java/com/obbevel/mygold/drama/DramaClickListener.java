package com.obbevel.mygold.drama;

public interface DramaClickListener {
    void onDramaClick(DramaItem item, int position);
}
