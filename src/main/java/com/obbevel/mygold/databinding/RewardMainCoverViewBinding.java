/*
 * inflate is the single entry point that creates views. It merges them into the caller's container
 * and passes that container to bind. bind resolves nine children by id in id-name order, from
 * compact_header to vip_title, and throws on the first one absent.
 */
package com.obbevel.mygold.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obbevel.spdq.R;

/**
 * Typed references to the views of reward_main_cover_view (a &lt;merge&gt; layout: the views are added to the parent passed to inflate, which is also the root).
 * Every field is non-null once bind returns.
 */
public final class RewardMainCoverViewBinding implements ViewBinding {
  /**
   * Kept as a private plain View, so any container type can serve as the root; callers reach it
   * through getRoot.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final LinearLayout compactHeader;

  @NonNull
  public final LinearLayout normalHeader;

  @NonNull
  public final LinearLayout rewardPanel;

  @NonNull
  public final LinearLayout searchLayout;

  @NonNull
  public final TextView searchText;

  @NonNull
  public final LinearLayout vipBox;

  @NonNull
  public final ImageView vipFinger;

  @NonNull
  public final ImageView vipHot;

  @NonNull
  public final TextView vipTitle;

  public RewardMainCoverViewBinding(@NonNull View rootView, @NonNull LinearLayout compactHeader, @NonNull LinearLayout normalHeader, @NonNull LinearLayout rewardPanel, @NonNull LinearLayout searchLayout, @NonNull TextView searchText, @NonNull LinearLayout vipBox, @NonNull ImageView vipFinger, @NonNull ImageView vipHot, @NonNull TextView vipTitle) {
    this.rootView = rootView;
    this.compactHeader = compactHeader;
    this.normalHeader = normalHeader;
    this.rewardPanel = rewardPanel;
    this.searchLayout = searchLayout;
    this.searchText = searchText;
    this.vipBox = vipBox;
    this.vipFinger = vipFinger;
    this.vipHot = vipHot;
    this.vipTitle = vipTitle;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * There is no parent-less overload. A merge layout has no single root of its own, so it can only
   * be inflated into an existing ViewGroup.
   */
  @NonNull
  public static RewardMainCoverViewBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    // Reports a null parent up front with the argument name, before LayoutInflater is reached.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches to parent because parent is non-null, so the merged
    // children become parent's own children.
    inflater.inflate(R.layout.reward_main_cover_view, parent);
    // bind searches from parent, so the lookups cover every child of parent, including views it
    // held before this inflation.
    return bind(parent);
  }

  @NonNull
  public static RewardMainCoverViewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.compact_header;
      LinearLayout compactHeader = ViewBindings.findChildViewById(rootView, id);
      if (compactHeader == null) {
        break missingId;
      }

      id = R.id.normal_header;
      LinearLayout normalHeader = ViewBindings.findChildViewById(rootView, id);
      if (normalHeader == null) {
        break missingId;
      }

      id = R.id.reward_panel;
      LinearLayout rewardPanel = ViewBindings.findChildViewById(rootView, id);
      if (rewardPanel == null) {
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

      id = R.id.vip_box;
      LinearLayout vipBox = ViewBindings.findChildViewById(rootView, id);
      if (vipBox == null) {
        break missingId;
      }

      id = R.id.vip_finger;
      ImageView vipFinger = ViewBindings.findChildViewById(rootView, id);
      if (vipFinger == null) {
        break missingId;
      }

      id = R.id.vip_hot;
      ImageView vipHot = ViewBindings.findChildViewById(rootView, id);
      if (vipHot == null) {
        break missingId;
      }

      id = R.id.vip_title;
      TextView vipTitle = ViewBindings.findChildViewById(rootView, id);
      if (vipTitle == null) {
        break missingId;
      }

      // No cast is applied to the root, so this binding accepts any View the layout was merged
      // into.
      return new RewardMainCoverViewBinding(rootView, compactHeader, normalHeader, rewardPanel, searchLayout, searchText, vipBox, vipFinger, vipHot, vipTitle);
    }
    // Example: if vip_hot is absent, id still holds R.id.vip_hot, and the exception message ends
    // with a name of the form package:id/vip_hot.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
