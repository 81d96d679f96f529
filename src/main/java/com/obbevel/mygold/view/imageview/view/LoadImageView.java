package com.obbevel.mygold.view.imageview.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import java.util.ArrayList;
import java.util.List;

/**
 * An ImageView that loads its picture (a URL or a resource) through Glide. The chainable options
 * set before setImage shape the load: centre crop, a circle or rounded corners, a fixed decode
 * size, and a border drawn over the picture.
 */
public class LoadImageView extends AppCompatImageView {

    private boolean centerCrop;
    private boolean circle;
    private int radius;
    private int overrideWidth;
    private int overrideHeight;
    private int borderWidth;
    private int borderColor;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF borderRect = new RectF();

    public LoadImageView(Context context) {
        super(context);
    }

    public LoadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LoadImageView centerCrop() {
        centerCrop = true;
        return this;
    }

    /** Crops the picture to a circle. */
    public LoadImageView circle() {
        circle = true;
        return this;
    }

    /** Rounds the picture's corners by radius pixels. */
    public LoadImageView setRadius(int radius) {
        this.radius = radius;
        return this;
    }

    /** Draws a border of width pixels in color around the picture (a ring when circular). */
    public LoadImageView setBorder(int width, int color) {
        borderWidth = width;
        borderColor = color;
        invalidate();
        return this;
    }

    public LoadImageView border(int width, int color) {
        return setBorder(width, color);
    }

    /** Decodes the picture at this size in pixels. */
    public LoadImageView resize(int width, int height) {
        overrideWidth = width;
        overrideHeight = height;
        return this;
    }

    public LoadImageView withSize(int width, int height) {
        return resize(width, height);
    }

    /** Loads a picture from a URL (or file path); an empty one clears the view. */
    public LoadImageView setImage(String url) {
        if (TextUtils.isEmpty(url)) {
            clear();
            setImageDrawable(null);
            return this;
        }
        if (canLoad()) {
            apply(Glide.with(getContext()).asBitmap().load(url));
        }
        return this;
    }

    /** Shows a drawable resource; 0 clears the view. */
    public LoadImageView setImage(int resId) {
        if (resId == 0) {
            clear();
            setImageDrawable(null);
            return this;
        }
        if (canLoad()) {
            apply(Glide.with(getContext()).asBitmap().load(resId));
        }
        return this;
    }

    private void apply(RequestBuilder<Bitmap> request) {
        List<Transformation<Bitmap>> transforms = new ArrayList<>();
        if (centerCrop) {
            transforms.add(new CenterCrop());
        }
        if (circle) {
            transforms.add(new CircleCrop());
        } else if (radius > 0) {
            transforms.add(new RoundedCorners(radius));
        }
        if (!transforms.isEmpty()) {
            @SuppressWarnings("unchecked")
            Transformation<Bitmap>[] array = transforms.toArray(new Transformation[0]);
            request = request.transform(array);
        }
        if (overrideWidth > 0 && overrideHeight > 0) {
            request = request.override(overrideWidth, overrideHeight);
        }
        request.into(this);
    }

    private void clear() {
        if (canLoad()) {
            Glide.with(getContext()).clear(this);
        }
    }

    /** Glide refuses loads for an activity that is already destroyed. */
    private boolean canLoad() {
        Context context = getContext();
        return !(context instanceof Activity) || !((Activity) context).isDestroyed();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (borderWidth <= 0) {
            return;
        }
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setColor(borderColor);
        float half = borderWidth / 2f;
        borderRect.set(half, half, getWidth() - half, getHeight() - half);
        if (circle) {
            canvas.drawOval(borderRect, borderPaint);
        } else {
            canvas.drawRoundRect(borderRect, radius, radius, borderPaint);
        }
    }
}
