/*
 * Attaches a callback to each AppBarLayout child of a CoordinatorLayout so it hears whether the
 * header is fully expanded and whether it has collapsed all the way. Views that are not a
 * CoordinatorLayout are left untouched.
 */
package app.appbar;

import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

import page.PageHost;
import scroll.OffsetCallback;

public class CollapsingHeaderBinder {

    public static void bindOffsetListener(View v, PageHost host, OffsetCallback callback) {
        try {
            if (v instanceof CoordinatorLayout) {
                // The host's app bar helper is turned off as soon as v is a CoordinatorLayout,
                // even when no AppBarLayout child turns up below.
                host.getAppBarHelper().setEnabled(false);

                ViewGroup vg = (ViewGroup)v;
                // Every AppBarLayout child gets a new listener on each call, so binding the same
                // view twice registers two listeners.
                for (int i = vg.getChildCount() - 1; i >= 0; i--){
                    View child = vg.getChildAt(i);
                    if (child instanceof AppBarLayout) {
                        AppBarLayout appBarLayout = (AppBarLayout) child;
                        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                            @Override
                            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                                boolean offsetVisible = verticalOffset >= 0;
                                // verticalOffset is 0 when expanded and drops to minus the total
                                // scroll range when collapsed; with a range of 300 and an offset
                                // of -300 the sum is 0, so scrolledToEnd is true while
                                // offsetVisible is false.
                                boolean scrolledToEnd = (appBarLayout.getTotalScrollRange() + verticalOffset) <= 0;

                                callback.onOffsetState(offsetVisible, scrolledToEnd);
                            }
                        });
                    }
                }
            }
        }catch (Throwable e) {
            // Any Throwable, including one from the host helper, is printed and swallowed, so this
            // method never throws to its caller.
            e.printStackTrace();
        }

    }
}
