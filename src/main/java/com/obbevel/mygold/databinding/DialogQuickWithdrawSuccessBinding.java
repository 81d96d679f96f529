/*
 * Binds dialog_quick_withdraw_success: an ad FrameLayout, two ImageViews, two LinearLayouts and
 * four TextViews under a ConstraintLayout root. inflate inflates the layout detached, optionally
 * adds it to a parent, and hands it to bind. bind resolves the nine ids one after another. It
 * throws with the first missing id's name rather than returning a binding with gaps.
 */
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obbevel.spdq.R;

/**
 * Typed references to the views of dialog_quick_withdraw_success.
 * Every field is non-null once bind returns.
 */
public final class DialogQuickWithdrawSuccessBinding implements ViewBinding {
  /**
   * bind casts the inflated root to this type, so the layout must have a ConstraintLayout at the
   * top.
   */
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Both it and the two LinearLayouts below are required by bind, even though their content is
   * filled in elsewhere.
   */
  @NonNull
  public final FrameLayout adContainer;

  @NonNull
  public final ImageView btnClose;

  @NonNull
  public final TextView headerExtraView;

  @NonNull
  public final ImageView headerView;

  /**
   * styleOneView and styleZeroView are looked up independently; if either is absent, bind throws,
   * so the layout has to contain both.
   */
  @NonNull
  public final LinearLayout styleOneView;

  @NonNull
  public final LinearLayout styleZeroView;

  @NonNull
  public final TextView tvButton;

  @NonNull
  public final TextView tvDesc;

  @NonNull
  public final TextView tvTitle;

  /**
   * Stores the ten views as given, with no null or type checks; bind is the path that ensures each
   * is present.
   */
  public DialogQuickWithdrawSuccessBinding(@NonNull ConstraintLayout rootView, @NonNull FrameLayout adContainer, @NonNull ImageView btnClose, @NonNull TextView headerExtraView, @NonNull ImageView headerView, @NonNull LinearLayout styleOneView, @NonNull LinearLayout styleZeroView, @NonNull TextView tvButton, @NonNull TextView tvDesc, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.adContainer = adContainer;
    this.btnClose = btnClose;
    this.headerExtraView = headerExtraView;
    this.headerView = headerView;
    this.styleOneView = styleOneView;
    this.styleZeroView = styleZeroView;
    this.tvButton = tvButton;
    this.tvDesc = tvDesc;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogQuickWithdrawSuccessBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so the dialog root comes back detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogQuickWithdrawSuccessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so when attachToParent is true the view is added
    // explicitly and parent must not be null.
    View root = inflater.inflate(R.layout.dialog_quick_withdraw_success, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogQuickWithdrawSuccessBinding bind(@NonNull View rootView) {
    // Reassigned before every lookup, so once a lookup fails and the block is left, it still holds
    // the missing view's id.
    int id;
    missingId: {
      // Lookup order is alphabetical by id name, from ad_container to tv_title; the first miss
      // ends the search.
      id = R.id.ad_container;
      FrameLayout adContainer = ViewBindings.findChildViewById(rootView, id);
      if (adContainer == null) {
        break missingId;
      }

      id = R.id.btn_close;
      ImageView btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.header_extra_view;
      TextView headerExtraView = ViewBindings.findChildViewById(rootView, id);
      if (headerExtraView == null) {
        break missingId;
      }

      // header_view must be an ImageView; a different view class under this id makes the typed
      // assignment throw ClassCastException instead of taking the missing-view path.
      id = R.id.header_view;
      ImageView headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      id = R.id.style_one_view;
      LinearLayout styleOneView = ViewBindings.findChildViewById(rootView, id);
      if (styleOneView == null) {
        break missingId;
      }

      id = R.id.style_zero_view;
      LinearLayout styleZeroView = ViewBindings.findChildViewById(rootView, id);
      if (styleZeroView == null) {
        break missingId;
      }

      // E.g. if tv_button is absent, the six lookups before it succeed, the break fires here, and
      // tv_desc and tv_title are never checked.
      id = R.id.tv_button;
      TextView tvButton = ViewBindings.findChildViewById(rootView, id);
      if (tvButton == null) {
        break missingId;
      }

      id = R.id.tv_desc;
      TextView tvDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvDesc == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Only reached when all nine lookups returned a view.
      return new DialogQuickWithdrawSuccessBinding((ConstraintLayout) rootView, adContainer, btnClose, headerExtraView, headerView, styleOneView, styleZeroView, tvButton, tvDesc, tvTitle);
    }
    // Resolves the id that was left in id into its resource name for the NullPointerException
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
