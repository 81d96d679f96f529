package events;

/** The app config is ready (from the server, the cache or the defaults). */
public class ConfigGotEvent {
}
