/*
 * Reports whether the user SDK currently holds a logged-in user, replying at once with a success
 * response built from a map.
 */
package com.obronix.common.nvwa_user.channel;

import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.user.impl.UserSDKImpl;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户登录状态处理者
 */
public class LoginStatusHandler implements MethodHandler {

    @Override
    public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        boolean isLoggedIn = UserSDKImpl.getInstance().isLogin();
        Map<String, Object> data = new HashMap<>();
        // is_logged_in is the only entry, and the call's arguments are never read.
        data.put("is_logged_in", isLoggedIn);
        result.success(FlutterResponse.success(data));
    }
}
