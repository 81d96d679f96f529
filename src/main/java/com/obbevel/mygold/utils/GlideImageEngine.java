package com.obbevel.mygold.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.utils.ActivityCompatHelper;
import com.obbevel.spdq.R;

import transform.CornerTransformation;
import transform.CropTransformation;

/**
 * Engine: Glide LoadEngine
 */
public class GlideImageEngine implements ImageEngine {
    public GlideImageEngine() {
    }

    /**
     * The holder class is initialised on the first getInstance call, so the shared engine is
     * created lazily and only once by class initialisation. The public constructor still allows
     * other instances.
     */
    public static final class SingletonHolder {
        public static final GlideImageEngine INSTANCE = new GlideImageEngine();
    }

    public static GlideImageEngine getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        // Returns without starting a request when the context fails
        // ActivityCompatHelper.assertValidRequest. The same guard makes pause and resume do
        // nothing for such a context.
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        Glide.s(context)
                .u(url)
                .C0(imageView);
    }

    @Override
    public void loadImage(Context context, ImageView imageView, String url, int maxWidth, int maxHeight) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        Glide.s(context)
                .u(url)
                .W(maxWidth, maxHeight)
                .C0(imageView);
    }

    @Override
    public void loadAlbumCover(Context context, String url, ImageView imageView) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        // Covers use a fixed 180 by 180 pair with crop and 8-radius corner transformations. Grid
        // cells use 200 by 200.
        Glide.s(context)
                .c()
                .L0(url)
                .W(180, 180)
                .g0(0.5f)
                .n0(new CropTransformation(), new CornerTransformation(8))
                .X(R.drawable.ps_image_placeholder)
                .C0(imageView);
    }

    @Override
    public void loadGridImage(Context context, String url, ImageView imageView) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        Glide.s(context)
                .u(url)
                .W(200, 200)
                .f()
                .X(R.drawable.ps_image_placeholder)
                .C0(imageView);
    }

    @Override
    public void pauseRequests(Context context) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        Glide.s(context).x();
    }

    @Override
    public void resumeRequests(Context context) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        Glide.s(context).y();
    }
}
