/*
 * Wraps the fragmnet_novel layout. bind resolves four children of its ConstraintLayout root by id,
 * in id-name order from reward_cover to story_container, and builds the binding only when all of
 * them exist.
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

import com.obbevel.mygold.RewardMainCoverView;
import com.obbevel.spdq.R;

/**
 * Typed references to the views of fragmnet_novel.
 * Every field is non-null once bind returns.
 */
public final class FragmnetNovelBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final RewardMainCoverView rewardCover;

  @NonNull
  public final TextView search;

  /**
   * Typed as plain View, so any view with id status_bar satisfies the lookup.
   */
  @NonNull
  public final View statusBar;

  @NonNull
  public final FrameLayout storyContainer;

  public FragmnetNovelBinding(@NonNull ConstraintLayout rootView, @NonNull RewardMainCoverView rewardCover, @NonNull TextView search, @NonNull View statusBar, @NonNull FrameLayout storyContainer) {
    this.rootView = rootView;
    this.rewardCover = rewardCover;
    this.search = search;
    this.statusBar = statusBar;
    this.storyContainer = storyContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmnetNovelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent supplies layout params while attach stays false, so the inflated root is returned
   * and then attached by addView. attachToParent true therefore needs a non-null parent.
   */
  @NonNull
  public static FragmnetNovelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragmnet_novel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmnetNovelBinding bind(@NonNull View rootView) {
    int id;
    // A null lookup breaks out with id still set to that lookup's id, skipping construction and
    // reaching the throw.
    missingId: {
      id = R.id.reward_cover;
      RewardMainCoverView rewardCover = ViewBindings.findChildViewById(rootView, id);
      if (rewardCover == null) {
        break missingId;
      }

      id = R.id.search;
      TextView search = ViewBindings.findChildViewById(rootView, id);
      if (search == null) {
        break missingId;
      }

      id = R.id.status_bar;
      View statusBar = ViewBindings.findChildViewById(rootView, id);
      if (statusBar == null) {
        break missingId;
      }

      id = R.id.story_container;
      FrameLayout storyContainer = ViewBindings.findChildViewById(rootView, id);
      if (storyContainer == null) {
        break missingId;
      }

      // The root is cast only after all four lookups, so a root of another type throws
      // ClassCastException even with every child present.
      return new FragmnetNovelBinding((ConstraintLayout) rootView, rewardCover, search, statusBar, storyContainer);
    }
    // Example: if search is absent, id holds R.id.search, and getResourceName gives a name of the
    // form package:id/search for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
