/*
 * DisposableHost's default methods delegate here, so hosts and direct callers share one place that
 * decides a subscription's fate; the extra paired names all forward to add, remove or clear.
 */
package com.obbevel.mygold.utils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Adds RxJava subscriptions to, and takes them from, a host's CompositeDisposable. Removing
 * disposes the subscription; clearing disposes all of them and keeps the container usable. A null
 * host, container or disposable is ignored.
 */
public class DisposableUtils {

    public static void add(DisposableHost host, Disposable disposable) {
        if (host == null || disposable == null) {
            return;
        }
        CompositeDisposable composite = host.getCompositeDisposable();
        if (composite != null) {
            // CompositeDisposable.add disposes the item at once if the container itself has
            // already been disposed.
            composite.add(disposable);
        }
    }

    public static void remove(DisposableHost host, Disposable disposable) {
        if (host == null || disposable == null) {
            return;
        }
        CompositeDisposable composite = host.getCompositeDisposable();
        if (composite != null) {
            // CompositeDisposable.remove disposes the item only when it was in the container; one
            // that was never added is left running.
            composite.remove(disposable);
        } else {
            // With no container there is nothing to remove from, so the subscription is disposed
            // here to still stop it.
            disposable.dispose();
        }
    }

    public static void clear(DisposableHost host) {
        if (host == null) {
            return;
        }
        CompositeDisposable composite = host.getCompositeDisposable();
        if (composite != null) {
            composite.clear();
        }
    }

    public static void addDisposable(DisposableHost host, Disposable disposable) {
        add(host, disposable);
    }

    public static void removeDisposable(DisposableHost host, Disposable disposable) {
        remove(host, disposable);
    }

    public static void addDispose(DisposableHost host, Disposable disposable) {
        add(host, disposable);
    }

    public static void removeDispose(DisposableHost host, Disposable disposable) {
        remove(host, disposable);
    }

    public static void unDispose(DisposableHost host) {
        clear(host);
    }
}
