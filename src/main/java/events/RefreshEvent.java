package events;

/** The current tab should refresh its content. */
public class RefreshEvent {
}
