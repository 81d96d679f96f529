/*
 * Binds dialog_home_invite: a Banner, a LottieAnimationView and a close ImageView under a
 * ConstraintLayout root. inflate creates the view tree detached, attaches it only when asked, and
 * then calls bind. bind requires all three ids to be present. Otherwise it throws with the name of
 * the first one missing.
 */
package com.obbevel.mygold.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.obbevel.spdq.R;
import com.youth.banner.Banner;

/**
 * Typed references to the views of dialog_home_invite.
 * Every field is non-null once bind returns.
 */
public final class DialogHomeInviteBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * A third-party Banner view; the view under the banner id must be that class, or the assignment
   * in bind fails with ClassCastException.
   */
  @NonNull
  public final Banner banner;

  /**
   * Same rule as banner: img_animate must be a LottieAnimationView.
   */
  @NonNull
  public final LottieAnimationView imgAnimate;

  @NonNull
  public final ImageView imgClose;

  /**
   * Assigns without validation; bind is what checks for missing views.
   */
  public DialogHomeInviteBinding(@NonNull ConstraintLayout rootView, @NonNull Banner banner, @NonNull LottieAnimationView imgAnimate, @NonNull ImageView imgClose) {
    this.rootView = rootView;
    this.banner = banner;
    this.imgAnimate = imgAnimate;
    this.imgClose = imgClose;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogHomeInviteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogHomeInviteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so when attaching, the root is added by hand below, which requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.dialog_home_invite, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogHomeInviteBinding bind(@NonNull View rootView) {
    // Set before each lookup, so it names the failing view when the block is left early.
    int id;
    missingId: {
      // Order is banner, img_animate, img_close; a missing banner is reported even if the others
      // are also absent.
      id = R.id.banner;
      Banner banner = ViewBindings.findChildViewById(rootView, id);
      if (banner == null) {
        break missingId;
      }

      id = R.id.img_animate;
      LottieAnimationView imgAnimate = ViewBindings.findChildViewById(rootView, id);
      if (imgAnimate == null) {
        break missingId;
      }

      id = R.id.img_close;
      ImageView imgClose = ViewBindings.findChildViewById(rootView, id);
      if (imgClose == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout here, so the layout's top element must be one.
      return new DialogHomeInviteBinding((ConstraintLayout) rootView, banner, imgAnimate, imgClose);
    }
    // Converts the numeric id into its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
