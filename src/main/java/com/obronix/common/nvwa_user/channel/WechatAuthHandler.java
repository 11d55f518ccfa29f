/*
 * Starts login through the WeChat client via the user SDK and replies as soon as the request is
 * handed off. If the hand-off fails, it replies with the SDK error instead.
 */
package com.obronix.common.nvwa_user.channel;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.user.api.login.WechatBindClientListener;
import com.obronix.common.user.impl.UserSDKImpl;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class WechatAuthHandler implements MethodHandler {
    @Override
    public void onMethodCall(MethodCall call, final MethodChannel.Result result) {
        // Takes no arguments from the call.
        UserSDKImpl.getInstance().loginByWeChatClient(new WechatBindClientListener() {
            @Override
            public void onError(NvwaError e) {
                // The SDK error's code and message are wrapped in the error envelope but sent
                // through success.
                result.success(FlutterResponse.error(e.errorCode, e.errorMessage));
            }

            @Override
            public void onSuccess() {
                // The request went to WeChat; its answer comes to the WeChat entry activity.
                result.success(FlutterResponse.success());
            }
        });
    }
}
