/*
 * Gives typed access to the ConstraintLayout root and twenty-two child views of the
 * fragment_buy_vip layout. The inflate overloads build the tree from that layout and pass its root
 * to bind. bind finds every child by id in a fixed order and hands them, with the root, to the
 * constructor. It stops and throws at the first missing id, so a partial layout yields no binding
 * at all. The fields are final, so re-inflating the layout needs a new binding rather than
 * updating this one.
 */
package com.obbevel.mygold.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obbevel.mygold.buy.CountdownView;
import com.obbevel.spdq.R;

/**
 * Typed references to the views of fragment_buy_vip.
 * Every field is non-null once bind returns.
 */
public final class FragmentBuyVipBinding implements ViewBinding {
  /**
   * The same object passed to bind, cast to ConstraintLayout; getRoot returns it, and every other
   * field refers to a view somewhere inside it.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final CheckBox agreeCheckBox;

  @NonNull
  public final LinearLayout agreeLayout;

  @NonNull
  public final TextView agreeTip;

  @NonNull
  public final TextView agreementText;

  @NonNull
  public final LinearLayout alipayLayout;

  @NonNull
  public final ImageView alipaySelect;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final LinearLayout countdownLayout;

  /**
   * Typed as the custom CountdownView, so bind's lookup casts to that class and fails with
   * ClassCastException if the layout puts another view type under countdown_view.
   */
  @NonNull
  public final CountdownView countdownView;

  @NonNull
  public final TextView explainText;

  @NonNull
  public final TextView payButton;

  /**
   * Only the view is bound; no adapter or layout manager is set here.
   */
  @NonNull
  public final RecyclerView priceList;

  @NonNull
  public final TextView priceText;

  @NonNull
  public final TextView protocolText;

  /**
   * Typed as plain View, so any view class under status_bar satisfies the lookup, and only View
   * methods are available without a cast.
   */
  @NonNull
  public final View statusBar;

  @NonNull
  public final TextView subTitle1Text;

  @NonNull
  public final TextView subTitle2Text;

  @NonNull
  public final TextView subTitle3Text;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView titleV2Text;

  @NonNull
  public final LinearLayout wechatLayout;

  @NonNull
  public final ImageView wechatSelect;

  /**
   * Takes the root followed by the children in the same order that bind finds them; it only
   * assigns fields, so a direct call skips bind's checks that each view exists.
   */
  public FragmentBuyVipBinding(@NonNull ConstraintLayout rootView, @NonNull CheckBox agreeCheckBox, @NonNull LinearLayout agreeLayout, @NonNull TextView agreeTip, @NonNull TextView agreementText, @NonNull LinearLayout alipayLayout, @NonNull ImageView alipaySelect, @NonNull ImageView backButton, @NonNull LinearLayout countdownLayout, @NonNull CountdownView countdownView, @NonNull TextView explainText, @NonNull TextView payButton, @NonNull RecyclerView priceList, @NonNull TextView priceText, @NonNull TextView protocolText, @NonNull View statusBar, @NonNull TextView subTitle1Text, @NonNull TextView subTitle2Text, @NonNull TextView subTitle3Text, @NonNull TextView titleText, @NonNull TextView titleV2Text, @NonNull LinearLayout wechatLayout, @NonNull ImageView wechatSelect) {
    this.rootView = rootView;
    this.agreeCheckBox = agreeCheckBox;
    this.agreeLayout = agreeLayout;
    this.agreeTip = agreeTip;
    this.agreementText = agreementText;
    this.alipayLayout = alipayLayout;
    this.alipaySelect = alipaySelect;
    this.backButton = backButton;
    this.countdownLayout = countdownLayout;
    this.countdownView = countdownView;
    this.explainText = explainText;
    this.payButton = payButton;
    this.priceList = priceList;
    this.priceText = priceText;
    this.protocolText = protocolText;
    this.statusBar = statusBar;
    this.subTitle1Text = subTitle1Text;
    this.subTitle2Text = subTitle2Text;
    this.subTitle3Text = subTitle3Text;
    this.titleText = titleText;
    this.titleV2Text = titleV2Text;
    this.wechatLayout = wechatLayout;
    this.wechatSelect = wechatSelect;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBuyVipBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBuyVipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated with the parent only for layout params and is never attached by the
    // inflater; addView below attaches it on request, and with a null parent that call throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.fragment_buy_vip, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBuyVipBinding bind(@NonNull View rootView) {
    int id;
    // Every step writes id before its lookup, so a break leaves id on the first view not found;
    // with both back_button and price_text missing, the message names back_button, the seventh
    // check, not price_text, the thirteenth.
    missingId: {
      id = R.id.agree_check_box;
      // The generic lookup casts on assignment, so a non-CheckBox under agree_check_box throws
      // ClassCastException rather than taking the break.
      CheckBox agreeCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (agreeCheckBox == null) {
        break missingId;
      }

      id = R.id.agree_layout;
      LinearLayout agreeLayout = ViewBindings.findChildViewById(rootView, id);
      if (agreeLayout == null) {
        break missingId;
      }

      id = R.id.agree_tip;
      TextView agreeTip = ViewBindings.findChildViewById(rootView, id);
      if (agreeTip == null) {
        break missingId;
      }

      id = R.id.agreement_text;
      TextView agreementText = ViewBindings.findChildViewById(rootView, id);
      if (agreementText == null) {
        break missingId;
      }

      id = R.id.alipay_layout;
      LinearLayout alipayLayout = ViewBindings.findChildViewById(rootView, id);
      if (alipayLayout == null) {
        break missingId;
      }

      id = R.id.alipay_select;
      ImageView alipaySelect = ViewBindings.findChildViewById(rootView, id);
      if (alipaySelect == null) {
        break missingId;
      }

      id = R.id.back_button;
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.countdown_layout;
      LinearLayout countdownLayout = ViewBindings.findChildViewById(rootView, id);
      if (countdownLayout == null) {
        break missingId;
      }

      id = R.id.countdown_view;
      CountdownView countdownView = ViewBindings.findChildViewById(rootView, id);
      if (countdownView == null) {
        break missingId;
      }

      id = R.id.explain_text;
      TextView explainText = ViewBindings.findChildViewById(rootView, id);
      if (explainText == null) {
        break missingId;
      }

      id = R.id.pay_button;
      TextView payButton = ViewBindings.findChildViewById(rootView, id);
      if (payButton == null) {
        break missingId;
      }

      id = R.id.price_list;
      RecyclerView priceList = ViewBindings.findChildViewById(rootView, id);
      if (priceList == null) {
        break missingId;
      }

      id = R.id.price_text;
      TextView priceText = ViewBindings.findChildViewById(rootView, id);
      if (priceText == null) {
        break missingId;
      }

      id = R.id.protocol_text;
      TextView protocolText = ViewBindings.findChildViewById(rootView, id);
      if (protocolText == null) {
        break missingId;
      }

      id = R.id.status_bar;
      // Any View matches here, so this lookup can fail only when the id is absent.
      View statusBar = ViewBindings.findChildViewById(rootView, id);
      if (statusBar == null) {
        break missingId;
      }

      id = R.id.sub_title1_text;
      TextView subTitle1Text = ViewBindings.findChildViewById(rootView, id);
      if (subTitle1Text == null) {
        break missingId;
      }

      id = R.id.sub_title2_text;
      TextView subTitle2Text = ViewBindings.findChildViewById(rootView, id);
      if (subTitle2Text == null) {
        break missingId;
      }

      id = R.id.sub_title3_text;
      TextView subTitle3Text = ViewBindings.findChildViewById(rootView, id);
      if (subTitle3Text == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.title_v2_text;
      TextView titleV2Text = ViewBindings.findChildViewById(rootView, id);
      if (titleV2Text == null) {
        break missingId;
      }

      id = R.id.wechat_layout;
      LinearLayout wechatLayout = ViewBindings.findChildViewById(rootView, id);
      if (wechatLayout == null) {
        break missingId;
      }

      id = R.id.wechat_select;
      ImageView wechatSelect = ViewBindings.findChildViewById(rootView, id);
      if (wechatSelect == null) {
        break missingId;
      }

      // Runs only once all twenty-two lookups succeed; the cast throws ClassCastException if the
      // root is not a ConstraintLayout.
      return new FragmentBuyVipBinding((ConstraintLayout) rootView, agreeCheckBox, agreeLayout, agreeTip, agreementText, alipayLayout, alipaySelect, backButton, countdownLayout, countdownView, explainText, payButton, priceList, priceText, protocolText, statusBar, subTitle1Text, subTitle2Text, subTitle3Text, titleText, titleV2Text, wechatLayout, wechatSelect);
    }
    // Reached only by a break; getResourceName turns the numeric id into its resource name, so the
    // message shows which view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
