/*
 * Builds the page in code, without a layout file. The root is a vertical white LinearLayout
 * holding a header row, with a hidden back icon and a title, and a centered placeholder text that
 * fills the rest. The built view is also kept in a public field.
 */
package com.obbevel.mygold;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obbevel.mygold.ui.BaseFragment;
import com.obbevel.mygold.utils.DisplayUtils;
import com.obbevel.spdq.R;

/**
 * The "game"/"games" tab and the page of GameCenterActivity: a header with a back control (hidden
 * in the tab; the activity shows it) and the games area, empty while no game is offered.
 */
public class GameCenterFragment extends BaseFragment {
    /**
     * Stays null until onCreateView has run.
     */
    public View rootView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout header = new LinearLayout(inflater.getContext());
        header.setGravity(Gravity.CENTER_VERTICAL);
        // 12 dp converted to pixels, used as the header's padding on all sides and as the gap
        // before the title.
        int pad = DisplayUtils.dpToPx(12);
        header.setPadding(pad, pad, pad, pad);
        ImageView back = new ImageView(inflater.getContext());
        // The id lets this view be found with findViewById. It starts GONE, so it takes no space
        // and the title sits at the header's left padding.
        back.setId(R.id.money_income_back);
        back.setImageResource(android.R.drawable.ic_media_previous);
        back.setVisibility(View.GONE);
        int size = DisplayUtils.dpToPx(32);
        header.addView(back, new LinearLayout.LayoutParams(size, size));
        TextView title = new TextView(inflater.getContext());
        title.setText("游戏中心");
        title.setTextSize(18);
        title.setTextColor(Color.BLACK);
        title.setPadding(pad, 0, 0, 0);
        header.addView(title);
        root.addView(header);

        TextView empty = new TextView(inflater.getContext());
        empty.setText("暂无游戏");
        empty.setGravity(Gravity.CENTER);
        // A height of 0 with weight 1 gives the placeholder all vertical space left below the
        // header, so its text is centered in that area.
        root.addView(empty, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        rootView = root;
        return root;
    }
}
