/*
 * Gives typed access to the ConstraintLayout root and five child views of fragment_drama_history,
 * plus three extra fields that alias views already found. inflate builds the tree and passes its
 * root to bind. bind looks up the five children by id, copies three of the references into the
 * alias fields, and hands all eight to the constructor. The aliases need no lookup of their own,
 * so they add no way for bind to fail.
 */
package com.obbevel.mygold.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obbevel.spdq.R;

/**
 * Typed references to the views of fragment_drama_history.
 * closeButton is the same view as backButton.
 * titleBar is the same view as backIcon.
 * statusBarView is the same view as statusBar.
 * Every field is non-null once bind returns.
 */
public final class FragmentDramaHistoryBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout backButton;

  @NonNull
  public final ImageView backIcon;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final View statusBar;

  @NonNull
  public final TextView title;

  /**
   * Holds the same object as backButton, so a listener or visibility change set through either
   * field affects the one view.
   */
  @NonNull
  public final FrameLayout closeButton;

  @NonNull
  public final ImageView titleBar;

  @NonNull
  public final View statusBarView;

  public FragmentDramaHistoryBinding(@NonNull ConstraintLayout rootView, @NonNull FrameLayout backButton, @NonNull ImageView backIcon, @NonNull RecyclerView recyclerView, @NonNull View statusBar, @NonNull TextView title, @NonNull FrameLayout closeButton, @NonNull ImageView titleBar, @NonNull View statusBarView) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.backIcon = backIcon;
    this.recyclerView = recyclerView;
    this.statusBar = statusBar;
    this.title = title;
    this.closeButton = closeButton;
    this.titleBar = titleBar;
    this.statusBarView = statusBarView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDramaHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDramaHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, only supplies layout params; attaching happens below, where a null
    // parent with attachToParent true throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_drama_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDramaHistoryBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // id is set before each lookup, so on a break it holds the first missing view; with
      // back_icon and title both absent, the message names back_icon.
      id = R.id.back_button;
      FrameLayout backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.back_icon;
      ImageView backIcon = ViewBindings.findChildViewById(rootView, id);
      if (backIcon == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.status_bar;
      View statusBar = ViewBindings.findChildViewById(rootView, id);
      if (statusBar == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // These three assignments copy references, not views; they run after all lookups succeed, so
      // each alias is non-null exactly when its source is.
      FrameLayout closeButton = backButton;
      ImageView titleBar = backIcon;
      View statusBarView = statusBar;

      // Throws ClassCastException if the root given to bind is not a ConstraintLayout.
      return new FragmentDramaHistoryBinding((ConstraintLayout) rootView, backButton, backIcon, recyclerView, statusBar, title, closeButton, titleBar, statusBarView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
