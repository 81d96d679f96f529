/*
 * Shows a full-screen translucent welcome screen with three tappable areas. The withDrawLayout
 * area logs a click, calls loginWithWechatSilent and finishes this activity. The user-policy and
 * privacy-policy links each log a click and open PrivacyWebActivity with the matching policy url.
 * The start, stop and destroy overrides only call through to the superclass.
 */
package com.obbevel.mygold;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.obbevel.mygold.utils.SafeClickListener;
import com.obbevel.spdq.R;

public class WelcomeActivity extends BaseActivity {
    public long exitTime = 0L;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the value is already in place for anything BaseActivity
        // does during its own onCreate.
        needStatusBarSetup = false;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.welcome);
        // A translucent pixel format plus the fullscreen and translucent-status flags let the
        // welcome layout cover the whole screen.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        findViewById(R.id.withDrawLayout).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                report("loginWechat", "click", null);
                loginWithWechatSilent();
                // finish is called as soon as loginWithWechatSilent returns, so this screen leaves
                // the back stack whatever the login outcome.
                finish();
            }
        });


        findViewById(R.id.user_policy).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                report("click", "userpolicy", null);
                // Both policy links open PrivacyWebActivity; they differ only in the url extra and
                // the reported event label.
                Intent intent = new Intent(WelcomeActivity.this, PrivacyWebActivity.class);
                intent.putExtra("url", "https://www.policy-host.example/html/user-policy-daquan.html");
                startActivity(intent);
            }
        });

        findViewById(R.id.privacy_policy).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                report("click", "privacypolicy", null);
                Intent intent = new Intent(WelcomeActivity.this, PrivacyWebActivity.class);
                intent.putExtra("url", "https://www.policy-host.example/html/privacy-policy-daquan.html");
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
