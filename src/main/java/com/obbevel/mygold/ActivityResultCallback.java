/*
 * Generic callback with one method that receives a single value of type T.
 */
package com.obbevel.mygold;

public interface ActivityResultCallback<T> {
    void onActivityResult(T call);
}
