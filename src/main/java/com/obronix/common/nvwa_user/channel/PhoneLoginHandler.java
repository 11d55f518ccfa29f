/*
 * Logs in by phone and verification code through the user SDK. On success, the returned user JSON
 * is parsed again into a map and sent back. On failure, the SDK error goes back as an error
 * payload.
 */
package com.obronix.common.nvwa_user.channel;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.baselibcomponent.utils.gson.NwGson;
import com.obronix.common.user.api.login.PhoneLoginListener;
import com.obronix.common.user.impl.JsonUserModel;
import com.obronix.common.user.impl.UserSDKImpl;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

/**
 * 手机号登录处理者
 */
public class PhoneLoginHandler implements MethodHandler {

    @Override
    public void onMethodCall(MethodCall methodCall, MethodChannel.Result
            result) {
        String areaCode = methodCall.argument("area_code");
        String phoneNum = methodCall.argument("phone_num");
        String code = methodCall.argument("code");
        // 登录
        UserSDKImpl.getInstance().loginByPhone(areaCode, phoneNum, code,
                new PhoneLoginListener<JsonUserModel>() {
            @Override
            public void onNewData(JsonUserModel jsonUserModel) {
                // jsonUserModel.json is turned into text with toString(), then parsed by Gson into
                // a raw HashMap. This way the user data crosses the channel as a plain map rather
                // than an SDK object.
                HashMap<String, Object> map =
                        NwGson.get().fromJson(jsonUserModel.json.toString(),
                                HashMap.class);
                result.success(FlutterResponse.success(map));
            }

            @Override
            public void onError(NvwaError nvwaError) {
                // Login failures are still delivered through result.success, carrying the SDK's
                // error code and message.
                result.success(FlutterResponse.error(nvwaError.errorCode, nvwaError.errorMessage));
            }
        });
    }
}
