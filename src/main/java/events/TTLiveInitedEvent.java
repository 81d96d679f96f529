package events;

/** The live SDK finished starting. */
public class TTLiveInitedEvent {
}
