package com.obbevel.mygold;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.sdk.dp.DPWidgetDrawParams;
import com.bytedance.sdk.dp.IDPWidget;
import com.obbevel.mygold.ui.BaseFragment;
import com.obbevel.mygold.utils.DPWidgetManager;

/**
 * The "feed" tab: the full-screen short-video feed (draw widget) of the content SDK. The feed
 * plays while the tab is shown and pauses while it is hidden.
 */
public class TTVideoFragment extends BaseFragment {
    public FrameLayout container;
    public IDPWidget drawWidget;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
        container = new FrameLayout(inflater.getContext());
        container.setId(View.generateViewId());
        return container;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initDrawWidget();
    }

    public final void initDrawWidget() {
        if (drawWidget != null || container == null) {
            return;
        }
        drawWidget = DPWidgetManager.getInstance().createDraw(DPWidgetDrawParams.obtain());
        if (drawWidget != null) {
            getChildFragmentManager().beginTransaction().replace(container.getId(), drawWidget.getFragment()).commitNowAllowingStateLoss();
        }
    }

    public void onTabShown() {
        initDrawWidget();
        if (drawWidget != null && drawWidget.getFragment().isAdded()) {
            getChildFragmentManager().beginTransaction().show(drawWidget.getFragment()).commitNowAllowingStateLoss();
        }
    }

    public void onTabHidden() {
        if (drawWidget != null && drawWidget.getFragment().isAdded()) {
            getChildFragmentManager().beginTransaction().hide(drawWidget.getFragment()).commitNowAllowingStateLoss();
        }
    }

    @Override
    public void onDestroyView() {
        if (drawWidget != null) {
            drawWidget.destroy();
            drawWidget = null;
        }
        super.onDestroyView();
    }
}
