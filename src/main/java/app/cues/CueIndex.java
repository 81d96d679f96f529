/*
 * Presents a CueSource as a CueTimeline. Cue start times come from the source's offsets, read once
 * at construction and served by findIndex, getTime and size. Cue lists are built by the source on
 * each getCues call, using the stored styles, overlays and labels.
 */
package app.cues;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import captions.Cue;
import captions.CueTimeline;
import util.SearchUtil;

public final class CueIndex implements CueTimeline {

    public final Map<String, CueStyle> styles;
    public final CueSource source;
    public final Map<String, CueOverlay> overlays;
    public final long[] offsets;
    public final Map<String, String> labels;

    public CueIndex(CueSource source, Map<String, CueStyle> styles,
                    Map<String, CueOverlay> overlays,
                    Map<String, String> labels) {

        this.source = source;
        this.overlays = overlays;
        this.labels = labels;
        // A null styles map becomes an empty map; otherwise it is wrapped so callers cannot change
        // it through this field.
        this.styles = styles != null? Collections.unmodifiableMap(styles) : Collections.emptyMap();
        this.offsets = source.getOffsets();
     }

    @Override
    public int findIndex(long timeUs) {
        int index = SearchUtil.binarySearch(offsets, timeUs, false, false);
        // A search result at or past the end of the offsets array is reported as -1 instead of an
        // index that getTime could not read.
        return index >= offsets.length ? -1 : index;
    }

    @Override
    public List<Cue> getCues(long timeUs) {
        return source.buildCues(timeUs, styles, overlays, labels);
    }

    @Override
    public long getTime(int index) {
        return offsets[index];
    }

    @Override
    public int size() {
        return offsets.length;
    }
}
