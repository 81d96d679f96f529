package com.obbevel.mygold.story;

/** A lifecycle step of the novel SDK's reader activity: 0 created, 1 started, 2 resumed, 3 paused, 4 stopped, 5 destroyed. */
public class NovReaderActivityEvent {
    public final int state;

    public NovReaderActivityEvent(int state) {
        this.state = state;
    }
}
