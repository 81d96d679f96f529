/*
 * Shows a tappable red-packet notice as an activity. Tapping the content box opens the main screen
 * with the notice's from, action and param0/param1 extras and closes the notice. A touch anywhere
 * else closes it without opening anything.
 */
package com.obbevel.mygold.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.obbevel.mygold.BaseActivity;
import com.obbevel.mygold.MainActivityV2;
import com.obbevel.mygold.utils.SafeClickListener;
import com.obbevel.spdq.R;

public class RedpacketToastActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redpacket);
        findViewById(R.id.content_box).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                Intent intent = new Intent(RedpacketToastActivity.this, MainActivityV2.class);
                // Each of the four extras is copied as a string and falls back to "" when absent.
                intent.putExtra("from", getIntent().getExtras().getString("from", ""));
                intent.putExtra("action", getIntent().getExtras().getString("action", ""));
                intent.putExtra("param0", getIntent().getExtras().getString("param0", ""));
                intent.putExtra("param1", getIntent().getExtras().getString("param1", ""));
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public void onStart() {
        ChatNoticeHelper.onActivityStart(this);
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Passing 0 for both animations removes the transition when this screen leaves the
        // foreground.
        overridePendingTransition(0, 0);
    }

    /**
     * Only touches not consumed by a view reach this method, so a press outside the clickable
     * content box finishes the notice at once.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            finish();
            return true;
        }
        return super.onTouchEvent(event);
    }
}
