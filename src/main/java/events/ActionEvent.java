package events;

/**
 * Asks the screen that receives it to go to a page or run an action. The action names what to
 * do; the parameters are whatever that action needs (ids, JSON, a map, flags).
 */
public class ActionEvent {
    private final String action;
    private final Object param0;
    private final Object param1;
    private final Object param2;
    /** Set when the event comes from a screen that is not one of the app's own activities, so
     * the activity just below the top one handles it. */
    public boolean belowTop;

    public ActionEvent(String action) {
        this(action, null, null, null);
    }

    public ActionEvent(String action, Object param0) {
        this(action, param0, null, null);
    }

    public ActionEvent(String action, Object param0, Object param1) {
        this(action, param0, param1, null);
    }

    public ActionEvent(String action, Object param0, Object param1, Object param2) {
        this.action = action;
        this.param0 = param0;
        this.param1 = param1;
        this.param2 = param2;
    }

    public String getAction() {
        return action;
    }

    public Object getParam0() {
        return param0;
    }

    public Object getParam1() {
        return param1;
    }

    public Object getParam2() {
        return param2;
    }
}
