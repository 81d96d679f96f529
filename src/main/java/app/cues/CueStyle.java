package app.cues;

/**
 * A named caption style that a CueSource applies when it builds cues.
 */
public class CueStyle {
}
