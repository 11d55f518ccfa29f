/*
 * Binds a WeChat account using the code argument from Flutter and relays the SDK's success or
 * error.
 */
package com.obronix.common.nvwa_user.channel;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.user.api.login.WechatBindListener;
import com.obronix.common.user.impl.UserSDKImpl;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class WechatBindHandler implements MethodHandler {
    @Override
    public void onMethodCall(MethodCall call, final MethodChannel.Result result) {
        // The code is passed to the SDK as is; a missing argument becomes null.
        String code = call.argument("code");
        UserSDKImpl.getInstance().bindByWechat(code, new WechatBindListener() {
            @Override
            public void onError(NvwaError e) {
                // Failure is reported inside a success reply, not through result.error.
                result.success(FlutterResponse.error(e.errorCode, e.errorMessage));
            }

            @Override
            public void onSuccess() {
                result.success(FlutterResponse.success());
            }
        });
    }
}
