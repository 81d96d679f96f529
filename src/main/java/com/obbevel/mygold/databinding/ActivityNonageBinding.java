/*
 * Holds the six child views of activity_nonage and its ConstraintLayout root, so callers skip
 * repeated id lookups. Both inflate overloads inflate the layout and pass the root to bind. bind
 * looks up each required id in turn and builds the object only when all are found. Otherwise it
 * throws, naming the first id it could not find.
 */
package com.obbevel.mygold.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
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
 * Typed references to the views of activity_nonage.
 * Every field is non-null once bind returns.
 */
public final class ActivityNonageBinding implements ViewBinding {
  /**
   * getRoot returns this view; bind casts the inflated root to ConstraintLayout, so the layout's
   * top element must be one or a ClassCastException follows.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final CheckBox agreeCheckBox;

  @NonNull
  public final LinearLayout agreeLayout;

  @NonNull
  public final TextView agreementText;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final TextView openButton;

  @NonNull
  public final TextView topView;

  /**
   * Takes views that are already resolved and checks nothing; bind is where missing views are
   * caught.
   */
  public ActivityNonageBinding(@NonNull ConstraintLayout rootView, @NonNull CheckBox agreeCheckBox, @NonNull LinearLayout agreeLayout, @NonNull TextView agreementText, @NonNull ImageView backButton, @NonNull TextView openButton, @NonNull TextView topView) {
    this.rootView = rootView;
    this.agreeCheckBox = agreeCheckBox;
    this.agreeLayout = agreeLayout;
    this.agreementText = agreementText;
    this.backButton = backButton;
    this.openButton = openButton;
    this.topView = topView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNonageBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root comes back detached and nothing is added anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNonageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the parent only supplies layout params and the view is
    // added by hand just below; passing attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_nonage, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNonageBinding bind(@NonNull View rootView) {
    // Holds the resource id of the lookup in progress, so after a break it still names the view
    // that was missing.
    int id;
    missingId: {
      // Lookups run in alphabetical order of id name and stop at the first miss; e.g. a layout
      // lacking back_button passes three lookups and then reports back_button.
      id = R.id.agree_check_box;
      CheckBox agreeCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (agreeCheckBox == null) {
        break missingId;
      }

      id = R.id.agree_layout;
      LinearLayout agreeLayout = ViewBindings.findChildViewById(rootView, id);
      if (agreeLayout == null) {
        break missingId;
      }

      id = R.id.agreement_text;
      TextView agreementText = ViewBindings.findChildViewById(rootView, id);
      if (agreementText == null) {
        break missingId;
      }

      id = R.id.back_button;
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.open_button;
      TextView openButton = ViewBindings.findChildViewById(rootView, id);
      if (openButton == null) {
        break missingId;
      }

      id = R.id.top_view;
      TextView topView = ViewBindings.findChildViewById(rootView, id);
      if (topView == null) {
        break missingId;
      }

      // Reached only when all six lookups returned a view.
      return new ActivityNonageBinding((ConstraintLayout) rootView, agreeCheckBox, agreeLayout, agreementText, backButton, openButton, topView);
    }
    // Turns the numeric id into its package:type/name text for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
