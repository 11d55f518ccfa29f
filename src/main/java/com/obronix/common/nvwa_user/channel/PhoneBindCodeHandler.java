/*
 * Asks the user SDK to send a code for binding a phone to the account, using area_code and
 * phone_num from the call. It reports the outcome in a response envelope.
 */
package com.obronix.common.nvwa_user.channel;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.user.api.login.PhoneBindCodeListener;
import com.obronix.common.user.impl.UserSDKImpl;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class PhoneBindCodeHandler implements MethodHandler {
    @Override
    public void onMethodCall(MethodCall call, final MethodChannel.Result result) {
        String areaCode = call.argument("area_code");
        // Either value is null if the Dart side omits it, and nothing checks it before the SDK
        // call.
        String phoneNum = call.argument("phone_num");
        UserSDKImpl.getInstance().getPhoneBindCode(areaCode, phoneNum, new PhoneBindCodeListener() {
            @Override
            public void onError(NvwaError e) {
                result.success(FlutterResponse.error(e.errorCode, e.errorMessage));
            }

            @Override
            public void onSuccess() {
                result.success(FlutterResponse.success());
            }
        });
    }
}
