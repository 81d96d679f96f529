package events;

/**
 * A floating notice: type 0 coins, 1 red packet, 2 message, 3 payment. Clicking it posts the
 * ActionEvent made of action, param0 and param1. It is also read from the "payload" field of
 * server replies, so its fields are plain JSON fields.
 */
public class ChatNoticeEvent {
    public int type;
    public String icon;
    public String title;
    public String desc;
    public String action;
    public String param0;
    public String param1;
    public String roomType;
    public String roomId;
    /** How long the notice stays, in milliseconds. */
    public int duration;
    /** How long to wait before showing it, in milliseconds; 0 shows it at once. */
    public int delay;
}
