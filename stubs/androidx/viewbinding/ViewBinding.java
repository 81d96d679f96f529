// Stand-in for androidx.viewbinding: no registry here serves the viewbinding artifact, so the
// generated-style binding classes in com.obbevel.mygold.databinding compile against this copy of
// its one interface.
package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

/** A type which binds the views in a layout XML to fields. */
public interface ViewBinding {
    /** Returns the outermost view in the associated layout file, or the parent of a merge layout. */
    @NonNull
    View getRoot();
}
