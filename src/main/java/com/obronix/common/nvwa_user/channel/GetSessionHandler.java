/*
 * Replies at once with the user SDK's current session string under key session, wrapped in a
 * success envelope.
 */
package com.obronix.common.nvwa_user.channel;

import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.user.impl.UserSDKImpl;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class GetSessionHandler implements MethodHandler {
    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        String session = UserSDKImpl.getInstance().getSession();

        Map<String, Object> map = new HashMap<>();
        // A null session from the SDK is still sent, as a null value inside a success reply.
        map.put("session", session);

        result.success(FlutterResponse.success(map));
    }
}
