package com.obronix.common.baselibcomponent.util;

/**
 * Lazily created, process-wide instance: create runs once, on the first get, whatever the thread.
 */
public abstract class Singleton<T> {

    private volatile T instance;

    protected abstract T create();

    public final T get() {
        T value = instance;
        if (value == null) {
            synchronized (this) {
                value = instance;
                if (value == null) {
                    value = create();
                    instance = value;
                }
            }
        }
        return value;
    }
}
