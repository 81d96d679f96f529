/*
 * Gives typed access to the ConstraintLayout root and nine child views of dialog_select_sex. The
 * inflate overloads build the tree from that layout and pass the root to bind, which finds each
 * child by id in a fixed order and gives them all to the constructor. Two of the children are
 * ShapeTextView, while the rest, including tvButton2, are plain TextView. The views the layout
 * declares under those two ids must therefore be ShapeTextView instances.
 */
package com.obbevel.mygold.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obbevel.mygold.view.baseView.ShapeTextView;
import com.obbevel.spdq.R;

/**
 * Typed references to the views of dialog_select_sex.
 * Every field is non-null once bind returns.
 */
public final class DialogSelectSexBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ShapeTextView tvButton0;

  @NonNull
  public final TextView tvButton0Desc;

  @NonNull
  public final TextView tvButton0SubDesc;

  @NonNull
  public final ShapeTextView tvButton1;

  @NonNull
  public final TextView tvButton1Desc;

  @NonNull
  public final TextView tvButton1SubDesc;

  @NonNull
  public final TextView tvButton2;

  @NonNull
  public final TextView tvJump;

  @NonNull
  public final TextView tvTitle;

  /**
   * Keeps the arguments as passed; nothing here checks them, so constructing directly skips the
   * lookup guarantees that bind gives.
   */
  public DialogSelectSexBinding(@NonNull ConstraintLayout rootView, @NonNull ShapeTextView tvButton0, @NonNull TextView tvButton0Desc, @NonNull TextView tvButton0SubDesc, @NonNull ShapeTextView tvButton1, @NonNull TextView tvButton1Desc, @NonNull TextView tvButton1SubDesc, @NonNull TextView tvButton2, @NonNull TextView tvJump, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.tvButton0 = tvButton0;
    this.tvButton0Desc = tvButton0Desc;
    this.tvButton0SubDesc = tvButton0SubDesc;
    this.tvButton1 = tvButton1;
    this.tvButton1Desc = tvButton1Desc;
    this.tvButton1SubDesc = tvButton1SubDesc;
    this.tvButton2 = tvButton2;
    this.tvJump = tvJump;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSelectSexBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSelectSexBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached even when attachToParent is true, then added by addView;
    // that path needs a non-null parent or it throws NullPointerException.
    View root = inflater.inflate(R.layout.dialog_select_sex, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSelectSexBinding bind(@NonNull View rootView) {
    int id;
    // Setting id before each lookup means a break leaves id naming the first missing view; for
    // example, if tv_button1 and tv_jump are both absent, the message names tv_button1, because it
    // is checked fourth and tv_jump eighth.
    missingId: {
      id = R.id.tv_button0;
      // findChildViewById is generic, so the result is cast on assignment; a view of another class
      // under tv_button0 fails with ClassCastException instead of yielding null.
      ShapeTextView tvButton0 = ViewBindings.findChildViewById(rootView, id);
      if (tvButton0 == null) {
        break missingId;
      }

      id = R.id.tv_button0_desc;
      TextView tvButton0Desc = ViewBindings.findChildViewById(rootView, id);
      if (tvButton0Desc == null) {
        break missingId;
      }

      id = R.id.tv_button0_sub_desc;
      TextView tvButton0SubDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvButton0SubDesc == null) {
        break missingId;
      }

      id = R.id.tv_button1;
      ShapeTextView tvButton1 = ViewBindings.findChildViewById(rootView, id);
      if (tvButton1 == null) {
        break missingId;
      }

      id = R.id.tv_button1_desc;
      TextView tvButton1Desc = ViewBindings.findChildViewById(rootView, id);
      if (tvButton1Desc == null) {
        break missingId;
      }

      id = R.id.tv_button1_sub_desc;
      TextView tvButton1SubDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvButton1SubDesc == null) {
        break missingId;
      }

      id = R.id.tv_button2;
      TextView tvButton2 = ViewBindings.findChildViewById(rootView, id);
      if (tvButton2 == null) {
        break missingId;
      }

      id = R.id.tv_jump;
      TextView tvJump = ViewBindings.findChildViewById(rootView, id);
      if (tvJump == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast fails with ClassCastException when the root is not a ConstraintLayout.
      return new DialogSelectSexBinding((ConstraintLayout) rootView, tvButton0, tvButton0Desc, tvButton0SubDesc, tvButton1, tvButton1Desc, tvButton1SubDesc, tvButton2, tvJump, tvTitle);
    }
    // Runs only after a break; getResourceName turns the numeric id into its resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
