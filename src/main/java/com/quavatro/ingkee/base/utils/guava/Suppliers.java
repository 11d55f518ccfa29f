package com.quavatro.ingkee.base.utils.guava;

/**
 * Supplier wrappers. a memoizes (the delegate runs once, on the first get, and its value is kept);
 * b serializes calls to the delegate.
 */
public final class Suppliers {

    private Suppliers() {
    }

    public static <T> Supplier<T> a(final Supplier<T> delegate) {
        return new Supplier<T>() {
            private volatile boolean initialized;
            private T value;

            @Override
            public T get() {
                if (!initialized) {
                    synchronized (this) {
                        if (!initialized) {
                            value = delegate.get();
                            initialized = true;
                        }
                    }
                }
                return value;
            }
        };
    }

    public static <T> Supplier<T> b(final Supplier<T> delegate) {
        return new Supplier<T>() {
            @Override
            public synchronized T get() {
                return delegate.get();
            }
        };
    }
}
