// Stand-in for the Baidu content SDK (com.baidu.mobads.cpu): the row holder of the episode list, named k_2 as the code names it; c is its player.
package com.baidu.mobads.cpu.internal.q;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.mobads.cpu.internal.j.a_2;

public class k_2 extends RecyclerView.ViewHolder {
    public a_2 c;

    public k_2(a_2 player) {
        super(player);
        c = player;
    }
}
