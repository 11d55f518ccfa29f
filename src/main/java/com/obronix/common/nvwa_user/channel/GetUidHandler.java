/*
 * Answers Dart's uid request with {uid} from the user SDK, wrapped as a FlutterResponse success.
 */
package com.obronix.common.nvwa_user.channel;

import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.user.impl.UserSDKImpl;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * Serves a single method that reads no arguments and replies through FlutterResponse.success.
 */
public class GetUidHandler implements MethodHandler {
    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // 0 when nobody is logged in.
        Map<String, Object> map = new HashMap<>();
        map.put("uid", UserSDKImpl.getInstance().getUid());
        result.success(FlutterResponse.success(map));
    }
}
