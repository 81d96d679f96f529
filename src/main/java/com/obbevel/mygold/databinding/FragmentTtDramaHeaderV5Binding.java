/*
 * Wraps the fragment_tt_drama_header_v5 layout. inflate creates the tree, and bind resolves seven
 * children by id from the root, then constructs the binding around the root cast to LinearLayout.
 * Any absent child aborts bind with an exception naming it.
 */
package com.obbevel.mygold.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obbevel.spdq.R;

/**
 * Typed references to the views of fragment_tt_drama_header_v5.
 * Every field is non-null once bind returns.
 */
public final class FragmentTtDramaHeaderV5Binding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final RecyclerView historyList;

  @NonNull
  public final LinearLayout historyMore;

  @NonNull
  public final ImageView historyMoreIcon;

  @NonNull
  public final TextView historyMoreText;

  @NonNull
  public final TextView historyTitle;

  @NonNull
  public final RecyclerView hotList;

  @NonNull
  public final TextView hotTitle;

  public FragmentTtDramaHeaderV5Binding(@NonNull LinearLayout rootView, @NonNull RecyclerView historyList, @NonNull LinearLayout historyMore, @NonNull ImageView historyMoreIcon, @NonNull TextView historyMoreText, @NonNull TextView historyTitle, @NonNull RecyclerView hotList, @NonNull TextView hotTitle) {
    this.rootView = rootView;
    this.historyList = historyList;
    this.historyMore = historyMore;
    this.historyMoreIcon = historyMoreIcon;
    this.historyMoreText = historyMoreText;
    this.historyTitle = historyTitle;
    this.hotList = hotList;
    this.hotTitle = hotTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so layout_ attributes on the layout's root produce no layout params
   * until the root is added to some container.
   */
  @NonNull
  public static FragmentTtDramaHeaderV5Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Attach is forced to false so that LayoutInflater returns the inflated root instead of parent.
   * Attaching is then done with addView, so attachToParent true needs a non-null parent.
   */
  @NonNull
  public static FragmentTtDramaHeaderV5Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_tt_drama_header_v5, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTtDramaHeaderV5Binding bind(@NonNull View rootView) {
    int id;
    // The labelled block is left in one of two ways. The return runs once all seven views exist. A
    // break falls through to the throw below, with id still holding the id of the failed lookup.
    missingId: {
      id = R.id.history_list;
      RecyclerView historyList = ViewBindings.findChildViewById(rootView, id);
      if (historyList == null) {
        break missingId;
      }

      id = R.id.history_more;
      LinearLayout historyMore = ViewBindings.findChildViewById(rootView, id);
      if (historyMore == null) {
        break missingId;
      }

      // history_more_icon and history_more_text are searched from the root, not inside
      // historyMore, so bind does not check that they sit within it.
      id = R.id.history_more_icon;
      ImageView historyMoreIcon = ViewBindings.findChildViewById(rootView, id);
      if (historyMoreIcon == null) {
        break missingId;
      }

      id = R.id.history_more_text;
      TextView historyMoreText = ViewBindings.findChildViewById(rootView, id);
      if (historyMoreText == null) {
        break missingId;
      }

      id = R.id.history_title;
      TextView historyTitle = ViewBindings.findChildViewById(rootView, id);
      if (historyTitle == null) {
        break missingId;
      }

      id = R.id.hot_list;
      RecyclerView hotList = ViewBindings.findChildViewById(rootView, id);
      if (hotList == null) {
        break missingId;
      }

      id = R.id.hot_title;
      TextView hotTitle = ViewBindings.findChildViewById(rootView, id);
      if (hotTitle == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException here, even though every child
      // was found.
      return new FragmentTtDramaHeaderV5Binding((LinearLayout) rootView, historyList, historyMore, historyMoreIcon, historyMoreText, historyTitle, hotList, hotTitle);
    }
    // Lookups run in id-name order, so with history_list and hot_list both absent, the message
    // names only history_list.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
