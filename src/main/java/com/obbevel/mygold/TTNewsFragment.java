package com.obbevel.mygold;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obbevel.mygold.ui.BaseFragment;

/**
 * The "ttnews" tab: the news feed of the content SDK; its stand-in offers no news feed, so the
 * tab shows the empty state.
 */
public class TTNewsFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        TextView empty = new TextView(inflater.getContext());
        empty.setText("暂无资讯");
        empty.setGravity(Gravity.CENTER);
        return empty;
    }
}
