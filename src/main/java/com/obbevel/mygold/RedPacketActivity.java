/*
 * Shows a full-screen, translucent page with a WeChat login entry and links to the user policy and
 * privacy policy pages. Each click is first logged through `report` and then acted on. The login
 * click starts a silent WeChat login and finishes this page at once, without waiting for any
 * result. The policy links open `PrivacyWebActivity` with the page address in the "url" extra and
 * keep this page on the stack. The lifecycle overrides only call through to the base class.
 */
package com.obbevel.mygold;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.obbevel.mygold.utils.PolicyUrls;
import com.obbevel.mygold.utils.SafeClickListener;
import com.obbevel.spdq.R;

public class RedPacketActivity extends BaseActivity {
    public long timestamp = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before `super.onCreate`, so the flag is already in place when the base class
        // runs its own `onCreate`.
        needStatusBarSetup = false;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.red_packet);
        // The window flags and pixel format are applied after the layout is set: the page hides
        // the status bar and draws over a translucent window.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        findViewById(R.id.withDrawLayout).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                report("loginWechat", "click", null);
                loginWithWechatSilent();
                // Finishes immediately after starting the login, so whatever happens next is
                // handled outside this page.
                finish();
            }
        });

        findViewById(R.id.user_policy).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                report("click", "userpolicy", null);
                // Each policy page gets its own address from `PolicyUrls` under the same "url"
                // extra.
                Intent intent = new Intent(RedPacketActivity.this, PrivacyWebActivity.class);
                intent.putExtra("url", PolicyUrls.getUserPolicyUrl());
                startActivity(intent);
            }
        });

        findViewById(R.id.privacy_policy).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                report("click", "privacypolicy", null);
                Intent intent = new Intent(RedPacketActivity.this, PrivacyWebActivity.class);
                intent.putExtra("url", PolicyUrls.getPrivacyPolicyUrl());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
