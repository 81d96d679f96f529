/*
 * Hosts a WebViewFragment that loads the url from the intent, with a title bar above it. onCreate
 * prepares the fragment, loads the url, reports it through DjxSdkManager, and seeds the title from
 * the intent's title extra. After that, titles the page reports replace the seeded title through
 * setTextIfChanged. The back icon and the hardware back key step back through the web history, and
 * finish only when there is none; the close icon always finishes.
 */
package com.obbevel.mygold;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.obbevel.mygold.utils.DjxSdkManager;
import com.obbevel.spdq.R;

public class WebviewActivityPlus extends BaseActivity {
    public WebViewFragment webFragment;

    /**
     * Ignores null, empty and "404" titles, so a failed page does not overwrite the current title;
     * for example, a received "404" leaves the bar unchanged. It also skips setText when the text
     * already matches.
     */
    public static void setTextIfChanged(TextView view, String text) {
        if (Strings.isNullOrEmpty(text) || TextUtils.equals(text, "404")) return;
        CharSequence prev = view.getText();
        if (prev != null && prev.toString().equals(text)) return;
        view.setText(text);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_webview_plus);
        webFragment = (WebViewFragment) getSupportFragmentManager().findFragmentById(R.id.webviewFragment);
        webFragment.prepare();
        final String url = getIntent().getStringExtra("url");
        webFragment.loadUrl(url);
        DjxSdkManager.reportIfPrivacyAgreed(url);

        TextView titleView = findViewById(com.kwad.sdk.R.id.title);
        titleView.setText(Strings.nullToEmpty(getIntent().getStringExtra("title")));
        webFragment.setOnTitleReceivedListener(title -> setTextIfChanged(titleView, title));

        findViewById(R.id.img_close).setOnClickListener(this::onCloseClicked);
        findViewById(R.id.img_back).setOnClickListener(this::onBackClicked);
    }

    private void onCloseClicked(View view) {
        finish();
    }

    private void onBackClicked(View view) {
        // Mirrors the hardware back key below, so both routes step back through the web history
        // the same way.
        if (webFragment.canGoBack()) {
            webFragment.goBack();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (webFragment.canGoBack()) {
                    webFragment.goBack();
                    return true;
                }
            }
            // Keys other than back, and back with no history left, fall through to the superclass.
            return super.onKeyDown(keyCode, event);
        } catch (Exception err) {
            err.printStackTrace();
        }
        return true;
    }
}
