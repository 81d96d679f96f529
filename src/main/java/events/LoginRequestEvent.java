package events;

/**
 * Asks the top activity to log the user in. A silent request starts the WeChat login at once;
 * otherwise the login dialog is shown with the given title, button and style (empty title and
 * button fall back to the config's). from names the page that asked.
 */
public class LoginRequestEvent {
    public boolean silent;
    /** Set when the request comes from a screen that is not one of the app's own activities, so
     * the activity just below the top one handles it. */
    public boolean belowTop;
    public String title;
    public String button;
    public String style;
    public String from;

    public LoginRequestEvent() {
    }

    public LoginRequestEvent(boolean silent) {
        this.silent = silent;
    }

    public LoginRequestEvent(boolean silent, String style) {
        this.silent = silent;
        this.style = style;
    }

    public LoginRequestEvent(boolean silent, String style, String from) {
        this.silent = silent;
        this.style = style;
        this.from = from;
    }

    public LoginRequestEvent(String title, String button, boolean silent) {
        this.title = title;
        this.button = button;
        this.silent = silent;
    }
}
