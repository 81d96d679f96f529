package events;

/** Asks the main screen to switch to the named tab. */
public class SwitchTabEvent {
    public final String tab;

    public SwitchTabEvent(String tab) {
        this.tab = tab;
    }
}
