/*
 * Screen that hosts a content SDK user-profile widget. onCreate reads a title and a type from the
 * intent extras, and initPage fits the status bar, binds the back button and calls createWidget.
 * "follow" maps to the focus page and "favorite" to the favorite-video page; the widget is created
 * through DPSdk and attachFragment places its fragment in fl_content. Any other type, an
 * uninitialized DPWidgetManager or an already existing widget leaves the content area empty.
 */
package com.obbevel.mygold;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.bytedance.sdk.dp.DPSdk;
import com.bytedance.sdk.dp.DPWidgetUserProfileParam;
import com.bytedance.sdk.dp.IDPWidget;
import com.obbevel.mygold.databinding.ActivityAttentionTtBinding;
import com.obbevel.mygold.utils.ClickBinder;
import com.obbevel.mygold.utils.DPWidgetManager;
import com.obbevel.mygold.utils.Logger;
import com.obbevel.mygold.utils.Refreshable;
import com.obbevel.mygold.utils.ViewUtils;
import com.obbevel.spdq.R;

import java.util.List;
import java.util.Map;

public class AttentionTTActivity extends BaseActivity implements Refreshable {
    public ActivityAttentionTtBinding binding;
    public IDPWidget dpWidget;
    public boolean loaded = false;
    public String pageTypeName = "";
    public List<Map<String, Object>> videolist;
    public Fragment widgetFragment;

    public final void createWidget(String type) {
        // Keeps one widget per activity; a second call does nothing.
        if (dpWidget != null) {
            return;
        }
        // If the manager is not yet initialized, no widget is made and nothing in this class
        // retries.
        if (!DPWidgetManager.getInstance().isInitialized()) {
            return;
        }

        DPWidgetUserProfileParam.PageType pageType = null;
        // A null type is mapped to "" because switching on a null String throws
        // NullPointerException.
        switch (type == null ? "" : type) {
            case "follow":
                pageType = DPWidgetUserProfileParam.PageType.USER_FOCUS_PAGE;
                break;
            case "favorite":
                pageType = DPWidgetUserProfileParam.PageType.USER_FAVORITE_VIDEO_PAGE;
                break;
        }

        if (pageType == null) {
            return;
        }

        dpWidget = DPSdk.factory().create(DPWidgetUserProfileParam.get().pageType(pageType));
        attachFragment();
    }


    public final void initPage(String pageType) {

        ViewUtils.fitStatusBarHeight(binding.viewStatusBar);
        //点击事件
        viewClick(binding.imgBack);
        //绘制widget
        this.createWidget(pageType);
    }

    public final void attachFragment() {
        if (dpWidget == null) return;
        widgetFragment = dpWidget.getFragment();
        // replace leaves only the widget's fragment in the container. commitAllowingStateLoss lets
        // the commit go through even after state has been saved, at the cost of it possibly not
        // being restored.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, widgetFragment).commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.img_back) {
            report("imgBack", "click", null);
            this.finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityAttentionTtBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        Intent intent = getIntent();

        // Requires the intent to carry extras; getExtras() returning null would throw here. An
        // empty or missing title keeps the layout's own title text.
        if (!TextUtils.isEmpty(intent.getExtras().getString("title"))) {
            binding.tvTitle.setText(intent.getExtras().getString("title"));
        }
        ViewUtils.setStatusBarDarkText(this, false);
        this.initPage(intent.getExtras().getString("type"));
    }

    @Override
    public void onResume() {
        super.onResume();
        if (widgetFragment != null) {
            Logger.info("xxq", "onResume: ");
        }
    }

    public void viewClick(View... args) {
        // Hands the views to ClickBinder together with this activity; onClick then acts on
        // img_back by reporting and finishing.
        ClickBinder.bind(this, args);
    }
}
