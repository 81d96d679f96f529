/*
 * Shows the game center layout and turns the embedded GameCenterFragment's back control into a
 * visible button that closes the activity.
 */
package com.obbevel.mygold;

import android.os.Bundle;
import android.view.View;

import com.obbevel.mygold.utils.SafeClickListener;
import com.obbevel.spdq.R;

public class GameCenterActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_center);
        // Relies on the fragment's view already existing when setContentView returns, because
        // rootView is read straight away.
        GameCenterFragment fragment = (GameCenterFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
        View rootView = fragment.rootView;
        View back = rootView.findViewById(R.id.money_income_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                finish();
            }
        });
    }
}
