package com.obbevel.mygold.buy;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.obbevel.mygold.BaseActivity;

/**
 * The VIP purchase page (the "select" action): a full-screen holder for ViPBuyFragment, which
 * loads the offer, takes the choice and posts the pay action, and finishes this page on back or
 * close.
 */
public class BuyActivity extends BaseActivity {

    public ViPBuyFragment buyFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(View.generateViewId());
        setContentView(container);
        buyFragment = new ViPBuyFragment();
        addOrShowFragment(buyFragment, container.getId());
    }
}
