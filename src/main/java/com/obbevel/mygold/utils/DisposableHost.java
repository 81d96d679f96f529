package com.obbevel.mygold.utils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Something that owns Rx subscriptions in one container; DisposableUtils adds to and removes from
 * it, so a host only has to provide the container.
 */
public interface DisposableHost {

    CompositeDisposable getCompositeDisposable();

    default void addDisposable(Disposable disposable) {
        DisposableUtils.add(this, disposable);
    }

    default void removeDisposable(Disposable disposable) {
        DisposableUtils.remove(this, disposable);
    }

    default void addDispose(Disposable disposable) {
        DisposableUtils.add(this, disposable);
    }

    default void removeDispose(Disposable disposable) {
        DisposableUtils.remove(this, disposable);
    }

    /** Disposes every subscription the host holds; the container stays usable. */
    default void unDispose() {
        DisposableUtils.clear(this);
    }
}
