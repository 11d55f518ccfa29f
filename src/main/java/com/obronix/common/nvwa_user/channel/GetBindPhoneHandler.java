/*
 * Replies at once, without waiting on a listener, with the account's bound phone under key
 * bind_phone in a success envelope.
 */
package com.obronix.common.nvwa_user.channel;

import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.user.impl.UserSDKImpl;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class GetBindPhoneHandler implements MethodHandler {
    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        String phone = UserSDKImpl.getInstance().getPhone();

        Map<String, Object> map = new HashMap<>();
        // HashMap accepts null values, so a null from getPhone is sent as a null entry rather than
        // as an error.
        map.put("bind_phone", phone);

        result.success(FlutterResponse.success(map));
    }
}
