package com.obronix.common.user.api;

/**
 * A result of type A, or a failure described by B.
 */
public interface Callback<A, B> {
}
