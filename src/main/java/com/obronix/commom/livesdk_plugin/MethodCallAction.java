/*
 * Two-argument callback that the delegate stores for each Dart method name.
 */
package com.obronix.commom.livesdk_plugin;

public interface MethodCallAction<T, U> {
    void accept(T t, U u);
}
