/*
 * Requests a rebind verification code for the original phone given in the call, then relays
 * success or the SDK error to Flutter.
 */
package com.obronix.common.nvwa_user.channel;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.user.api.login.OldPhoneRebindCodeListener;
import com.obronix.common.user.impl.UserSDKImpl;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class OldPhoneRebindCodeHandler implements MethodHandler {
    @Override
    public void onMethodCall(MethodCall call, final MethodChannel.Result result) {
        String areaCode = call.argument("area_code");
        // A missing argument arrives as null and is passed on to the SDK unchecked.
        String originalPhone = call.argument("original_phone");

        UserSDKImpl.getInstance().getOldPhoneReBindCode(areaCode, originalPhone, new OldPhoneRebindCodeListener() {
            @Override
            public void onError(NvwaError e) {
                // The error code and message are returned inside a success reply, so Dart reads
                // the outcome from the envelope.
                result.success(FlutterResponse.error(e.errorCode, e.errorMessage));
            }

            @Override
            public void onSuccess() {
                result.success(FlutterResponse.success());
            }
        });
    }
}
