/*
 * Counts down once per second on an RxJava interval, delivering each remaining value to the
 * listener on the main thread and stopping itself at zero. The running subscription is kept in a
 * CompositeDisposable; start, cancel and the zero tick all stop it through detachTimer, and resume
 * restarts from the last delivered value.
 */
package com.obbevel.mygold.utils;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class CountdownTimer {

    public long remaining;

    public interface TickListener {
        void onTick(long remaining);
    }

    public TickListener tickListener;

    public CompositeDisposable disposables;
    public Disposable timerDisposable;

    public void cancel() {
        detachTimer();
    }

    public void resume() {
        // Restarts with the last delivered count, so that value is emitted again at once.
        start((int) remaining, tickListener);
    }

    public void start(final int seconds, final TickListener tickListener) {
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }
        this.tickListener = tickListener;
        detachTimer();
        // intervalRange emits 1 through seconds + 1 with no initial delay, which the map turns
        // into seconds down to 0; e.g. seconds = 3 gives 3, 2, 1, 0 over three seconds.
        this.timerDisposable = Flowable.intervalRange(1, seconds + 1, 0L, 1L, TimeUnit.SECONDS)
                .map(time -> seconds + 1 - time)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onTick);

        attachTimer();
    }

    private void onTick(Long remaining) throws Exception {
        this.remaining = remaining;
        if (tickListener != null) {
            tickListener.onTick(remaining);
        }
        if (remaining <= 0) {
            detachTimer();
        }
    }

    public final void attachTimer() {
        if (disposables != null && timerDisposable != null) {
            disposables.add(timerDisposable);
        }
    }

    /**
     * CompositeDisposable.remove also disposes the subscription, which is what stops further
     * ticks.
     */
    public void detachTimer() {
        if (disposables != null && timerDisposable != null) {
            disposables.remove(timerDisposable);
            timerDisposable = null;
        }
    }


}
