package app.cues;

/**
 * A named screen region that a CueSource places cues in when it builds them.
 */
public class CueOverlay {
}
