package com.obbevel.mygold;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obbevel.mygold.ui.BaseFragment;

/**
 * A page of Android's WebView, used inside the web screens' layouts and as a main-screen tab.
 * Links open in the same view (other schemes go to the app that handles them); the page's title
 * and load progress go to the listeners. As a tab it loads its url when its view is made and,
 * when reloadOnShow is set, loads it again each time the tab is shown again.
 */
public class WebViewFragment extends BaseFragment {

    private static final String ARG_URL = "url";
    private static final String ARG_RELOAD_ON_SHOW = "reloadOnShow";

    public interface OnTitleListener {
        void onTitle(String title);
    }

    public interface OnProgressListener {
        void onProgress(int progress);
    }

    private WebView webView;
    private String pendingUrl;
    private OnTitleListener titleListener;
    private OnProgressListener progressListener;

    public WebViewFragment() {
    }

    public WebViewFragment(String url) {
        this(url, true);
    }

    public WebViewFragment(String url, boolean reloadOnShow) {
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        args.putBoolean(ARG_RELOAD_ON_SHOW, reloadOnShow);
        setArguments(args);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        webView = new WebView(inflater.getContext());
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        prepare();
        String url = pendingUrl;
        if (url == null && getArguments() != null) {
            url = getArguments().getString(ARG_URL);
        }
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
        pendingUrl = null;
        return webView;
    }

    /** Sets the page up: JavaScript, storage and the clients that keep links and report. */
    @SuppressLint("SetJavaScriptEnabled")
    public void prepare() {
        if (webView == null) {
            return;
        }
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url == null || url.startsWith("http://") || url.startsWith("https://")) {
                    return false;
                }
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception ignored) {
                    // No app handles this link.
                }
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (titleListener != null) {
                    titleListener.onTitle(title);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (progressListener != null) {
                    progressListener.onProgress(newProgress);
                }
            }
        });
    }

    /** Loads the url now, or when the view is made if it isn't yet. */
    public void loadUrl(String url) {
        if (webView != null) {
            if (!TextUtils.isEmpty(url)) {
                webView.loadUrl(url);
            }
        } else {
            pendingUrl = url;
        }
    }

    public String getUrl() {
        if (webView != null && webView.getUrl() != null) {
            return webView.getUrl();
        }
        return pendingUrl;
    }

    public boolean canGoBack() {
        return webView != null && webView.canGoBack();
    }

    public void goBack() {
        if (webView != null) {
            webView.goBack();
        }
    }

    public void setOnTitleReceivedListener(OnTitleListener listener) {
        titleListener = listener;
    }

    public void setOnProgressChangedListener(OnProgressListener listener) {
        progressListener = listener;
    }

    @Override
    public void onVisibleExceptFirst() {
        super.onVisibleExceptFirst();
        if (webView != null && getArguments() != null && getArguments().getBoolean(ARG_RELOAD_ON_SHOW)) {
            webView.reload();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }
}
