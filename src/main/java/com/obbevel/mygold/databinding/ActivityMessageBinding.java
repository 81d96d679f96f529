/*
 * Binds the activity_message layout: the root ConstraintLayout, a back image, the message
 * RecyclerView, a title text view and a status view. inflate creates the views and passes the root
 * to bind. bind checks the four children in a fixed order and stops at the first id it cannot
 * find, throwing with that id's name; otherwise it returns a binding whose fields are all
 * non-null.
 */
package com.obbevel.mygold.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obbevel.mygold.view.imageview.view.LoadImageView;
import com.obbevel.spdq.R;

public final class ActivityMessageBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final LoadImageView imgBack;

  @NonNull
  public final RecyclerView messageList;

  @NonNull
  public final TextView pageTitle;

  @NonNull
  public final View viewStatus;

  public ActivityMessageBinding(@NonNull ConstraintLayout rootView,
      @NonNull LoadImageView imgBack, @NonNull RecyclerView messageList,
      @NonNull TextView pageTitle, @NonNull View viewStatus) {
    this.rootView = rootView;
    this.imgBack = imgBack;
    this.messageList = messageList;
    this.pageTitle = pageTitle;
    this.viewStatus = viewStatus;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMessageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the parent can still supply layout params; it is added to the parent by
    // hand only if attachToParent is true.
    View root = inflater.inflate(R.layout.activity_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMessageBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out of this block with id left at the failing id, skipping the
    // return.
    missingId: {
      id = R.id.img_back;
      LoadImageView imgBack = ViewBindings.findChildViewById(rootView, id);
      if (imgBack == null) {
        break missingId;
      }

      // The field is named messageList while the layout id is rcv_message.
      id = R.id.rcv_message;
      RecyclerView messageList = ViewBindings.findChildViewById(rootView, id);
      if (messageList == null) {
        break missingId;
      }

      id = R.id.tv_page_title;
      TextView pageTitle = ViewBindings.findChildViewById(rootView, id);
      if (pageTitle == null) {
        break missingId;
      }

      id = R.id.view_status;
      View viewStatus = ViewBindings.findChildViewById(rootView, id);
      if (viewStatus == null) {
        break missingId;
      }

      // Assumes the layout root is a ConstraintLayout; any other root type fails at this cast.
      return new ActivityMessageBinding((ConstraintLayout) rootView, imgBack, messageList,
          pageTitle, viewStatus);
    }
    // Turns the numeric id into its full resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
