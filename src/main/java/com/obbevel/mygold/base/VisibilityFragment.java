package com.obbevel.mygold.base;

import androidx.fragment.app.Fragment;

/**
 * A Fragment that tracks whether the user can see it: resumed, not hidden, its user-visible hint
 * set and, when it sits inside another VisibilityFragment, that parent visible too. Each change
 * calls onVisible or onInvisible; the first time it becomes visible onVisibleFirst follows
 * onVisible, every later time onVisibleExceptFirst does.
 */
public class VisibilityFragment extends Fragment {

    private boolean userVisible;
    private boolean shownBefore;

    public void onVisible() {
    }

    public void onInvisible() {
    }

    public void onVisibleFirst() {
    }

    public void onVisibleExceptFirst() {
    }

    @Override
    public void onResume() {
        super.onResume();
        updateVisibility();
    }

    @Override
    public void onPause() {
        super.onPause();
        updateVisibility();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updateVisibility();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        updateVisibility();
    }

    private void updateVisibility() {
        boolean now = isResumed() && !isHidden() && getUserVisibleHint() && isParentVisible();
        if (now == userVisible) {
            return;
        }
        userVisible = now;
        if (now) {
            onVisible();
            if (!shownBefore) {
                shownBefore = true;
                onVisibleFirst();
            } else {
                onVisibleExceptFirst();
            }
        } else {
            onInvisible();
        }
        // Children inside this fragment follow it.
        if (isAdded()) {
            for (Fragment child : getChildFragmentManager().getFragments()) {
                if (child instanceof VisibilityFragment) {
                    ((VisibilityFragment) child).updateVisibility();
                }
            }
        }
    }

    private boolean isParentVisible() {
        Fragment parent = getParentFragment();
        return !(parent instanceof VisibilityFragment) || ((VisibilityFragment) parent).userVisible;
    }
}
