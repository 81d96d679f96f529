/*
 * setStyleV2 rebuilds the row from scratch. Each media item gets an 80dp square cell with its
 * image loaded by Glide and a dark "×" mark in the top-right corner. Tapping the mark removes only
 * that cell and reports the media id. The list is not kept here, so the caller has to drop the
 * item from its own list, or the next setStyleV2 with the same list shows it again.
 */
package com.obbevel.mygold.ui.duoduo;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.List;

/**
 * Row of the picked pictures of a post. Each thumbnail has a delete mark; deleting removes the
 * thumbnail and tells the listener the media id.
 */
public class DImageView extends LinearLayout {
    public interface DeleteListener {
        void onDelete(long id);
    }

    private DeleteListener deleteListener;

    public DImageView(Context context) {
        this(context, null);
    }

    public DImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setDeleteListener(DeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    /** Shows the given media, replacing what was shown. */
    public void setStyleV2(List<LocalMedia> media) {
        // Old cells are cleared first, so a null list leaves the row empty.
        removeAllViews();
        if (media == null) {
            return;
        }
        // The cell size is 80dp and the gap 6dp; the delete mark is gap × 4, about 24dp square.
        int size = (int) (80 * getResources().getDisplayMetrics().density);
        int gap = (int) (6 * getResources().getDisplayMetrics().density);
        for (LocalMedia item : media) {
            FrameLayout cell = new FrameLayout(getContext());
            LayoutParams lp = new LayoutParams(size, size);
            // Every cell, the last one included, gets the right margin.
            lp.rightMargin = gap;
            addView(cell, lp);

            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // The compressed file is shown when there is one, otherwise the original path.
            String path = item.getCompressPath() != null ? item.getCompressPath() : item.getPath();
            Glide.with(image).load(path).into(image);

            TextView delete = new TextView(getContext());
            delete.setText("×");
            delete.setTextColor(Color.WHITE);
            delete.setBackgroundColor(0x88000000);
            delete.setGravity(Gravity.CENTER);
            cell.addView(delete, new FrameLayout.LayoutParams(gap * 4, gap * 4, Gravity.TOP | Gravity.END));
            // The lambda captures its own cell and item, so each mark removes only its own cell.
            // Once the cell is removed, its mark can no longer be tapped.
            delete.setOnClickListener(v -> {
                removeView(cell);
                if (deleteListener != null) {
                    deleteListener.onDelete(item.getId());
                }
            });
        }
    }
}
