/*
 * Logs out through the user SDK, then replies with a success response that carries no data.
 */
package com.obronix.common.nvwa_user.channel;

import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.user.impl.UserSDKImpl;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * 登出处理者
 */
public class LogoutHandler implements MethodHandler{
    @Override
    public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        UserSDKImpl.getInstance().logout();
        // Sent only after logout() returns, so the Dart future completes once that call is done.
        result.success(FlutterResponse.success());
    }
}
