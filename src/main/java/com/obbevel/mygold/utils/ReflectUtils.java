package com.obbevel.mygold.utils;

import java.lang.reflect.Field;

/**
 * Reads fields by name through reflection, private ones and those declared in superclasses too:
 * on(obj).field("a").get(). A missing field or a failed access throws ReflectException.
 */
public final class ReflectUtils {

    /** A reflective read failed; the cause says why. */
    public static class ReflectException extends RuntimeException {
        public ReflectException(Throwable cause) {
            super(cause);
        }
    }

    private final Object object;

    private ReflectUtils(Object object) {
        this.object = object;
    }

    public static ReflectUtils on(Object object) {
        return new ReflectUtils(object);
    }

    /** The named field's value of the wrapped object, wrapped in turn. */
    public ReflectUtils field(String name) {
        if (object == null) {
            throw new ReflectException(new NullPointerException("field " + name + " of null"));
        }
        try {
            Field field = findField(object.getClass(), name);
            field.setAccessible(true);
            return new ReflectUtils(field.get(object));
        } catch (NoSuchFieldException | IllegalAccessException | RuntimeException e) {
            throw new ReflectException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T get() {
        return (T) object;
    }

    private static Field findField(Class<?> type, String name) throws NoSuchFieldException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(name);
    }
}
