/*
 * Reads and writes a named view property by looking up bean-style public methods on the view class
 * on every call, with no caching. Each lookup failure or invocation error is wrapped in a
 * BindingException carrying the property name.
 */
package com.apptimize;

import java.lang.reflect.Method;

/** A ViewAccessor over a view's getter (get/is + Name) and setter (set + Name), found by reflection. */
public class ReflectiveAccessors<T, V> implements ViewAccessor<T, V> {
    private final Class<V> viewClass;
    private final Class<T> valueClass;
    private final String name;

    public ReflectiveAccessors(Class<V> viewClass, Class<T> valueClass, String name) {
        this.viewClass = viewClass;
        this.valueClass = valueClass;
        this.name = name;
    }

    public static <T, V> ReflectiveAccessors<T, V> of(Class<V> viewClass, Class<T> valueClass, String name) {
        return new ReflectiveAccessors<>(viewClass, valueClass, name);
    }

    /**
     * Same as of; both only call the constructor.
     */
    public static <T, V> ReflectiveAccessors<T, V> create(Class<V> viewClass, Class<T> valueClass, String name) {
        return of(viewClass, valueClass, name);
    }

    public Class<V> getViewClass() {
        return viewClass;
    }

    private String suffix() {
        // Capitalizes only the first character, e.g. "textColor" gives "TextColor" and so the
        // getter "getTextColor"; an empty name gives an empty suffix and so methods named plain
        // get, is or set.
        return name.isEmpty() ? name : Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    @SuppressWarnings("unchecked")
    public T getValue(V view) {
        try {
            Method getter;
            try {
                getter = viewClass.getMethod("get" + suffix());
            } catch (NoSuchMethodException e) {
                // Only tried when no public get method exists; getMethod also finds public methods
                // inherited from superclasses.
                getter = viewClass.getMethod("is" + suffix());
            }
            // Unchecked cast: a getter returning another type fails only later, where the caller
            // uses the value as T.
            return (T) getter.invoke(view);
        } catch (ReflectiveOperationException e) {
            throw new BindingException(name, e);
        }
    }

    public void setValue(V view, T value) {
        try {
            // The setter must take exactly valueClass, e.g. valueClass Integer does not match a
            // setX(int) parameter, which raises NoSuchMethodException and so BindingException.
            viewClass.getMethod("set" + suffix(), valueClass).invoke(view, value);
        } catch (ReflectiveOperationException e) {
            throw new BindingException(name, e);
        }
    }
}
