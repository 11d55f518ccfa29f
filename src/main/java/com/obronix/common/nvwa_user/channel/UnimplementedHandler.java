/*
 * Replies to a routed call with notImplemented, giving the Dart caller the standard missing-method
 * reply, the same as FallbackHandler does.
 */
package com.obronix.common.nvwa_user.channel;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * 未实现方法作为兜底
 */
public class UnimplementedHandler implements MethodHandler{
    @Override
    public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        result.notImplemented();
    }
}
