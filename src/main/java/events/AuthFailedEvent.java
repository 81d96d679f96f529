package events;

/** The server refused the login token. */
public class AuthFailedEvent {
}
