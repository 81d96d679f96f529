/*
 * Gives typed access to the LinearLayout root and four child views of fragment_story_home_header,
 * including two separate RecyclerView fields. inflate builds the tree from that layout and passes
 * its root to bind, which finds the children by id in a fixed order and hands them to the
 * constructor.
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

import com.obbevel.spdq.R;

/**
 * Typed references to the views of fragment_story_home_header.
 * Every field is non-null once bind returns.
 */
public final class FragmentStoryHomeHeaderBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView searchText;

  @NonNull
  public final LinearLayout searchView;

  /**
   * Found under top_recycler_view, separate from typeRecyclerView; this binding sets no adapter on
   * either one.
   */
  @NonNull
  public final RecyclerView topRecyclerView;

  @NonNull
  public final RecyclerView typeRecyclerView;

  /**
   * Assigns the given views with no checks; only bind verifies that each one was found.
   */
  public FragmentStoryHomeHeaderBinding(@NonNull LinearLayout rootView, @NonNull TextView searchText, @NonNull LinearLayout searchView, @NonNull RecyclerView topRecyclerView, @NonNull RecyclerView typeRecyclerView) {
    this.rootView = rootView;
    this.searchText = searchText;
    this.searchView = searchView;
    this.topRecyclerView = topRecyclerView;
    this.typeRecyclerView = typeRecyclerView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentStoryHomeHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentStoryHomeHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to addView below, so the root is added at most once; a null parent with
    // attachToParent true makes that call throw NullPointerException.
    View root = inflater.inflate(R.layout.fragment_story_home_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentStoryHomeHeaderBinding bind(@NonNull View rootView) {
    int id;
    // Each id is stored before its lookup, so a break leaves id on the first view not found; if
    // search_view and type_recycler_view are both missing, search_view is reported.
    missingId: {
      id = R.id.search_text;
      TextView searchText = ViewBindings.findChildViewById(rootView, id);
      if (searchText == null) {
        break missingId;
      }

      id = R.id.search_view;
      LinearLayout searchView = ViewBindings.findChildViewById(rootView, id);
      if (searchView == null) {
        break missingId;
      }

      id = R.id.top_recycler_view;
      RecyclerView topRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (topRecyclerView == null) {
        break missingId;
      }

      id = R.id.type_recycler_view;
      RecyclerView typeRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (typeRecyclerView == null) {
        break missingId;
      }

      // Throws ClassCastException when the root is not a LinearLayout.
      return new FragmentStoryHomeHeaderBinding((LinearLayout) rootView, searchText, searchView, topRecyclerView, typeRecyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
