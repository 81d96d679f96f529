package app.service;

/**
 * Told once, when a service of its class is first put into ServiceLocator.
 */
public interface ServiceListener<T> {
    void onServiceLoaded(T service);
}
