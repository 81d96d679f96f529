/*
 * setConsecutiveNumber replaces the list with the numbers 1 to number. Each number is drawn as a
 * square orange cell with white text, built in code rather than inflated.
 */
package com.obbevel.kdvideo;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The streak ("连对") row: one cell per correct answer in a row, 1 up to the streak length.
 */
public class LianduiAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {
    public LianduiAdapter() {
        // Layout id 0 is never inflated, because onCreateDefViewHolder builds every cell itself.
        super(0);
    }

    public void setConsecutiveNumber(int number) {
        List<Integer> cells = new ArrayList<>();
        // For example, number 3 gives [1, 2, 3]; 0 or a negative number gives an empty list, which
        // clears the row.
        for (int i = 1; i <= number; i++) {
            cells.add(i);
        }
        setList(cells);
    }

    @NonNull
    @Override
    protected BaseViewHolder onCreateDefViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView cell = new TextView(parent.getContext());
        // 24 dp in pixels: at density 3.0 each cell is 72 px square.
        int size = (int) (24 * parent.getResources().getDisplayMetrics().density);
        cell.setLayoutParams(new ViewGroup.MarginLayoutParams(size, size));
        cell.setGravity(Gravity.CENTER);
        cell.setTextColor(Color.WHITE);
        cell.setBackgroundColor(Color.parseColor("#FF8A00"));
        return createBaseViewHolder(cell);
    }

    /**
     * The cell is the holder's itemView itself, so it is cast directly rather than looked up by
     * id.
     */
    @Override
    protected void convert(@NonNull BaseViewHolder holder, Integer number) {
        ((TextView) holder.itemView).setText(String.valueOf(number));
    }
}
