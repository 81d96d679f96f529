/*
 * Shows the chat profile screen with the status bar set up and the base activity's styling
 * applied, and a close button that finishes the activity.
 */
package com.obbevel.mygold.chat;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.obbevel.mygold.BaseActivity;
import com.obbevel.mygold.ui.ActivityStyler;
import com.obbevel.spdq.R;

public class ChatProfileActivity extends BaseActivity {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        needStatusBarSetup = true;
        // Any saved state is emptied before the base class sees it, so the screen starts fresh
        // instead of restoring its earlier state.
        if (savedInstanceState != null) {
            savedInstanceState.clear();
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_profile);
        ActivityStyler.apply(this);

        // The close button is made visible explicitly here.
        findViewById(R.id.close).setVisibility(View.VISIBLE);
        findViewById(R.id.close).setOnClickListener((v)->{
            this.onCloseClicked(v);
        });
    }

    private void onCloseClicked(View v) {
        finish();
    }
}
