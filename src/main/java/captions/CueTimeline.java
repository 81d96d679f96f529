package captions;

import java.util.List;

/**
 * Captions over time: a sorted list of times (microseconds) at which the shown cues change.
 */
public interface CueTimeline {
    /** Index of the first change time after timeUs, or -1 when there is none. */
    int findIndex(long timeUs);

    /** The cues shown at timeUs. */
    List<Cue> getCues(long timeUs);

    /** The change time at index, in [0, size()). */
    long getTime(int index);

    /** How many change times there are. */
    int size();
}
