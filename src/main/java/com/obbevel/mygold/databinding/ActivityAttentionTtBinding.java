/*
 * Binds the activity_attention_tt layout, holding typed references to its root ConstraintLayout
 * and five required child views. inflate builds the view tree and passes it to bind. bind looks up
 * each child by id among the root's descendants and either builds the binding or throws, naming
 * the first id it could not find.
 */
package com.obbevel.mygold.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obbevel.mygold.view.imageview.view.LoadImageView;
import com.obbevel.spdq.R;

public final class ActivityAttentionTtBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout flContent;

  @NonNull
  public final LoadImageView imgBack;

  @NonNull
  public final View titleBg;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView viewStatusBar;

  public ActivityAttentionTtBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout flContent, @NonNull LoadImageView imgBack, @NonNull View titleBg,
      @NonNull TextView tvTitle, @NonNull TextView viewStatusBar) {
    this.rootView = rootView;
    this.flContent = flContent;
    this.imgBack = imgBack;
    this.titleBg = titleBg;
    this.tvTitle = tvTitle;
    this.viewStatusBar = viewStatusBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAttentionTtBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAttentionTtBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated with attach false, so the parent only supplies layout params; the view is
    // added to the parent by hand next, and only when asked, in which case the parent must not be
    // null.
    View root = inflater.inflate(R.layout.activity_attention_tt, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAttentionTtBinding bind(@NonNull View rootView) {
    int id;
    // Labeled block: a failed lookup breaks out while id still holds the id that failed, so the
    // code after the block can report it.
    missingId: {
      id = R.id.fl_content;
      FrameLayout flContent = ViewBindings.findChildViewById(rootView, id);
      if (flContent == null) {
        break missingId;
      }

      id = R.id.img_back;
      LoadImageView imgBack = ViewBindings.findChildViewById(rootView, id);
      if (imgBack == null) {
        break missingId;
      }

      id = R.id.title_bg;
      View titleBg = ViewBindings.findChildViewById(rootView, id);
      if (titleBg == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.view_status_bar;
      TextView viewStatusBar = ViewBindings.findChildViewById(rootView, id);
      if (viewStatusBar == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a ConstraintLayout; a root of any other type throws
      // ClassCastException here.
      return new ActivityAttentionTtBinding((ConstraintLayout) rootView, flContent, imgBack, titleBg,
          tvTitle, viewStatusBar);
    }
    // getResourceName gives the full package:type/entry name, which goes into the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
