package app.ads;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.view.accessibility.AccessibilityNodeProviderCompat;
import androidx.customview.widget.ExploreByTouchHelper;

import logging.ErrorLogger;

import java.util.LinkedList;
import java.util.List;

public class AccessibilityHelper {
    /**
     * Replaces the view's accessibility delegate with one that reports fixed placeholder nodes. A
     * null view is ignored, and any failure during setup is swallowed.
     */
    public static void setupAccessibility(final View view) {
        if (view == null) {
            return;
        }
        try {
            // Nodes are built from this detached view instead of the real host
            FrameLayout placeholderView = new FrameLayout(view.getContext());
            ViewCompat.setAccessibilityDelegate(view, new ExploreByTouchHelper(view) {
                @Override // androidx.customview.widget.ExploreByTouchHelper
                public void getVisibleVirtualViews(List<Integer> list) {
                }

                @Override // androidx.customview.widget.ExploreByTouchHelper
                public void onPopulateNodeForVirtualView(int virtualViewId, @NonNull AccessibilityNodeInfoCompat node) {
                    ErrorLogger.log("Accessibility onPopulateNodeForVirtualView");
                    node.setText("empty");
                    node.setBoundsInScreen(new Rect(0, 0, 65535, 65535));
                    node.setCheckable(false);
                    node.setClassName("红包");
                    node.setBoundsInParent(new Rect(0, 0, 65535, 65535));
                }

                @Override // androidx.customview.widget.ExploreByTouchHelper
                public boolean onPerformActionForVirtualView(int virtualViewId, int action, @Nullable Bundle arguments) {
                    return false;
                }

                @Override // androidx.customview.widget.ExploreByTouchHelper
                public int getVirtualViewAt(float x, float y) {
                    return 0;
                }

                @RequiresApi(16)
                @Override // androidx.customview.widget.ExploreByTouchHelper, androidx.core.view.AccessibilityDelegateCompat
                public AccessibilityNodeProviderCompat getAccessibilityNodeProvider(final View host) {
                    return new AccessibilityNodeProviderCompat() {
                        @Override // androidx.core.view.accessibility.AccessibilityNodeProviderCompat
                        public @Nullable
                        List<AccessibilityNodeInfoCompat> findAccessibilityNodeInfosByText(String text, int virtualViewId) {
                            ErrorLogger.log("Accessibility findAccessibilityNodeInfosByText " + text);
                            return new LinkedList();
                        }

                        @Override // androidx.core.view.accessibility.AccessibilityNodeProviderCompat
                        public boolean performAction(int virtualViewId, int action, Bundle arguments) {
                            ErrorLogger.log("Accessibility performAction " + virtualViewId + "," + action + "," + (arguments != null ? arguments.toString() : "arguments==null"));
                            return true;
                        }

                        @Override // androidx.core.view.accessibility.AccessibilityNodeProviderCompat
                        public AccessibilityNodeInfoCompat createAccessibilityNodeInfo(int virtualViewId) {
                            return AccessibilityNodeInfoCompat.obtain(placeholderView);
                        }

                        @Override // androidx.core.view.accessibility.AccessibilityNodeProviderCompat
                        public AccessibilityNodeInfoCompat findFocus(int focus) {
                            ErrorLogger.log("Accessibility findFocus " + focus);
                            return AccessibilityNodeInfoCompat.obtain(placeholderView);
                        }
                    };
                }
            });
        } catch (Throwable ignored) {
        }
    }
}
