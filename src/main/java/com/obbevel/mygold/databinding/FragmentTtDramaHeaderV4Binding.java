/*
 * Wraps the fragment_tt_drama_header_v4 layout in typed fields. Both inflate overloads build the
 * view tree and pass its root to bind. bind resolves five children by id and constructs the
 * binding only after every lookup succeeds, so a caller never receives a partly filled binding.
 */
package com.obbevel.mygold.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obbevel.mygold.view.baseView.ShapeConstraintLayout;
import com.obbevel.spdq.R;

/**
 * Typed references to the views of fragment_tt_drama_header_v4.
 * headerLayout is the same view as the root.
 * Every field is non-null once bind returns.
 */
public final class FragmentTtDramaHeaderV4Binding implements ViewBinding {
  @NonNull
  public final ShapeConstraintLayout rootView;

  @NonNull
  public final ShapeConstraintLayout headerLayout;

  @NonNull
  public final LinearLayout leaderboardLayout;

  @NonNull
  public final RecyclerView leaderboardRecyclerView;

  @NonNull
  public final TextView listTitle;

  @NonNull
  public final TextView rankSubTitle;

  @NonNull
  public final TextView rankTitle;

  /**
   * Assigns the views without checking them; the non-null guarantee holds when the views come from
   * bind.
   */
  public FragmentTtDramaHeaderV4Binding(@NonNull ShapeConstraintLayout rootView, @NonNull ShapeConstraintLayout headerLayout, @NonNull LinearLayout leaderboardLayout, @NonNull RecyclerView leaderboardRecyclerView, @NonNull TextView listTitle, @NonNull TextView rankSubTitle, @NonNull TextView rankTitle) {
    this.rootView = rootView;
    this.headerLayout = headerLayout;
    this.leaderboardLayout = leaderboardLayout;
    this.leaderboardRecyclerView = leaderboardRecyclerView;
    this.listTitle = listTitle;
    this.rankSubTitle = rankSubTitle;
    this.rankTitle = rankTitle;
  }

  @Override
  @NonNull
  public ShapeConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTtDramaHeaderV4Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is passed to LayoutInflater only so that the root gets layout params from it.
   * Attach stays false, so the call returns the new root rather than parent, and addView then
   * attaches it; this means attachToParent true needs a non-null parent.
   */
  @NonNull
  public static FragmentTtDramaHeaderV4Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_tt_drama_header_v4, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTtDramaHeaderV4Binding bind(@NonNull View rootView) {
    int id;
    // Every step stores the id before its lookup, so a break leaves id naming the view that was
    // absent. Lookups run in id-name order and only the first gap is reported: with list_title and
    // rank_title both absent, the message names list_title.
    missingId: {
      id = R.id.leaderboard_layout;
      LinearLayout leaderboardLayout = ViewBindings.findChildViewById(rootView, id);
      if (leaderboardLayout == null) {
        break missingId;
      }

      id = R.id.leaderboard_recycler_view;
      RecyclerView leaderboardRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (leaderboardRecyclerView == null) {
        break missingId;
      }

      id = R.id.list_title;
      TextView listTitle = ViewBindings.findChildViewById(rootView, id);
      if (listTitle == null) {
        break missingId;
      }

      id = R.id.rank_sub_title;
      TextView rankSubTitle = ViewBindings.findChildViewById(rootView, id);
      if (rankSubTitle == null) {
        break missingId;
      }

      id = R.id.rank_title;
      TextView rankTitle = ViewBindings.findChildViewById(rootView, id);
      if (rankTitle == null) {
        break missingId;
      }

      // ViewBindings.findChildViewById skips the view it is called on, so the root is taken by a
      // cast instead of a lookup. A root that is not a ShapeConstraintLayout throws
      // ClassCastException here, after all five children were already found.
      ShapeConstraintLayout headerLayout = (ShapeConstraintLayout) rootView;

      return new FragmentTtDramaHeaderV4Binding((ShapeConstraintLayout) rootView, headerLayout, leaderboardLayout, leaderboardRecyclerView, listTitle, rankSubTitle, rankTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
