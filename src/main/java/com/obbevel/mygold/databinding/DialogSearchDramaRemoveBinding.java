/*
 * Gives typed access to the LinearLayout root and four child views of dialog_search_drama_remove.
 * inflate builds the tree from the layout resource and hands the root to bind, which finds each
 * child by id and passes them all to the constructor. bind can also wrap a tree inflated
 * elsewhere.
 */
package com.obbevel.mygold.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obbevel.spdq.R;

/**
 * Typed references to the views of dialog_search_drama_remove.
 * Every field is non-null once bind returns.
 */
public final class DialogSearchDramaRemoveBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView btnExport;

  @NonNull
  public final TextView btnQuery;

  @NonNull
  public final EditText editInput;

  @NonNull
  public final TextView tvResult;

  public DialogSearchDramaRemoveBinding(@NonNull LinearLayout rootView, @NonNull TextView btnExport, @NonNull TextView btnQuery, @NonNull EditText editInput, @NonNull TextView tvResult) {
    this.rootView = rootView;
    this.btnExport = btnExport;
    this.btnQuery = btnQuery;
    this.editInput = editInput;
    this.tvResult = tvResult;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSearchDramaRemoveBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSearchDramaRemoveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is false here, so the parent only supplies layout params; adding is done
    // below, and a null parent with attachToParent true throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.dialog_search_drama_remove, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSearchDramaRemoveBinding bind(@NonNull View rootView) {
    int id;
    // The checks run in fixed order and stop at the first null, leaving its id in id; with
    // btn_query and tv_result both missing, only btn_query is reported.
    missingId: {
      id = R.id.btn_export;
      TextView btnExport = ViewBindings.findChildViewById(rootView, id);
      if (btnExport == null) {
        break missingId;
      }

      id = R.id.btn_query;
      TextView btnQuery = ViewBindings.findChildViewById(rootView, id);
      if (btnQuery == null) {
        break missingId;
      }

      id = R.id.edit_input;
      EditText editInput = ViewBindings.findChildViewById(rootView, id);
      if (editInput == null) {
        break missingId;
      }

      id = R.id.tv_result;
      TextView tvResult = ViewBindings.findChildViewById(rootView, id);
      if (tvResult == null) {
        break missingId;
      }

      return new DialogSearchDramaRemoveBinding((LinearLayout) rootView, btnExport, btnQuery, editInput, tvResult);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
