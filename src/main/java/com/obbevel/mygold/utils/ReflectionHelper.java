package com.obbevel.mygold.utils;

import java.lang.reflect.Field;

/**
 * Reads fields by name through reflection, private ones and those declared in superclasses too:
 * wrap(obj).field("a").field("b").get(). A missing field or a failed access throws
 * ReflectionException.
 */
public final class ReflectionHelper {

    /** A reflective read failed; the cause says why. */
    public static class ReflectionException extends RuntimeException {
        public ReflectionException(Throwable cause) {
            super(cause);
        }
    }

    private final Object object;

    private ReflectionHelper(Object object) {
        this.object = object;
    }

    public static ReflectionHelper wrap(Object object) {
        return new ReflectionHelper(object);
    }

    /** The named field's value of the wrapped object, wrapped in turn. */
    public ReflectionHelper field(String name) {
        if (object == null) {
            throw new ReflectionException(new NullPointerException("field " + name + " of null"));
        }
        try {
            Field field = findField(object.getClass(), name);
            field.setAccessible(true);
            return new ReflectionHelper(field.get(object));
        } catch (NoSuchFieldException | IllegalAccessException | RuntimeException e) {
            throw new ReflectionException(e);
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
