/*
 * Wraps the item_vip_profile_header layout, exposing nine required children of its
 * ConstraintLayout root. Both inflate overloads end in bind, which finds each child by id from the
 * root in id-name order, from btn_buy to view_status. The binding is constructed only after the
 * last lookup succeeds; otherwise the first absent id is turned into a resource name and thrown.
 */
package com.obbevel.mygold.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obbevel.spdq.R;

/**
 * Typed references to the views of item_vip_profile_header.
 * Every field is non-null once bind returns.
 */
public final class ItemVipProfileHeaderBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Declared as TextView, so the view under btn_buy may be any TextView subclass, such as a
   * Button, and still pass the lookup.
   */
  @NonNull
  public final TextView btnBuy;

  @NonNull
  public final LinearLayout layoutBuy;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView tvButton;

  @NonNull
  public final TextView tvSubTitle1;

  @NonNull
  public final TextView tvSubTitle2;

  @NonNull
  public final TextView tvSubTitle3;

  @NonNull
  public final TextView tvTitle;

  /**
   * Plain View type, so the lookup accepts whatever view carries view_status.
   */
  @NonNull
  public final View viewStatus;

  /**
   * Holds the views unchecked; bind is what ensures none is null.
   */
  public ItemVipProfileHeaderBinding(@NonNull ConstraintLayout rootView, @NonNull TextView btnBuy, @NonNull LinearLayout layoutBuy, @NonNull RecyclerView recyclerView, @NonNull TextView tvButton, @NonNull TextView tvSubTitle1, @NonNull TextView tvSubTitle2, @NonNull TextView tvSubTitle3, @NonNull TextView tvTitle, @NonNull View viewStatus) {
    this.rootView = rootView;
    this.btnBuy = btnBuy;
    this.layoutBuy = layoutBuy;
    this.recyclerView = recyclerView;
    this.tvButton = tvButton;
    this.tvSubTitle1 = tvSubTitle1;
    this.tvSubTitle2 = tvSubTitle2;
    this.tvSubTitle3 = tvSubTitle3;
    this.tvTitle = tvTitle;
    this.viewStatus = viewStatus;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemVipProfileHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * inflate receives parent but attach is false, so it returns the inflated root with layout
   * params from parent. addView attaches it afterwards, so attachToParent true needs a non-null
   * parent.
   */
  @NonNull
  public static ItemVipProfileHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_vip_profile_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemVipProfileHeaderBinding bind(@NonNull View rootView) {
    int id;
    // Any null lookup breaks to the throw below with id left on that lookup, so the constructor
    // runs only when all nine views were found.
    missingId: {
      id = R.id.btn_buy;
      TextView btnBuy = ViewBindings.findChildViewById(rootView, id);
      if (btnBuy == null) {
        break missingId;
      }

      id = R.id.layout_buy;
      LinearLayout layoutBuy = ViewBindings.findChildViewById(rootView, id);
      if (layoutBuy == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.tv_button;
      TextView tvButton = ViewBindings.findChildViewById(rootView, id);
      if (tvButton == null) {
        break missingId;
      }

      // The three sub-title lookups run in the order 1, 2, 3. If tv_sub_title2 and tv_sub_title3
      // are both absent, the message names tv_sub_title2.
      id = R.id.tv_sub_title1;
      TextView tvSubTitle1 = ViewBindings.findChildViewById(rootView, id);
      if (tvSubTitle1 == null) {
        break missingId;
      }

      id = R.id.tv_sub_title2;
      TextView tvSubTitle2 = ViewBindings.findChildViewById(rootView, id);
      if (tvSubTitle2 == null) {
        break missingId;
      }

      id = R.id.tv_sub_title3;
      TextView tvSubTitle3 = ViewBindings.findChildViewById(rootView, id);
      if (tvSubTitle3 == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.view_status;
      View viewStatus = ViewBindings.findChildViewById(rootView, id);
      if (viewStatus == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only here, so a root of another type throws
      // ClassCastException after all lookups succeed.
      return new ItemVipProfileHeaderBinding((ConstraintLayout) rootView, btnBuy, layoutBuy, recyclerView, tvButton, tvSubTitle1, tvSubTitle2, tvSubTitle3, tvTitle, viewStatus);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
