package com.obbevel.mygold.comment;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The round avatar the comment, message and search layouts use: de.hdodenhof's CircleImageView
 * under the name the layouts inflate.
 */
public class CircleImageView extends de.hdodenhof.circleimageview.CircleImageView {

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
