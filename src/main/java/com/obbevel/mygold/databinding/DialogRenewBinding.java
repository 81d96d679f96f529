/*
 * Gives typed, direct access to the views of the dialog_renew layout, so callers skip repeated
 * findViewById calls. Both inflate overloads build the tree from R.layout.dialog_renew and pass
 * its root to bind. bind can also be used alone on a tree inflated elsewhere. It finds five
 * children by id, then hands them with the root to the constructor, which only stores them in
 * final fields.
 */
package com.obbevel.mygold.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obbevel.mygold.ui.BreatheTextView;
import com.obbevel.spdq.R;

/**
 * Typed references to the views of dialog_renew.
 * Every field is non-null once bind returns.
 */
public final class DialogRenewBinding implements ViewBinding {
  /**
   * The exact object passed to bind, cast to ConstraintLayout; getRoot returns it as the top of
   * the tree that the other fields live under.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final BreatheTextView btnRenew;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final RecyclerView rvTimeNodes;

  @NonNull
  public final TextView tvTips;

  @NonNull
  public final TextView tvTitle;

  public DialogRenewBinding(@NonNull ConstraintLayout rootView, @NonNull BreatheTextView btnRenew, @NonNull ImageView ivClose, @NonNull RecyclerView rvTimeNodes, @NonNull TextView tvTips, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnRenew = btnRenew;
    this.ivClose = ivClose;
    this.rvTimeNodes = rvTimeNodes;
    this.tvTips = tvTips;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogRenewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogRenewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false lets the parent supply layout params for the root without
    // adding it; the add happens below only on request, and then parent must be non-null or
    // addView throws NullPointerException.
    View root = inflater.inflate(R.layout.dialog_renew, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogRenewBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its id before searching, so a break leaves id on the first view not found;
    // if both iv_close and tv_tips are missing, the message names iv_close because it is checked
    // earlier.
    missingId: {
      id = R.id.btn_renew;
      BreatheTextView btnRenew = ViewBindings.findChildViewById(rootView, id);
      if (btnRenew == null) {
        break missingId;
      }

      id = R.id.iv_close;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.rv_time_nodes;
      RecyclerView rvTimeNodes = ViewBindings.findChildViewById(rootView, id);
      if (rvTimeNodes == null) {
        break missingId;
      }

      id = R.id.tv_tips;
      TextView tvTips = ViewBindings.findChildViewById(rootView, id);
      if (tvTips == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Throws ClassCastException if the given root is not a ConstraintLayout.
      return new DialogRenewBinding((ConstraintLayout) rootView, btnRenew, ivClose, rvTimeNodes, tvTips, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
