/*
 * Logs in with a WeChat code taken from the call's code argument. On success, the user JSON in the
 * SDK reply is parsed again into a map for a success response. SDK failures come back as an error
 * payload.
 */
package com.obronix.common.nvwa_user.channel;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.baselibcomponent.utils.gson.NwGson;
import com.obronix.common.user.api.login.WechatLoginListener;
import com.obronix.common.user.impl.JsonUserModel;
import com.obronix.common.user.impl.UserSDKImpl;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

/**
 * 微信登录处理者
 */
public class WechatLoginHandler implements MethodHandler {

    @Override
    public void onMethodCall(MethodCall methodCall, MethodChannel.Result
            result) {
        // Only this one argument is read; a missing code key yields null, which goes to
        // loginByWeChat as it is.
        String code = methodCall.argument("code");
        // 微信登录
        UserSDKImpl.getInstance().loginByWeChat(code, new WechatLoginListener<JsonUserModel>() {
            @Override
            public void onNewData(JsonUserModel jsonUserModel) {
                // This is the same round trip as in PhoneLoginHandler: toString() of the JSON,
                // then Gson into a raw HashMap, so the user data leaves as a plain map.
                HashMap<String, Object> map =
                        NwGson.get().fromJson(jsonUserModel.json.toString(),
                                HashMap.class);
                result.success(FlutterResponse.success(map));
            }

            @Override
            public void onError(NvwaError nvwaError) {
                result.success(FlutterResponse.error(nvwaError.errorCode, nvwaError.errorMessage));
            }
        });
    }
}
