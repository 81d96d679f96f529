package events;

/** The app came back to the front: the main screen shows the splash ad again. */
public class SplashShowEvent {
}
