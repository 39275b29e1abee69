package com.miremex.ui;

/**
 * One value of a wizard's form state. It starts with its initial value, read when the value is
 * first asked for; subclasses override set to update the properties that depend on this one.
 */
public class Property<T> {

    private T value;

    private boolean initialized;

    /**
     * The value that the property has until it is set; null unless overridden.
     */
    public T initialValue() {
        return null;
    }

    public T get() {
        if (!initialized) {
            value = initialValue();
            initialized = true;
        }
        return value;
    }

    /**
     * @return false when the value equals the current one and nothing changed
     */
    public boolean set(T value) {
        T old = get();
        if (old == null ? value == null : old.equals(value)) {
            return false;
        }
        this.value = value;
        return true;
    }
}
