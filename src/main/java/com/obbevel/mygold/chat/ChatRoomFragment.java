package com.obbevel.mygold.chat;

/**
 * The "vipRoom" and "roomTab" tabs: the chat rooms page (the same page as HomeFragment).
 */
public class ChatRoomFragment extends HomeFragment {
}
