package events;

/** The gold timer view should hide. */
public class HideEvent {
}
