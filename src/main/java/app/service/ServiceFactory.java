package app.service;

/**
 * Makes a service on its first lookup; ServiceLocator calls it at most once.
 */
public interface ServiceFactory<T> {
    T create();
}
