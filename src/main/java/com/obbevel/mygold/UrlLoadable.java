package com.obbevel.mygold;

/**
 * Loads the given URL. Handling of null is left to implementations.
 */
public interface UrlLoadable {
    void loadUrl(String url);
}
