// Stand-in for androidx.viewbinding: no registry here serves the viewbinding artifact; this copy
// keeps the library's contract for the one helper the binding classes call.
package androidx.viewbinding;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;

/** Utility methods for view binding. */
public final class ViewBindings {

    private ViewBindings() {
    }

    /**
     * Like {@code rootView.findViewById(id)}, but skips the root itself: for a ViewGroup, each
     * direct child in order is asked {@code findViewById(id)} (the child and its subtree) and the
     * first view found is returned. A rootView that is not a ViewGroup has no children, so the
     * result is null, as it is when no child holds the id.
     */
    @Nullable
    @SuppressWarnings("unchecked")
    public static <T extends View> T findChildViewById(View rootView, @IdRes int id) {
        if (!(rootView instanceof ViewGroup)) {
            return null;
        }
        final ViewGroup rootViewGroup = (ViewGroup) rootView;
        final int childCount = rootViewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final T view = (T) rootViewGroup.getChildAt(i).findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }
}
