/*
 * Generic callback interface that delivers one result value of type T.
 */
package com.obbevel.mygold;

public interface ResultCallback<T> {
    void onResult(T value);
}
