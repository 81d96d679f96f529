package com.obbevel.mygold.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The main screen's banner slot above the tabs; the banner ad or notice is placed inside it.
 */
public class NoticeBannerView extends FrameLayout {

    public NoticeBannerView(Context context) {
        super(context);
    }

    public NoticeBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoticeBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
