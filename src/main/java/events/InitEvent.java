package events;

/** Reports that the content SDK finished starting; status 1 means it started. */
public class InitEvent {
    public int status;
}
