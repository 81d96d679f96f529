// Stand-in for the Baidu content SDK (com.baidu.mobads.cpu): the episode player view, named a_2 as the code names it: i is its touch surface, a_5 the episode it holds.
package com.baidu.mobads.cpu.internal.j;

import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class a_2 extends FrameLayout {
    /** Every episode of the stand-in lasts this long, in milliseconds. */
    public static final int EPISODE_MS = 60000;

    public View i;
    public Object a_5;
    private boolean playing;
    private long startedAt;
    private long playedMs;

    public a_2(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        TextView surface = new TextView(context);
        surface.setTextColor(Color.WHITE);
        surface.setGravity(Gravity.CENTER);
        i = surface;
        addView(surface, new LayoutParams(-1, -1));
    }

    public void bind(Object episode, String label) {
        a_5 = episode;
        ((TextView) i).setText(label);
        playedMs = 0;
        playing = false;
    }

    public void start() {
        if (!playing) {
            playing = true;
            startedAt = SystemClock.elapsedRealtime();
        }
    }

    public void pause() {
        if (playing) {
            playedMs = getCurrentPosition();
            playing = false;
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    public int getDuration() {
        return EPISODE_MS;
    }

    public int getCurrentPosition() {
        long pos = playedMs + (playing ? SystemClock.elapsedRealtime() - startedAt : 0);
        return (int) Math.min(pos, EPISODE_MS);
    }
}
