/*
 * Wraps the fragment_tt_drama_v4 layout, whose ConstraintLayout root holds ten required children
 * of mixed library and project types. Either inflate overload builds the tree and passes its root
 * to bind. bind finds each child by id from that root, throws on the first one absent, and
 * otherwise constructs the binding.
 */
package com.obbevel.mygold.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.obbevel.mygold.RewardMainCoverView;
import com.obbevel.spdq.R;
import net.lucode.hackware.magicindicator.MagicIndicator;

/**
 * Typed references to the views of fragment_tt_drama_v4.
 * Every field is non-null once bind returns.
 */
public final class FragmentTtDramaV4Binding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final FrameLayout guideLayout;

  @NonNull
  public final TextView guideText;

  @NonNull
  public final FrameLayout loadingLayout;

  @NonNull
  public final MagicIndicator magicIndicator;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  @NonNull
  public final LinearLayout searchLayout;

  @NonNull
  public final TextView searchText;

  @NonNull
  public final RewardMainCoverView topBarView;

  /**
   * Takes the views unchecked; a binding obtained from bind has all of them present.
   */
  public FragmentTtDramaV4Binding(@NonNull ConstraintLayout rootView, @NonNull AppBarLayout appBarLayout, @NonNull FrameLayout guideLayout, @NonNull TextView guideText, @NonNull FrameLayout loadingLayout, @NonNull MagicIndicator magicIndicator, @NonNull RecyclerView recyclerView, @NonNull SwipeRefreshLayout refreshLayout, @NonNull LinearLayout searchLayout, @NonNull TextView searchText, @NonNull RewardMainCoverView topBarView) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.guideLayout = guideLayout;
    this.guideText = guideText;
    this.loadingLayout = loadingLayout;
    this.magicIndicator = magicIndicator;
    this.recyclerView = recyclerView;
    this.refreshLayout = refreshLayout;
    this.searchLayout = searchLayout;
    this.searchText = searchText;
    this.topBarView = topBarView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut for inflating with no parent and no attach. The root then has no layout params from a
   * parent until it is added somewhere.
   */
  @NonNull
  public static FragmentTtDramaV4Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Giving parent to inflate while attach stays false yields layout params from parent but returns
   * the new root, not parent. addView then does the attaching, so attachToParent true requires a
   * non-null parent.
   */
  @NonNull
  public static FragmentTtDramaV4Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_tt_drama_v4, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTtDramaV4Binding bind(@NonNull View rootView) {
    int id;
    // Each step writes id before looking up, so any break leaves id on the view that was not
    // found. The code after the block turns that id into a resource name.
    missingId: {
      // The ten lookups run in id-name order, from app_bar_layout to top_bar_view. This order
      // decides which id is reported when several are absent.
      id = R.id.app_bar_layout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.guide_layout;
      FrameLayout guideLayout = ViewBindings.findChildViewById(rootView, id);
      if (guideLayout == null) {
        break missingId;
      }

      id = R.id.guide_text;
      TextView guideText = ViewBindings.findChildViewById(rootView, id);
      if (guideText == null) {
        break missingId;
      }

      id = R.id.loading_layout;
      FrameLayout loadingLayout = ViewBindings.findChildViewById(rootView, id);
      if (loadingLayout == null) {
        break missingId;
      }

      id = R.id.magic_indicator;
      MagicIndicator magicIndicator = ViewBindings.findChildViewById(rootView, id);
      if (magicIndicator == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // refresh_layout and recycler_view are each searched from the root, so bind does not check
      // how they are nested.
      id = R.id.refresh_layout;
      SwipeRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = R.id.search_layout;
      LinearLayout searchLayout = ViewBindings.findChildViewById(rootView, id);
      if (searchLayout == null) {
        break missingId;
      }

      id = R.id.search_text;
      TextView searchText = ViewBindings.findChildViewById(rootView, id);
      if (searchText == null) {
        break missingId;
      }

      id = R.id.top_bar_view;
      // findChildViewById returns a generic type. A view found under top_bar_view that is not a
      // RewardMainCoverView therefore throws ClassCastException at this assignment.
      RewardMainCoverView topBarView = ViewBindings.findChildViewById(rootView, id);
      if (topBarView == null) {
        break missingId;
      }

      // The root is cast last, so a root of another type throws ClassCastException only after all
      // ten children were found.
      return new FragmentTtDramaV4Binding((ConstraintLayout) rootView, appBarLayout, guideLayout, guideText, loadingLayout, magicIndicator, recyclerView, refreshLayout, searchLayout, searchText, topBarView);
    }
    // Example: with search_text absent, id still holds R.id.search_text, and the message ends in a
    // name of the form package:id/search_text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
