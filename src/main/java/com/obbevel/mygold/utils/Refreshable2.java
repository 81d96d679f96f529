package com.obbevel.mygold.utils;

/**
 * A main-screen tab page that reloads its content when its tab is tapped again.
 */
public interface Refreshable2 {

    void refresh();
}
