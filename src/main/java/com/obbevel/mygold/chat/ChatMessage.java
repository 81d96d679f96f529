package com.obbevel.mygold.chat;

/**
 * A new chat message for a room, posted on the event bus; the chat lists move the room's row up
 * and ChatRoomActivity shows it when it is for the open room.
 */
public class ChatMessage {
    public String roomType;
    public String roomId;
    /** Send time in milliseconds since the epoch, as a decimal string. */
    public String microtime;
    public String icon;
    public String title;
    public String desc;
}
