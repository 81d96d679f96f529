/*
 * Gives typed access to the ConstraintLayout root and five child views of fragment_tt_drama_feed.
 * The inflate overloads build the tree from that layout and pass the root to bind, which finds
 * each child by id in a fixed order and hands them to the constructor. bind also works on a tree
 * inflated elsewhere.
 */
package com.obbevel.mygold.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obbevel.mygold.RewardMainCoverView;
import com.obbevel.spdq.R;

/**
 * Typed references to the views of fragment_tt_drama_feed.
 * Every field is non-null once bind returns.
 */
public final class FragmentTtDramaFeedBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Typed as RewardMainCoverView, so a view of another class under float_buttons_view fails the
   * lookup's cast with ClassCastException rather than returning null.
   */
  @NonNull
  public final RewardMainCoverView floatButtonsView;

  @NonNull
  public final FrameLayout guideView;

  @NonNull
  public final FrameLayout loadingView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  /**
   * Assigns the root and five children as given; no check runs here, so only bind guarantees that
   * they were all found.
   */
  public FragmentTtDramaFeedBinding(@NonNull ConstraintLayout rootView, @NonNull RewardMainCoverView floatButtonsView, @NonNull FrameLayout guideView, @NonNull FrameLayout loadingView, @NonNull RecyclerView recyclerView, @NonNull SwipeRefreshLayout refreshLayout) {
    this.rootView = rootView;
    this.floatButtonsView = floatButtonsView;
    this.guideView = guideView;
    this.loadingView = loadingView;
    this.recyclerView = recyclerView;
    this.refreshLayout = refreshLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTtDramaFeedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTtDramaFeedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the root; addView below does so on request, and with a null
    // parent that call throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_tt_drama_feed, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTtDramaFeedBinding bind(@NonNull View rootView) {
    int id;
    // Each id is set before its lookup, so a break leaves it on the first missing view; if
    // guide_view and refresh_layout are both absent, guide_view, checked second, is named.
    missingId: {
      id = R.id.float_buttons_view;
      RewardMainCoverView floatButtonsView = ViewBindings.findChildViewById(rootView, id);
      if (floatButtonsView == null) {
        break missingId;
      }

      id = R.id.guide_view;
      FrameLayout guideView = ViewBindings.findChildViewById(rootView, id);
      if (guideView == null) {
        break missingId;
      }

      id = R.id.loading_view;
      FrameLayout loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.refresh_layout;
      SwipeRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a ConstraintLayout.
      return new FragmentTtDramaFeedBinding((ConstraintLayout) rootView, floatButtonsView, guideView, loadingView, recyclerView, refreshLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
