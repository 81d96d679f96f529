/*
 * Binds the activity_buy_2 layout, whose only bound view is the root ConstraintLayout itself. The
 * root is exposed twice, as rootView and as contentLayout, and bind does no child lookups.
 */
package com.obbevel.mygold.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.obbevel.spdq.R;

public final class ActivityBuy2Binding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout contentLayout;

  public ActivityBuy2Binding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout contentLayout) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBuy2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBuy2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so the parent only lends its layout params; addView follows only
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_buy_2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBuy2Binding bind(@NonNull View rootView) {
    // With no child lookup that could fail, a null root is the only input bind rejects.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // contentLayout is the root view itself, so both fields refer to the same object.
    ConstraintLayout contentLayout = (ConstraintLayout) rootView;

    return new ActivityBuy2Binding((ConstraintLayout) rootView, contentLayout);
  }
}
