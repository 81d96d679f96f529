/*
 * Binds the activity_drama_search layout: a root LinearLayout, a back button, the drama
 * RecyclerView, a search button, and a header that contains an image and a search text box.
 * inflate creates the view tree and hands it to bind. bind resolves the six required children in
 * order and throws on the first one that is missing, so a binding is only ever built with all of
 * them present.
 */
package com.obbevel.mygold.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obbevel.spdq.R;

public final class ActivityDramaSearchBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final RecyclerView dramaList;

  @NonNull
  public final TextView searchButton;

  @NonNull
  public final FrameLayout searchHeader;

  @NonNull
  public final ImageView searchHeaderImage;

  @NonNull
  public final EditText searchTextView;

  public ActivityDramaSearchBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton backButton, @NonNull RecyclerView dramaList,
      @NonNull TextView searchButton, @NonNull FrameLayout searchHeader,
      @NonNull ImageView searchHeaderImage, @NonNull EditText searchTextView) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.dramaList = dramaList;
    this.searchButton = searchButton;
    this.searchHeader = searchHeader;
    this.searchHeaderImage = searchHeaderImage;
    this.searchTextView = searchTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDramaSearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDramaSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout params at inflation; it is attached manually
    // below if requested.
    View root = inflater.inflate(R.layout.activity_drama_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDramaSearchBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup that fails leaves its id in id and jumps past the return to the error code at
    // the end.
    missingId: {
      id = R.id.back;
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      // The field name differs from the layout id; this id is what the layout must use for the
      // list.
      id = R.id.darams;
      RecyclerView dramaList = ViewBindings.findChildViewById(rootView, id);
      if (dramaList == null) {
        break missingId;
      }

      // This id comes from another package's R class rather than the app's, so the layout must
      // give the search button that exact id.
      id = com.kwad.sdk.R.id.search_go_btn;
      TextView searchButton = ViewBindings.findChildViewById(rootView, id);
      if (searchButton == null) {
        break missingId;
      }

      id = R.id.search_header_fl;
      FrameLayout searchHeader = ViewBindings.findChildViewById(rootView, id);
      if (searchHeader == null) {
        break missingId;
      }

      id = R.id.search_header_image;
      ImageView searchHeaderImage = ViewBindings.findChildViewById(rootView, id);
      if (searchHeaderImage == null) {
        break missingId;
      }

      id = R.id.searchTextView;
      EditText searchTextView = ViewBindings.findChildViewById(rootView, id);
      if (searchTextView == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so the layout's top-level element has to be one.
      return new ActivityDramaSearchBinding((LinearLayout) rootView, backButton, dramaList,
          searchButton, searchHeader, searchHeaderImage, searchTextView);
    }
    // The resource name of the missing id makes the thrown message identify which view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
