package com.quavatro.ingkee.base.utils.guava;

/**
 * Supplies a value on demand.
 */
public interface Supplier<T> {

    T get();
}
