/*
 * Binds a phone number to the current account. It reads area_code, phone_num and code, calls the
 * user SDK's phoneBind, and completes the Flutter call when the listener reports success or error.
 */
package com.obronix.common.nvwa_user.channel;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.user.api.login.PhoneBindListener;
import com.obronix.common.user.impl.UserSDKImpl;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * 绑定手机号处理者
 */
public class PhoneBindHandler implements MethodHandler {

    @Override
    public void onMethodCall(MethodCall methodCall, MethodChannel.Result
            result) {
        String areaCode = methodCall.argument("area_code");
        String phoneNum = methodCall.argument("phone_num");
        String code = methodCall.argument("code");
        // The handler returns right away; the anonymous listener keeps the Result and uses it once
        // the SDK calls back.
        UserSDKImpl.getInstance().phoneBind(areaCode, phoneNum, code,
                new PhoneBindListener() {
                    @Override
                    public void onError(NvwaError nvwaError) {
                        // SDK errors reach Dart as an error-shaped payload inside result.success,
                        // not as a platform exception.
                        result.success(FlutterResponse.error(nvwaError.errorCode, nvwaError.errorMessage));
                    }

                    @Override
                    public void onSuccess() {
                        result.success(FlutterResponse.success());
                    }
                });
    }
}
