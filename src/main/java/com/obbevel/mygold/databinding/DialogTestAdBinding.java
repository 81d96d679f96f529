/*
 * Wraps the dialog_test_ad layout, whose only bound child is btnLoadAd under a LinearLayout root;
 * inflate builds the tree, and bind looks up the child and stores both views.
 */
package com.obbevel.mygold.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obbevel.spdq.R;

/**
 * Typed references to the views of dialog_test_ad.
 * Every field is non-null once bind returns.
 */
public final class DialogTestAdBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView btnLoadAd;

  public DialogTestAdBinding(@NonNull LinearLayout rootView, @NonNull TextView btnLoadAd) {
    this.rootView = rootView;
    this.btnLoadAd = btnLoadAd;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTestAdBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTestAdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout params here; attaching is done by addView
    // below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_test_ad, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTestAdBinding bind(@NonNull View rootView) {
    int id;
    // With a single lookup, a break always means btn_load_ad was not found, and id already holds
    // it for the message below.
    missingId: {
      id = R.id.btn_load_ad;
      TextView btnLoadAd = ViewBindings.findChildViewById(rootView, id);
      if (btnLoadAd == null) {
        break missingId;
      }

      // Throws ClassCastException if the root passed in is not a LinearLayout.
      return new DialogTestAdBinding((LinearLayout) rootView, btnLoadAd);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
