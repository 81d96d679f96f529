// Stand-in for the Baidu content SDK (com.baidu.mobads.cpu): the drama page inside CPUDramaCommonActivity, named d_2 as the code names it: u is its player area, m.k the episode list.
package com.baidu.mobads.cpu.internal.q;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.mobads.cpu.internal.j.a_2;

public class d_2 {
    /** The episode list part. */
    public static class ListPart {
        public RecyclerView k;
    }

    public FrameLayout u;
    public ListPart m = new ListPart();
    private final int total;
    private final String title;

    public d_2(Context context, String title, int total) {
        this.title = title;
        this.total = total;
        u = new FrameLayout(context);
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(new RecyclerView.Adapter<k_2>() {
            @Override
            public k_2 onCreateViewHolder(ViewGroup parent, int viewType) {
                a_2 player = new a_2(parent.getContext());
                player.setLayoutParams(new RecyclerView.LayoutParams(-1, -1));
                return new k_2(player);
            }

            @Override
            public void onBindViewHolder(k_2 holder, int position) {
                holder.c.bind(position + 1, d_2.this.title + " 第" + (position + 1) + "集");
            }

            @Override
            public int getItemCount() {
                return d_2.this.total;
            }
        });
        m.k = list;
        u.addView(list, new FrameLayout.LayoutParams(-1, -1));
    }

    /** The player of the row at position (0-based), when it is laid out. */
    public a_2 playerAt(int position) {
        RecyclerView.ViewHolder h = m.k.findViewHolderForAdapterPosition(position);
        return h instanceof k_2 ? ((k_2) h).c : null;
    }
}
