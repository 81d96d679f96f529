package com.obbevel.mygold;

/**
 * The "followlist" tab: the videos of the people the user follows (the same page as
 * FollowsFragment).
 */
public class FollowListFragment extends FollowsFragment {
}
