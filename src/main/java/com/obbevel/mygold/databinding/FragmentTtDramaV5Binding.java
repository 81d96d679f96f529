/*
 * Wraps the fragment_tt_drama_v5 layout, giving typed access to seven required children of its
 * ConstraintLayout root. Inflating goes through bind, which looks each child up by id from the
 * root in id-name order. It constructs the binding only if none is missing; otherwise it throws an
 * exception naming the first absent id.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obbevel.mygold.RewardMainCoverView;
import com.obbevel.spdq.R;
import net.lucode.hackware.magicindicator.MagicIndicator;

/**
 * Typed references to the views of fragment_tt_drama_v5.
 * Every field is non-null once bind returns.
 */
public final class FragmentTtDramaV5Binding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout guideLayout;

  @NonNull
  public final TextView guideText;

  @NonNull
  public final FrameLayout loadingView;

  @NonNull
  public final MagicIndicator magicIndicator;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  @NonNull
  public final RewardMainCoverView topBar;

  /**
   * Stores the views without checks; bind supplies them already verified.
   */
  public FragmentTtDramaV5Binding(@NonNull ConstraintLayout rootView, @NonNull FrameLayout guideLayout, @NonNull TextView guideText, @NonNull FrameLayout loadingView, @NonNull MagicIndicator magicIndicator, @NonNull RecyclerView recyclerView, @NonNull SwipeRefreshLayout refreshLayout, @NonNull RewardMainCoverView topBar) {
    this.rootView = rootView;
    this.guideLayout = guideLayout;
    this.guideText = guideText;
    this.loadingView = loadingView;
    this.magicIndicator = magicIndicator;
    this.recyclerView = recyclerView;
    this.refreshLayout = refreshLayout;
    this.topBar = topBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * No parent is given, so the root's layout_ attributes produce no layout params at inflation.
   */
  @NonNull
  public static FragmentTtDramaV5Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent only supplies layout params during inflation. Attaching is a separate addView so that
   * the returned root is the inflated view, and attachToParent true therefore needs a non-null
   * parent.
   */
  @NonNull
  public static FragmentTtDramaV5Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_tt_drama_v5, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTtDramaV5Binding bind(@NonNull View rootView) {
    int id;
    // Leaving this block by break skips the return and reaches the throw, with id set to the
    // lookup that returned null.
    missingId: {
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

      id = R.id.loading_view;
      FrameLayout loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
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

      id = R.id.refresh_layout;
      SwipeRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      // top_bar is checked last, so if both it and guide_layout are absent, the exception names
      // guide_layout.
      id = R.id.top_bar;
      // A view under top_bar that is not a RewardMainCoverView throws ClassCastException at this
      // assignment, because the generic lookup result is cast to the declared type.
      RewardMainCoverView topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      // The root is cast here, after all seven lookups succeed; a root that is not a
      // ConstraintLayout throws ClassCastException.
      return new FragmentTtDramaV5Binding((ConstraintLayout) rootView, guideLayout, guideText, loadingView, magicIndicator, recyclerView, refreshLayout, topBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
