/*
 * Binds dialog_new_person_6: a CheckBox and seven TextViews inside a ConstraintLayout root.
 * inflate inflates the layout, attaches it if requested, and delegates to bind. bind walks the
 * eight ids in a fixed order. It returns a binding only when every view is found, and otherwise
 * throws naming the first id that was absent.
 */
package com.obbevel.mygold.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obbevel.spdq.R;

/**
 * Typed references to the views of dialog_new_person_6.
 * Every field is non-null once bind returns.
 */
public final class DialogNewPerson6Binding implements ViewBinding {
  /**
   * bind casts the layout root to ConstraintLayout, so the top element must be that class or a
   * ClassCastException is thrown.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView agreementText;

  /**
   * The only non-TextView child; the view under checkbox must be a CheckBox, or the typed
   * assignment in bind throws ClassCastException.
   */
  @NonNull
  public final CheckBox checkbox;

  @NonNull
  public final TextView extraView;

  @NonNull
  public final TextView giveUpButton;

  @NonNull
  public final TextView hintView;

  @NonNull
  public final TextView loginButton;

  @NonNull
  public final TextView skipView;

  @NonNull
  public final TextView titleView;

  /**
   * Takes resolved views as they are and checks none; the guarantee comes from bind.
   */
  public DialogNewPerson6Binding(@NonNull ConstraintLayout rootView, @NonNull TextView agreementText, @NonNull CheckBox checkbox, @NonNull TextView extraView, @NonNull TextView giveUpButton, @NonNull TextView hintView, @NonNull TextView loginButton, @NonNull TextView skipView, @NonNull TextView titleView) {
    this.rootView = rootView;
    this.agreementText = agreementText;
    this.checkbox = checkbox;
    this.extraView = extraView;
    this.giveUpButton = giveUpButton;
    this.hintView = hintView;
    this.loginButton = loginButton;
    this.skipView = skipView;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogNewPerson6Binding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent, so the returned root is not in any hierarchy yet.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogNewPerson6Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, even when attaching; parent only shapes the root's
    // layout params, and addView below does the attaching.
    View root = inflater.inflate(R.layout.dialog_new_person_6, parent, false);
    if (attachToParent) {
      // Throws if attachToParent is true and parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogNewPerson6Binding bind(@NonNull View rootView) {
    // Holds the id of the current lookup, so after a break the message below names that exact
    // view.
    int id;
    missingId: {
      // Eight lookups in alphabetical order of id name; each must return a view before the next
      // runs.
      id = R.id.agreement_text;
      TextView agreementText = ViewBindings.findChildViewById(rootView, id);
      if (agreementText == null) {
        break missingId;
      }

      id = R.id.checkbox;
      CheckBox checkbox = ViewBindings.findChildViewById(rootView, id);
      if (checkbox == null) {
        break missingId;
      }

      id = R.id.extra_view;
      TextView extraView = ViewBindings.findChildViewById(rootView, id);
      if (extraView == null) {
        break missingId;
      }

      id = R.id.give_up_button;
      TextView giveUpButton = ViewBindings.findChildViewById(rootView, id);
      if (giveUpButton == null) {
        break missingId;
      }

      id = R.id.hint_view;
      TextView hintView = ViewBindings.findChildViewById(rootView, id);
      if (hintView == null) {
        break missingId;
      }

      id = R.id.login_button;
      TextView loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      // E.g. with skip_view missing, the first six lookups pass and the block breaks here, so
      // skip_view is reported and title_view is never looked up.
      id = R.id.skip_view;
      TextView skipView = ViewBindings.findChildViewById(rootView, id);
      if (skipView == null) {
        break missingId;
      }

      id = R.id.title_view;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      // Reached only after all eight views were found.
      return new DialogNewPerson6Binding((ConstraintLayout) rootView, agreementText, checkbox, extraView, giveUpButton, hintView, loginButton, skipView, titleView);
    }
    // Gives the package:type/name form of the id for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
