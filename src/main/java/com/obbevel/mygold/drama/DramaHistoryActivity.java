/*
 * Hosts a new DramaHistoryFragment in the fl_content container of the drama history screen each
 * time onCreate runs.
 */
package com.obbevel.mygold.drama;

import android.os.Bundle;

import com.obbevel.mygold.BaseActivity;
import com.obbevel.spdq.R;

public class DramaHistoryActivity extends BaseActivity {

    public DramaHistoryFragment historyFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drama_history);
        historyFragment = new DramaHistoryFragment();
        addOrShowFragment(historyFragment, R.id.fl_content);

    }
}
