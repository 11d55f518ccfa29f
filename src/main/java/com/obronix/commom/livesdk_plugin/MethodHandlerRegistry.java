/*
 * Accepts an action for a Dart method name; LiveSdkDelegate implements it with its handler map.
 */
package com.obronix.commom.livesdk_plugin;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public interface MethodHandlerRegistry {
    void registerHandler(String method, MethodCallAction<MethodCall, MethodChannel.Result> action);
}
