package com.obbevel.mygold.buy;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.obbevel.mygold.BaseActivity;
import com.obbevel.spdq.R;

/**
 * The VIP purchase page (the "select" action): a full-screen holder for ViPBuyFragment, which
 * loads the offer, takes the choice and posts the pay action, and finishes this page on back or
 * close. A recreated page keeps the fragment the system restored into the same container.
 */
public class BuyActivity extends BaseActivity {

    public ViPBuyFragment buyFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.fragment_container);
        setContentView(container);
        Fragment restored = getSupportFragmentManager().findFragmentByTag(ViPBuyFragment.class.getSimpleName());
        buyFragment = restored instanceof ViPBuyFragment ? (ViPBuyFragment) restored : new ViPBuyFragment();
        addOrShowFragment(buyFragment, container.getId());
    }
}
