/*
 * Binds activity_ronglaing_drama_player, whose FrameLayout root holds a RongLiangDramaPlayerView
 * and two LinearLayouts. inflate builds the view tree and passes it to bind. bind fetches the
 * three ids in a fixed order and returns a binding only if all three exist. On the first miss it
 * throws with that view's resource name.
 */
package com.obbevel.mygold.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obbevel.mygold.drama.rongliang.RongLiangDramaPlayerView;
import com.obbevel.spdq.R;

/**
 * Typed references to the views of activity_ronglaing_drama_player.
 * Every field is non-null once bind returns.
 */
public final class ActivityRonglaingDramaPlayerBinding implements ViewBinding {
  /**
   * bind casts the inflated root to FrameLayout, so the layout must have a FrameLayout at the top.
   */
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final LinearLayout actionLayout;

  @NonNull
  public final LinearLayout infoLayout;

  /**
   * The layout must declare this exact class under player_view, or the assignment in bind throws
   * ClassCastException.
   */
  @NonNull
  public final RongLiangDramaPlayerView playerView;

  /**
   * No checks here; bind is what guarantees the arguments are non-null.
   */
  public ActivityRonglaingDramaPlayerBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout actionLayout, @NonNull LinearLayout infoLayout, @NonNull RongLiangDramaPlayerView playerView) {
    this.rootView = rootView;
    this.actionLayout = actionLayout;
    this.infoLayout = infoLayout;
    this.playerView = playerView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRonglaingDramaPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRonglaingDramaPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached; the parent, if any, only supplies layout params until it is added below.
    View root = inflater.inflate(R.layout.activity_ronglaing_drama_player, parent, false);
    if (attachToParent) {
      // Throws if attachToParent is true while parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRonglaingDramaPlayerBinding bind(@NonNull View rootView) {
    // Holds the id being searched, so after a break the message names the view that was not found.
    int id;
    missingId: {
      id = R.id.action_layout;
      LinearLayout actionLayout = ViewBindings.findChildViewById(rootView, id);
      if (actionLayout == null) {
        break missingId;
      }

      id = R.id.info_layout;
      LinearLayout infoLayout = ViewBindings.findChildViewById(rootView, id);
      if (infoLayout == null) {
        break missingId;
      }

      id = R.id.player_view;
      RongLiangDramaPlayerView playerView = ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      // Runs only after action_layout, info_layout and player_view were all found.
      return new ActivityRonglaingDramaPlayerBinding((FrameLayout) rootView, actionLayout, infoLayout, playerView);
    }
    // E.g. if info_layout is absent, action_layout passes, the block breaks at info_layout, and
    // its resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
