package com.obbevel.mygold.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obbevel.spdq.R;

/**
 * Typed references to the views of withdraw_ok.
 * rootLayout is the same view as the root.
 * Every field is non-null once bind returns.
 */
public final class WithdrawOkBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final FrameLayout titleFrame;

  @NonNull
  public final ImageView titleImageAlt;

  @NonNull
  public final ImageView titleImageView;

  @NonNull
  public final TextView titleTextView;

  @NonNull
  public final TextView titleView;

  public WithdrawOkBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout rootLayout, @NonNull FrameLayout titleFrame, @NonNull ImageView titleImageAlt, @NonNull ImageView titleImageView, @NonNull TextView titleTextView, @NonNull TextView titleView) {
    this.rootView = rootView;
    this.rootLayout = rootLayout;
    this.titleFrame = titleFrame;
    this.titleImageAlt = titleImageAlt;
    this.titleImageView = titleImageView;
    this.titleTextView = titleTextView;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WithdrawOkBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WithdrawOkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.withdraw_ok, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WithdrawOkBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.title_frame;
      FrameLayout titleFrame = ViewBindings.findChildViewById(rootView, id);
      if (titleFrame == null) {
        break missingId;
      }

      id = R.id.title_image_alt;
      ImageView titleImageAlt = ViewBindings.findChildViewById(rootView, id);
      if (titleImageAlt == null) {
        break missingId;
      }

      id = R.id.title_image_view;
      ImageView titleImageView = ViewBindings.findChildViewById(rootView, id);
      if (titleImageView == null) {
        break missingId;
      }

      id = R.id.title_text_view;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      id = R.id.title_view;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      LinearLayout rootLayout = (LinearLayout) rootView;

      return new WithdrawOkBinding((LinearLayout) rootView, rootLayout, titleFrame, titleImageAlt, titleImageView, titleTextView, titleView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
