/*
 * Resolves one shared instance per service class and caches it in services. getService tries four
 * sources in order: the cache, a one-shot factory from factories, ServiceStub.newStub, and a
 * reflectively loaded __ServiceProxy class. It stores the first non-null result through
 * putService, which then fires and drops any listener registered for that class. After the cache
 * check, the fallback steps run inside two synchronized blocks, the first on ServiceLocator.class,
 * each re-reading the cache before building anything. If every source fails, the caller gets null.
 */
package app.service;

import com.bytedance.news.common.service.manager.IServiceProxy;

import java.util.concurrent.ConcurrentHashMap;

public class ServiceLocator {

    public static final ConcurrentHashMap<Class, Object> services = new ConcurrentHashMap<>();

    public static final ConcurrentHashMap<Class, ServiceFactory<?>> factories = new ConcurrentHashMap<>();

    public static final ConcurrentHashMap<Class, ServiceListener> listeners = new ConcurrentHashMap<>();

    public static <T> T getService(Class<T> serviceClass) {
        Object instance = services.get(serviceClass);
        if (null == instance) {
            synchronized (ServiceLocator.class) {
                // Re-read under the lock so a thread that lost the race returns the instance
                // another thread just stored.
                instance = services.get(serviceClass);
                if (null != instance) {
                    return (T) instance;
                }
                ServiceFactory<?> factory = factories.get(serviceClass);
                if (null != factory) {
                    instance = factory.create();
                    // The factory is removed even when create returns null, so that factory is not
                    // called again for this class.
                    factories.remove(serviceClass);

                    if (null != instance) {
                        putService(serviceClass, (T) instance);
                        return (T) instance;
                    }
                }

                instance = ServiceStub.newStub(serviceClass);
                if (null != instance) {
                    putService(serviceClass, (T) instance);
                    return (T) instance;
                }
            }

            // Generated proxies are loaded while holding the service class's own monitor.
            synchronized (serviceClass) {
                instance = services.get(serviceClass);
                if (null != instance) {
                    return (T) instance;
                }
                instance = loadServiceProxy(serviceClass);
                if (null != instance) {
                    putService(serviceClass, (T) instance);
                    return (T) instance;
                }
            }
        }
        return (T) instance;
    }

    public static <T> void putService(Class<T> serviceClass, T instance) {
        services.put(serviceClass, instance);
        ServiceListener listener = listeners.get(serviceClass);
        if (null != listener) {
            listener.onServiceLoaded(instance);
            listeners.remove(serviceClass);
        }
    }

    public static <T> T loadServiceProxy(Class<T> serviceClass) {
        // For a class named a.b.Foo this yields a.b.Foo__ServiceProxy; nested classes keep the $
        // form that getName gives them.
        String proxyClsName = String.format("%s__ServiceProxy", serviceClass.getName());
        try {
            Class<?> cls = Class.forName(proxyClsName);
            Object proxy = cls.newInstance();
            if (proxy instanceof IServiceProxy) {
                IServiceProxy typedProxy = (IServiceProxy) proxy;
                return (T) typedProxy.newInstance();
            }
        } catch (Exception e) {
            // No usable proxy class; fall through and return null.
        }
        return null;
    }

}
