/*
 * Asks the user SDK for a phone login code for the given area code and number. It answers Flutter
 * once the listener reports success or an error.
 */
package com.obronix.common.nvwa_user.channel;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.user.api.login.PhoneLoginCodeListener;
import com.obronix.common.user.impl.UserSDKImpl;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

public class PhoneLoginCodeHandler implements MethodHandler {
    @Override
    public void onMethodCall(MethodCall call, final MethodChannel.Result result) {
        String areaCode = call.argument("area_code");
        // A missing key yields null, which goes straight to the SDK.
        String phoneNum = call.argument("phone_num");
        UserSDKImpl.getInstance().getPhoneLoginCode(areaCode, phoneNum, new PhoneLoginCodeListener() {
            @Override
            public void onError(NvwaError e) {
                // Failure is still delivered through result.success, with the code and message in
                // the error envelope.
                Map<String, Object> map = FlutterResponse.error(e.errorCode, e.errorMessage);
                result.success(map);
            }

            @Override
            public void onSuccess() {
                // There is no payload on success, and the code itself is never returned to
                // Flutter.
                Map<String, Object> map = FlutterResponse.success();
                result.success(map);
            }
        });
    }
}
