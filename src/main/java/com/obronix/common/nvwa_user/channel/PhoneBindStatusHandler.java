/*
 * Replies at once with whether the user SDK reports a bound phone, as a success response holding a
 * single has_bind flag.
 */
package com.obronix.common.nvwa_user.channel;

import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.user.impl.UserSDKImpl;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * 绑定手机号状态处理者
 */
public class PhoneBindStatusHandler implements MethodHandler {

    @Override
    public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        boolean hasBind = UserSDKImpl.getInstance().isPhoneBind();
        Map<String, Object> data = new HashMap<>();
        // This is the same has_bind key that WechatBindStatusHandler uses, so Dart can read both
        // replies the same way.
        data.put("has_bind", hasBind);
        result.success(FlutterResponse.success(data));
    }
}
