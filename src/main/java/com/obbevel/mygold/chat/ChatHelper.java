package com.obbevel.mygold.chat;

import android.content.Context;

public class ChatHelper {

    /** A red-packet dialog came up: it gets the chat's red packet notice sound. */
    public static void onDialogShown(Context context) {
        ChatNoticeHelper.playRedPacketSound(context);
    }
}
