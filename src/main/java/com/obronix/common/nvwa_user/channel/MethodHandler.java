/*
 * Common contract: each handler answers one Flutter method call through the given Result.
 */
package com.obronix.common.nvwa_user.channel;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Method Call 处理者
 */
public interface MethodHandler {
    void onMethodCall(MethodCall methodCall, MethodChannel.Result result);
}
