/*
 * Shows a bottom sheet with a line counting the entries in comments and a tap-to-write bar under
 * it. Tapping the bar opens CommentInputDialog for targetId. Each item that dialog hands back is
 * appended to comments, and the count line is redrawn. The layout is built in code, and countView
 * only exists once onCreateView has run. The fields are public and are read when the view is built
 * or the input opens, so set them before the sheet is shown.
 */
package com.obbevel.mygold.comment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.obbevel.mygold.service.CommentItem;
import com.obbevel.mygold.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The bottom sheet of comments on a target (targetId, targetType): the comments written here and
 * an input bar that opens CommentInputDialog to post a new one.
 */
public class CommentDialog extends BottomSheetDialogFragment {
    public String targetId;
    public String targetType;
    /**
     * Read by updateCount when the view is built, so items added before showing are counted; the
     * input listener also appends here.
     */
    public List<CommentItem> comments = new ArrayList<>();
    /**
     * Null until onCreateView assigns it, which is why updateCount checks it.
     */
    private TextView countView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        // One 16dp value, converted to pixels, serves as the root padding; the input bar uses it
        // on its sides and half of it above and below.
        int pad = DisplayUtils.dpToPx(16);
        root.setPadding(pad, pad, pad, pad);

        countView = new TextView(inflater.getContext());
        countView.setGravity(Gravity.CENTER);
        countView.setTextSize(15);
        root.addView(countView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(160)));

        TextView input = new TextView(inflater.getContext());
        input.setText("说点什么...");
        input.setTextColor(Color.GRAY);
        input.setPadding(pad, pad / 2, pad, pad / 2);
        input.setBackgroundColor(0xFFF2F2F2);
        input.setOnClickListener(v -> openInput());
        root.addView(input, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Shows any prefilled comments at once instead of waiting for the first new one.
        updateCount();
        return root;
    }

    private void openInput() {
        // requireContext throws if the fragment is no longer attached, so this only runs from a
        // live view's click.
        CommentInputDialog dialog = new CommentInputDialog(requireContext());
        dialog.targetId = targetId;
        // Adds each posted item to the shared list and redraws the count right away.
        dialog.setListener(item -> {
            comments.add(item);
            updateCount();
        });
        dialog.show();
    }

    private void updateCount() {
        if (countView != null) {
            // An empty list shows the invitation text; otherwise the size comes first, e.g. three
            // items show "3 条评论".
            countView.setText(comments.isEmpty() ? "还没有评论，快来抢沙发" : comments.size() + " 条评论");
        }
    }
}
