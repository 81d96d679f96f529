/*
 * Stub source for ServiceLocator; newStub returns null for every class.
 */
package app.service;

public class ServiceStub {

    public static <T> T newStub(Class<T> serviceClass) {
        return null;
    }
}
