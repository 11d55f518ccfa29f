/*
 * Both wrappers return anonymous Suppliers that hold the delegate; memoize checks a flag without
 * locking and takes the lock only until the first value is stored.
 */
package com.quavatro.ingkee.base.utils.guava;

/**
 * Supplier wrappers. memoize keeps the value (the delegate runs once, on the first get);
 * synchronizedSupplier serializes calls to the delegate.
 */
public final class Suppliers {

    private Suppliers() {
    }

    public static <T> Supplier<T> memoize(final Supplier<T> delegate) {
        return new Supplier<T>() {
            // Volatile, so a thread that sees true also sees the value written before it and can
            // skip the lock.
            private volatile boolean initialized;
            private T value;

            @Override
            public T get() {
                if (!initialized) {
                    synchronized (this) {
                        if (!initialized) {
                            // If the delegate throws, initialized stays false and the next get
                            // tries again; a null result is kept like any other value.
                            value = delegate.get();
                            initialized = true;
                        }
                    }
                }
                return value;
            }
        };
    }

    public static <T> Supplier<T> synchronizedSupplier(final Supplier<T> delegate) {
        return new Supplier<T>() {
            @Override
            public synchronized T get() {
                return delegate.get();
            }
        };
    }
}
