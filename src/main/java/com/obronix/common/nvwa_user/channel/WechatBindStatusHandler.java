/*
 * Replies at once with whether the user SDK reports a bound WeChat account, as a success response
 * holding a has_bind flag.
 */
package com.obronix.common.nvwa_user.channel;

import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.user.impl.UserSDKImpl;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * 绑定微信状态处理者
 */
public class WechatBindStatusHandler implements MethodHandler {

    @Override
    public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        boolean hasBind = UserSDKImpl.getInstance().isWechatBind();
        Map<String, Object> data = new HashMap<>();
        // The key name matches the one in PhoneBindStatusHandler's reply.
        data.put("has_bind", hasBind);
        result.success(FlutterResponse.success(data));
    }
}
