/*
 * Two-argument callback that holds each bridged handler as a method reference taking the call and
 * its result.
 */
package com.obronix.common.stream.stream_plugin;

/**
 * 接口回调
 */
public interface Consumer<T, U> {
    void accept(T t, U u);
}
