package app.cues;

import java.util.List;
import java.util.Map;

import captions.Cue;

/**
 * Parsed captions: the sorted times (microseconds) at which the cues change, and the cues shown
 * at a time, built with the given styles, overlays and labels (each keyed by id).
 */
public interface CueSource {
    long[] getOffsets();

    List<Cue> buildCues(long timeUs, Map<String, CueStyle> styles, Map<String, CueOverlay> overlays,
                        Map<String, String> labels);
}
