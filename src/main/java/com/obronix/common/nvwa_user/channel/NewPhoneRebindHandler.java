/*
 * Checks the new number during a phone rebind. It reads the area code, new phone and verification
 * code from the call and hands them to the user SDK's phoneReBindNewCheck. The Flutter call is
 * completed later, from whichever listener callback fires.
 */
package com.obronix.common.nvwa_user.channel;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.user.api.login.NewPhoneRebindListener;
import com.obronix.common.user.impl.UserSDKImpl;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * 重新绑定新手机号处理者
 */
public class NewPhoneRebindHandler implements MethodHandler {

    @Override
    public void onMethodCall(MethodCall methodCall, MethodChannel.Result
            result) {
        // MethodCall.argument gives null for a missing key, and that null is passed on to the SDK
        // unchanged.
        String areaCode = methodCall.argument("area_code");
        String newPhone = methodCall.argument("new_phone");
        String code = methodCall.argument("code");
        UserSDKImpl.getInstance().phoneReBindNewCheck(areaCode, newPhone,
                code, new NewPhoneRebindListener() {
                    @Override
                    public void onError(NvwaError nvwaError) {
                        // Errors still go through result.success, wrapped by FlutterResponse.error
                        // with the SDK's code and message, so Dart receives an ordinary reply
                        // rather than a platform exception.
                        result.success(FlutterResponse.error(nvwaError.errorCode,
                                nvwaError.errorMessage));
                    }

                    @Override
                    public void onSuccess() {
                        result.success(FlutterResponse.success());
                    }
                });
    }
}
