/*
 * Holds the views of activity_nonage_set_password, including a PasswordInputView and a
 * ShapeTextView, under a ConstraintLayout root. inflate inflates the layout detached, adds it to
 * the parent only on request, and hands it to bind. bind resolves the six ids one after another.
 * If any lookup comes back null, it reports that id in a NullPointerException instead of returning
 * a partly filled object.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obbevel.mygold.nonage.PasswordInputView;
import com.obbevel.mygold.view.baseView.ShapeTextView;
import com.obbevel.spdq.R;

/**
 * Typed references to the views of activity_nonage_set_password.
 * Every field is non-null once bind returns.
 */
public final class ActivityNonageSetPasswordBinding implements ViewBinding {
  /**
   * bind casts the layout root to ConstraintLayout, so the top element of the layout has to be
   * that class.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView backButton;

  /**
   * Typed as ShapeTextView; if the view under confirm_button is another class, the assignment in
   * bind throws ClassCastException rather than taking the missing-view path.
   */
  @NonNull
  public final ShapeTextView confirmButton;

  @NonNull
  public final TextView descText;

  /**
   * Same rule as confirmButton: the layout must declare a PasswordInputView under password_input.
   */
  @NonNull
  public final PasswordInputView passwordInput;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView topView;

  /**
   * Stores the given views without checking; only bind verifies that each was present.
   */
  public ActivityNonageSetPasswordBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView backButton, @NonNull ShapeTextView confirmButton, @NonNull TextView descText, @NonNull PasswordInputView passwordInput, @NonNull TextView titleText, @NonNull TextView topView) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.confirmButton = confirmButton;
    this.descText = descText;
    this.passwordInput = passwordInput;
    this.titleText = titleText;
    this.topView = topView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNonageSetPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent and no attach.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNonageSetPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches by itself; when attachToParent is true the root is added here,
    // which needs parent to be non-null.
    View root = inflater.inflate(R.layout.activity_nonage_set_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNonageSetPasswordBinding bind(@NonNull View rootView) {
    // Updated before every lookup so that, when the labelled block is left early, it identifies
    // the lookup that failed.
    int id;
    missingId: {
      id = R.id.back_button;
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.confirm_button;
      // findChildViewById gives null when no view under rootView has this id, which triggers the
      // break.
      ShapeTextView confirmButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }

      id = R.id.desc_text;
      TextView descText = ViewBindings.findChildViewById(rootView, id);
      if (descText == null) {
        break missingId;
      }

      id = R.id.password_input;
      PasswordInputView passwordInput = ViewBindings.findChildViewById(rootView, id);
      if (passwordInput == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.top_view;
      TextView topView = ViewBindings.findChildViewById(rootView, id);
      if (topView == null) {
        break missingId;
      }

      // Only reached when every one of the six views was found.
      return new ActivityNonageSetPasswordBinding((ConstraintLayout) rootView, backButton, confirmButton, descText, passwordInput, titleText, topView);
    }
    // For example, without title_text the first four lookups succeed, then the message ends with
    // the resource name of title_text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
